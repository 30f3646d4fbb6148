// Stand-in for the maker's command library: the options of the backward compatibility check.
package application.backwardCompatibility

import io.ralraro.core.pattern.ContractException
import picocli.CommandLine.Option

class BackwardCompatibilityCheckOptions {
    @Option(names = ["--debug"], description = ["Enable debug logs"])
    var debugLog: Boolean = false

    @Option(names = ["--base-branch"], description = ["Git revision to compare with"], defaultValue = "HEAD")
    var baseBranch: String = "HEAD"

    /** Runs git in the working folder; a failure means this is no git repository or the revision is unknown. */
    fun git(vararg args: String): String {
        val process = ProcessBuilder("git", *args).redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        if (process.waitFor() != 0) throw ContractException("git ${args.joinToString(" ")} failed: ${output.trim()}")
        return output
    }

    /** Files changed since the base revision, and new files not yet tracked, relative to the working folder. */
    fun changedFiles(): List<String> {
        git("rev-parse", "--is-inside-work-tree")
        return (git("diff", "--name-only", "--relative", baseBranch).lines() + git("ls-files", "--others", "--exclude-standard").lines())
            .filter { it.isNotBlank() }.distinct()
    }
}
