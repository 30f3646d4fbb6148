// Stand-in for the maker's reporter library: its commands are not in this build.
package io.ralraro.reporter.commands

import application.NotInThisBuild
import picocli.CommandLine.Command

@Command(name = "report", description = ["Build reports from test results (not in this build)"])
class ReportCommand : NotInThisBuild("report")

object ReporterSubcommands {
    fun subcommands(): Array<Any> = arrayOf(ReportCommand())
}
