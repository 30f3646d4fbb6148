// Stand-in for the maker's core library: contract paths from the config, and how the process ends.
package io.ralraro.core.utilities

import io.ralraro.core.ContractSource
import io.ralraro.core.loadRalraroConfigIfAvailableElseDefault
import io.ralraro.core.log.logger
import java.io.File
import kotlin.system.exitProcess

/**
 * The contracts the selector picks from each source of the config, resolved against the config
 * file's folder. Contracts fetched from git into the working directory are not in this build.
 */
fun contractFilePathsFrom(
    configFilePath: String,
    workingDirectory: String,
    matchBranchEnabled: Boolean,
    selector: (ContractSource) -> List<String>
): List<ContractPathData> {
    val configDir = File(configFilePath).absoluteFile.parentFile
    return loadRalraroConfigIfAvailableElseDefault(configFilePath).sources.flatMap(selector).map { path ->
        val file = File(path).let { if (it.isAbsolute) it else File(configDir, path) }
        ContractPathData(configDir.path, file.canonicalPath, specificationPath = path)
    }
}

object SystemExit {
    fun exitWith(code: Int): Nothing = exitProcess(code)
}

/** Logs an error no one caught and ends the process with exit code 1. */
class UncaughtExceptionHandler : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, e: Throwable) {
        logger.log(e, "Unexpected error in ${thread.name}")
        SystemExit.exitWith(1)
    }
}
