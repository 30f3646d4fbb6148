/*
 * Supplies the enterprise CLI's picocli subcommands through the CliConfigurer interface. configure
 * adds nothing to the interface default, and subcommands returns a mixed array: ready CommandLine
 * instances for contract testing and mocks, plain command objects for the rest, and the reporter's
 * subcommands appended.
 */
package io.ralraro.enterprise.exec.commands

import application.ConfigCommand
import application.mcp.McpBaseCommand
import io.ralraro.enterprise.exec.contract.ContractTestCommand
import io.ralraro.enterprise.exec.mock.MockCommand
import io.ralraro.license.core.cli.CliConfigurer
import io.ralraro.linter.cli.LintCommand
import io.ralraro.reporter.commands.ReporterSubcommands
import io.ralraro.studio.application.RalraroStudioCommand
import io.ralraro.studio.internal.commands.StudioInternalCommand
import picocli.CommandLine

object CliSubcommands : CliConfigurer {
    /**
     * Adds nothing beyond the interface's default configuration.
     */
    override fun configure(cmdLine: CommandLine) {
        super.configure(cmdLine)
    }

    override fun subcommands(): Array<Any> {
        // Contract-test and mock are pre-wrapped in CommandLine and given their default runners or
        // mocks through addEnterpriseHelp; ReporterSubcommands' array is spread onto the end of
        // the list.
        return arrayOf(
            CommandLine(ContractTestCommand()).addEnterpriseHelp(ContractTestCommand.defaultRunners),
            CommandLine(MockCommand()).addEnterpriseHelp(MockCommand.defaultMocks()),
            RunSuiteCommand(),
            StudioInternalCommand(),
            RalraroStudioCommand(),
            ExamplesCommand(),
            ValidateCommand(),
            BackwardCompatibilityCheckCommand(),
            ConfigCommand(),
            LintCommand(),
            McpBaseCommand(),
            *ReporterSubcommands.subcommands()
        )
    }
}
