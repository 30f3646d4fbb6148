// Stand-in for the maker's studio: the command is not in this build.
package io.ralraro.studio.internal.commands

import application.NotInThisBuild
import picocli.CommandLine.Command

@Command(name = "studio-internal", description = ["Studio internals (not in this build)"])
class StudioInternalCommand : NotInThisBuild("studio-internal")
