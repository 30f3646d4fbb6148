// Stand-in for the maker's OpenAPI library: the examples subcommands are not in this build.
package io.ralraro.openapi.cli.commands.examples

import application.NotInThisBuild
import picocli.CommandLine.Command

@Command(name = "export", description = ["Export inline examples (not in this build)"])
class ExportExamplesCommand : NotInThisBuild("examples export")

@Command(name = "validate", description = ["Validate examples (not in this build)"])
class ValidateExamplesCommand : NotInThisBuild("examples validate")

@Command(name = "dictionary", description = ["Generate a dictionary (not in this build)"])
class GenerateDictionaryCommand : NotInThisBuild("examples dictionary")
