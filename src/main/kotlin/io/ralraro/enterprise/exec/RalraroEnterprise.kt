/*
 * Runs as the command-line entry point. It initializes the enterprise plugins, marks the executor
 * as the JAR and prepares picocli and logging. It then builds the root command with its
 * subcommands and runs it on the given arguments. Its exit code ends the process.
 */
package io.ralraro.enterprise.exec

import io.ralraro.core.utilities.SystemExit
import io.ralraro.core.utilities.UncaughtExceptionHandler
import io.ralraro.enterprise.exec.commands.CliSubcommands
import io.ralraro.enterprise.exec.commands.RalraroCommand
import io.ralraro.enterprise.executable.JULForwarder
import io.ralraro.enterprise.plugin.EnterpriseInitializer
import io.ralraro.license.core.Executor
import io.ralraro.license.core.LicenseResolver
import picocli.CommandLine

class RalraroEnterprise {
    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            EnterpriseInitializer.initialize(false)
            LicenseResolver.setCurrentExecutorIfNotSet(Executor.JAR)

            // With "auto", picocli sizes usage text to the terminal width instead of a fixed
            // width.
            setPicocliUsageWidth()

            forwardJulLogs()

            // Installed before any command runs, so errors on any thread go to the shared handler.
            Thread.setDefaultUncaughtExceptionHandler(UncaughtExceptionHandler())

            val commandLine = CommandLine(RalraroCommand())

            CliSubcommands.configure(commandLine)

            // Print the version banner unless version or completion output was requested
            val showVersion = args.none { it == "-V" || it == "--version" || it == "generate-completion" }
            if (showVersion) {
                commandLine.printVersionHelp(System.out)
                println()
            }

            // With no arguments the banner and usage are printed, and main returns without calling
            // exitWith.
            if (args.isEmpty()) {
                commandLine.usage(System.out)
                return
            }

            SystemExit.exitWith(commandLine.execute(*args))
        }

        private fun setPicocliUsageWidth() {
            System.setProperty("picocli.usage.width", "auto")
        }

        private fun forwardJulLogs() =
            JULForwarder.forward()
    }
}
