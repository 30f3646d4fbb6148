/*
 * Gives picocli two version lines, one for the enterprise build and one for the core, each taken
 * from its own VersionInfo.
 */
package io.ralraro.enterprise.exec.commands

import io.ralraro.enterprise.executable.VersionInfo
import picocli.CommandLine

class EnterpriseVersionProvider : CommandLine.IVersionProvider {
    override fun getVersion(): Array<String> =
        arrayOf(
            "Ralraro Enterprise " + VersionInfo.describe(),
            "Ralraro Core " + io.ralraro.enterprise.core.VersionInfo.describe()
        )
}
