// Stand-in for the maker's OpenAPI backward compatibility check: compares each changed spec with its
// version at the base git revision; an operation removed is breaking.
package io.ralraro.openapi.cli.commands

import application.backwardCompatibility.BackwardCompatibilityCheckOptions
import io.ralraro.core.log.logger
import io.ralraro.engines.hasTopLevelKey
import io.ralraro.enterprise.plugin.BackwardCompatibilityChecker
import io.ralraro.enterprise.runner.ExitCode
import io.ralraro.openapi.spec.isOpenApi
import io.ralraro.openapi.spec.operationsOf
import java.io.File

class OpenApiBackwardCompatibilityCheck : BackwardCompatibilityChecker {
    override fun name() = "OpenAPI"

    override fun check(options: BackwardCompatibilityCheckOptions): ExitCode {
        val base = options.baseBranch
        val specs = options.changedFiles().mapNotNull { path ->
            val before = runCatching { options.git("show", "$base:./$path") }.getOrNull()
            val file = File(path)
            if (isOpenApi(file) || before?.let { hasTopLevelKey(it, "openapi") } == true) Triple(path, before, file) else null
        }
        if (specs.isEmpty()) logger.log("No OpenAPI specification changed since $base")
        return specs.fold(ExitCode.SUCCESS) { status, (path, before, file) ->
            val now = if (file.isFile) operationsOf(file.readText()) else emptySet()
            val then = before?.let { operationsOf(it) }.orEmpty()
            val removed = then - now
            if (removed.isNotEmpty()) {
                logger.log("$path: breaking change, operations removed since $base: ${removed.joinToString(", ")}")
                ExitCode.FAILURE
            } else {
                logger.log("$path: backward compatible with $base (${(now - then).size} operation(s) added)")
                status
            }
        }
    }
}
