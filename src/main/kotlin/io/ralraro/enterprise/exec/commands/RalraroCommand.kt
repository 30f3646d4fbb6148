/*
 * Root "ralraro" command that does no work itself and returns the success code; ScopeType.INHERIT
 * passes its standard help and version options down to subcommands, and its companion holds the
 * logging setup that subcommands call before running.
 */
package io.ralraro.enterprise.exec.commands

import io.ralraro.core.config.LoggingConfiguration
import io.ralraro.enterprise.runner.ExitCode
import picocli.CommandLine.Command
import picocli.CommandLine.ScopeType
import java.util.concurrent.Callable

@Command(
    name = "ralraro", versionProvider = EnterpriseVersionProvider::class,
    mixinStandardHelpOptions = true, scope = ScopeType.INHERIT
)
class RalraroCommand : Callable<Int> {
    companion object {
        /**
         * A null debug flag is passed unchanged into LoggingFromOpts.
         */
        fun configureLogging(debug: Boolean?) {
            io.ralraro.core.log.configureLogging(LoggingConfiguration.Companion.LoggingFromOpts(debug))
        }
    }

    fun run(): Int {
        return ExitCode.SUCCESS.code
    }

    override fun call(): Int {
        return run()
    }
}
