/*
 * Groups the OpenAPI example subcommands under one "examples" command.
 */
package io.ralraro.enterprise.exec.commands

import io.ralraro.core.log.logger
import io.ralraro.enterprise.runner.ExitCode
import io.ralraro.license.core.cli.Category
import io.ralraro.openapi.cli.commands.examples.ExportExamplesCommand
import io.ralraro.openapi.cli.commands.examples.GenerateDictionaryCommand
import io.ralraro.openapi.cli.commands.examples.ValidateExamplesCommand
import picocli.CommandLine.Command
import java.util.concurrent.Callable

@Category("OpenAPI")
@Command(
    name = "examples",
    subcommands = [ExportExamplesCommand::class, ValidateExamplesCommand::class, GenerateDictionaryCommand::class],
    mixinStandardHelpOptions = true,
    description = [
        "Export inline examples, validate examples and generate dictionary"
    ],
)
class ExamplesCommand: Callable<Int> {
    /**
     * Picocli runs this only when no subcommand is given. It logs a hint and reports success, so a
     * bare "examples" is not treated as an error.
     */
    override fun call(): Int {
        logger.log("Please use one of the subcommands. Use --help to view the list of available subcommands.")
        return ExitCode.SUCCESS.code
    }
}
