// Stand-in for the maker's studio: the command is not in this build.
package io.ralraro.studio.application

import application.NotInThisBuild
import picocli.CommandLine.Command

@Command(name = "studio", description = ["Start the studio (not in this build)"])
class RalraroStudioCommand : NotInThisBuild("studio")
