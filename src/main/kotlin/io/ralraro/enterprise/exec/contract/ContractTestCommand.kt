/*
 * Implements a picocli test command that splits its unmatched arguments into contract paths and
 * pass-through options, keeps the runners able to handle those paths or the configured test
 * contracts, and runs each in turn. Every runner gets the same paths and options and builds its
 * own argument list from them. Exit codes are combined into one result, and a runner that throws
 * is logged and counted as a failure.
 */
package io.ralraro.enterprise.exec.contract

import io.ralraro.async.enterprise.runner.AsyncContractRunner
import io.ralraro.core.Configuration
import io.ralraro.core.RalraroConfig
import io.ralraro.core.loadRalraroConfigIfAvailableElseDefault
import io.ralraro.core.log.logger
import io.ralraro.core.pattern.ContractException
import io.ralraro.core.utilities.ContractPathData
import io.ralraro.core.utilities.contractFilePathsFrom
import io.ralraro.enterprise.exec.commands.RalraroCommand
import io.ralraro.enterprise.runner.ContractTestRunner
import io.ralraro.enterprise.runner.ContractRunner
import io.ralraro.enterprise.runner.ExitCode
import io.ralraro.graphql.enterprise.runner.test.GraphQLContractRunner
import io.ralraro.grpc.enterprise.runner.test.GrpcContractRunner
import io.ralraro.openapi.enterprise.runner.OpenApiContractRunner
import java.io.File
import java.util.concurrent.Callable
import picocli.CommandLine

@CommandLine.Command(name = "test", mixinStandardHelpOptions = true, description = ["Run contract tests"])
class ContractTestCommand(
    private val runners: List<ContractRunner> = defaultRunners,
) : Callable<Int> {
    @CommandLine.Option(names = ["--debug", "--verbose"], description = ["Enable debug logs"])
    var debug: Boolean? = null

    @CommandLine.Unmatched
    var unmatched: List<String> = ArrayList()

    fun runTests(): Int {
        RalraroCommand.configureLogging(debug)

        // An argument counts as a path only if it does not start with a dash, has a file extension
        // and some runner accepts it; everything else, flags and their values included, goes to
        // options.
        val (paths, options) = unmatched.partition { isRunnable(it, runners) }

        // Folding from SUCCESS gives every selected runner its turn even after an earlier one
        // fails; the combined code becomes the process result through call().
        return runnersFor(paths).fold(ExitCode.SUCCESS) { acc, runner ->
            logger.boundary()
            logger.log("Running ${runner.getRunnerName()} contract tests")
            logger.boundary()
            runCatching {
                acc.combine(runner.run(runner.buildArguments(paths, options)))
            }.getOrElse {
                logger.log(it, "Unexpected error while running ${runner.getRunnerName()} tests")
                ExitCode.FAILURE
            }
        }.code
    }

    fun runnersFor(paths: List<String> = emptyList()): List<ContractRunner> {
        val ralraroConfig = loadRalraroConfigIfAvailableElseDefault()
        val (contracts, isRuntimeContract) = loadContractPaths(ralraroConfig, paths)
        // Only runners that can run at least one of the contracts are kept; an empty result throws
        // instead of reporting success with no tests.
        return runners.filter { it.canRunAny(contracts, isRuntimeContract) }.ifEmpty {
            throw ContractException("Ralraro Config does not contain any runnable test configurations")
        }
    }

    private fun loadContractPaths(ralraroConfig: RalraroConfig, paths: List<String>): Pair<List<ContractPathData>, Boolean> {
        // If there are paths that can be directly specified then we can load contract (If loadable) and return.
        val directPathItems = paths.mapNotNull {
            // A path whose canonical form cannot be resolved is dropped here rather than failing
            // the whole command.
            runCatching {
                val file = File(it)
                ContractPathData(
                    ".",
                    file.canonicalPath,
                    specificationPath = file.path,
                )
            }.getOrNull()
        }
        // Any direct path means only those files are used and the Ralraro config's test
        // contracts are ignored; the true flag marks them as explicitly given.
        if (directPathItems.isNotEmpty()) return Pair(directPathItems, true)

        // If no path could be loaded directly, contracts from ralraro config will be used.
        val configuredPathItems = contractFilePathsFrom(
            Configuration.configFilePath,
            ".ralraro",
            ralraroConfig.matchBranchEnabled,
        ) { source -> source.testContracts }
        return Pair(configuredPathItems, false)
    }

    override fun call(): Int {
        return runTests()
    }

    companion object {
        /**
         * Built lazily, so the four protocol runners are created only when a command actually uses
         * the default list.
         */
        val defaultRunners: List<ContractRunner> by lazy {
            listOf<ContractRunner>(
                OpenApiContractRunner(), AsyncContractRunner(), GraphQLContractRunner(), GrpcContractRunner()
            )
        }

        fun isRunnable(path: String, runners: List<ContractTestRunner>): Boolean {
            // Dash-prefixed or extension-less arguments are rejected before any runner is asked.
            if (path.startsWith("-")) return false
            if (File(path).extension.isEmpty()) return false
            val contractPathData = ContractPathData(".", path)
            // The true flag matches the one loadContractPaths sets for directly given paths.
            val isRunnable = runners.any { it.canRun(contractPathData, true) }
            if (!isRunnable) logger.debug("Skipping $path as it is not runnable")
            return isRunnable
        }
    }
}
