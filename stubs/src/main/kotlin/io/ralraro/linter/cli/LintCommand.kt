// Stand-in for the maker's linter library: the command is not in this build.
package io.ralraro.linter.cli

import application.NotInThisBuild
import picocli.CommandLine.Command

@Command(name = "lint", description = ["Lint specifications (not in this build)"])
class LintCommand : NotInThisBuild("lint")
