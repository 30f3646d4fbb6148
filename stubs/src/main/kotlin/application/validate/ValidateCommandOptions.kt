// Stand-in for the maker's command library: the options of the validate command.
package application.validate

import picocli.CommandLine.Option
import picocli.CommandLine.Parameters

class ValidateCommandOptions {
    @Option(names = ["--debug"], description = ["Enable debug logs"])
    var debug: Boolean? = null

    @Parameters(paramLabel = "specFile", description = ["Specification files to validate"], arity = "0..*")
    var specFiles: List<String> = emptyList()
}
