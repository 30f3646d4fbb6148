/*
 * Registers the enterprise licensed product with the base provider, passing a fixed number and
 * VersionInfo group, name and version.
 */
package io.ralraro.enterprise.runner

import io.ralraro.enterprise.core.VersionInfo
import io.ralraro.license.core.LicensedProduct
import io.ralraro.license.core.providers.LicensedProductProvider

class EnterpriseLicenseProvider : LicensedProductProvider(
    10,
    LicensedProduct.ENTERPRISE,
    VersionInfo.group,
    VersionInfo.name,
    VersionInfo.version
)
