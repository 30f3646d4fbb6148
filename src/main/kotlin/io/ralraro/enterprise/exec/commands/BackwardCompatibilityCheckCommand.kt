/*
 * Runs the backward-compatibility check for each supported specification kind in turn and merges
 * their results into one process exit code. The command's options come through a picocli mixin and
 * are passed unchanged to every checker. The checkers are created once per JVM, lazily, on the
 * first call.
 */
package io.ralraro.enterprise.exec.commands

import application.backwardCompatibility.BackwardCompatibilityCheckOptions
import io.ralraro.async.cli.commands.AsyncBackwardCompatibilityCheck
import io.ralraro.core.log.logger
import io.ralraro.enterprise.plugin.BackwardCompatibilityChecker
import io.ralraro.enterprise.runner.ExitCode
import io.ralraro.graphql.cli.commands.compatibility.GraphQLBackwardCompatibilityCheck
import io.ralraro.grpc.cli.commands.compatibility.GrpcBackwardCompatibilityCheck
import io.ralraro.openapi.cli.commands.OpenApiBackwardCompatibilityCheck
import picocli.CommandLine.Command
import picocli.CommandLine.Mixin
import java.util.concurrent.Callable

@Command(
    name = "backward-compatibility-check",
    mixinStandardHelpOptions = true,
    description = ["Checks backward compatibility of specifications"]
)
class BackwardCompatibilityCheckCommand: Callable<Int> {

    @Mixin
    var options = BackwardCompatibilityCheckOptions()

    override fun call(): Int {
        RalraroCommand.configureLogging(options.debugLog)

        // The fold starts at SUCCESS and merges each checker's result into the running value
        // through combine. Every checker runs, even after an earlier one has failed.
        return CheckFactory.getChecks().fold(ExitCode.SUCCESS) { result, check ->
            logger.boundary()
            logger.log("Running ${check.name()} backward compatibility check")
            logger.boundary()
            // Any Throwable from one checker is logged and becomes FAILURE in place of the running
            // value; the checkers after it still run.
            try {
                result.combine(check.check(this.options))
            } catch (exception: Throwable) {
                logger.log(exception, "Unexpected error while running ${check.name()} backward compatibility check")
                ExitCode.FAILURE
            }
        }.code
    }

    companion object CheckFactory {
        /**
         * The lazy holds one shared list, so repeated calls within the JVM reuse the same checker
         * instances.
         */
        private val checksLazy: Lazy<List<BackwardCompatibilityChecker>> = lazy { createChecks() }

        private fun getChecks(): List<BackwardCompatibilityChecker> = checksLazy.value

        /**
         * The list order sets the order in which checks run and log.
         */
        private fun createChecks(): List<BackwardCompatibilityChecker> = listOf(
            OpenApiBackwardCompatibilityCheck(),
            GraphQLBackwardCompatibilityCheck(),
            GrpcBackwardCompatibilityCheck(),
            AsyncBackwardCompatibilityCheck()
        )
    }
}
