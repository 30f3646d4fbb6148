// Stand-in for the maker's licence library: names an installed product and its version.
package io.ralraro.license.core.providers

import io.ralraro.license.core.LicensedProduct

open class LicensedProductProvider(
    val priority: Int,
    val product: LicensedProduct,
    val group: String,
    val name: String,
    val version: String
)
