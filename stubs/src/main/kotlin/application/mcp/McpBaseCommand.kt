// Stand-in for the maker's MCP library: the command is not in this build.
package application.mcp

import application.NotInThisBuild
import picocli.CommandLine.Command

@Command(name = "mcp", description = ["Run the MCP server (not in this build)"])
class McpBaseCommand : NotInThisBuild("mcp")
