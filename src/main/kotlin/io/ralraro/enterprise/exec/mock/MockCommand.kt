/*
 * Starts every mock provider that can serve the contracts in play and waits until they all stop.
 * Unmatched arguments are split into filters, which ContractTestCommand.isRunnable accepts for the
 * providers, and pass-through arguments. The filters double as contract paths; without them,
 * contracts come from the config file's stub entries. Each provider that can run any of those
 * contracts builds its own arguments and command, which is registered with the MockRunner, and the
 * runner's exit code becomes the command's result. Providers and runner are constructor
 * parameters, defaulting to the five built-in mocks and an executor-backed runner.
 */
package io.ralraro.enterprise.exec.mock

import io.ralraro.async.integration.cli.AsyncApiMock
import io.ralraro.core.Configuration
import io.ralraro.core.RalraroConfig
import io.ralraro.core.loadRalraroConfigIfAvailableElseDefault
import io.ralraro.core.utilities.ContractPathData
import io.ralraro.core.utilities.contractFilePathsFrom
import io.ralraro.enterprise.api.MockProvider
import io.ralraro.enterprise.exec.commands.RalraroCommand
import io.ralraro.enterprise.exec.contract.ContractTestCommand
import io.ralraro.graphql.integration.cli.commands.GraphQLMock
import io.ralraro.grpc.integration.cli.commands.GrpcMock
import io.ralraro.openapi.integration.cli.OpenApiMock
import io.ralraro.redis.integration.cli.RedisMock
import picocli.CommandLine.Command
import picocli.CommandLine.Option
import picocli.CommandLine.Unmatched
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.Executors

@Command(
    name = "mock",
    mixinStandardHelpOptions = true,
    description = ["Run ralraro mocks"],
    aliases = ["stub", "virtualize"],
    subcommands = [RedisCommand::class]
)
class MockCommand(
    private val mocks: List<MockProvider> = defaultMocks(),
    private val runner: MockRunner = ExecutorMockRunner(Executors.newFixedThreadPool(5))
) : Callable<Int> {
    companion object {
        /**
         * Lazy and kept in the companion so the default provider list is built once and is also
         * reused by CliSubcommands for help.
         */
        private val defaultMocks: Lazy<List<MockProvider>> = lazy {
            buildList<MockProvider> {
                add(OpenApiMock())
                add(AsyncApiMock())
                add(GraphQLMock())
                add(GrpcMock())
                add(RedisMock())
            }
        }

        fun defaultMocks(): List<MockProvider> = defaultMocks.value
    }

    @Option(names = ["--debug", "--verbose"], description = ["Enable debug logs"])
    var debug: Boolean? = null

    /**
     * Collects every argument picocli does not recognise, including contract paths and options
     * meant for the individual mocks.
     */
    @Unmatched
    var args: List<String> = arrayListOf()

    private data class MockArguments(
        val positionalArguments: List<String>,
        val otherArguments: List<String>
    )

    fun run(): Int {
        RalraroCommand.configureLogging(debug)
        return runMocks(true)
    }


    /**
     * With wait true, the runner is asked to treat a run in which no provider was registered as an
     * error.
     */
    fun runMocks(wait: Boolean): Int {
        val (positionalArguments, otherArguments) = partitionArgs()
        selectMocks(positionalArguments).forEach { mock ->
            val arguments = mock.argumentsFor(positionalArguments, otherArguments)
            runner.register(mock.commandFor(arguments), mock.getRunnerName())
        }
        return runner.awaitResult(wait).code
    }

    fun selectMocks(paths: List<String> = emptyList()): List<MockProvider> {
        val config = loadRalraroConfigIfAvailableElseDefault()
        val (contracts, isRuntimeContract) = loadContracts(config, paths)
        return mocks.filter { mock -> mock.canRunAny(contracts, isRuntimeContract) }
    }

    private fun loadContracts(
        config: RalraroConfig,
        paths: List<String>
    ): Pair<List<ContractPathData>, Boolean> {
        // Each path becomes a contract rooted at "." with its canonical path and the path as
        // given; canonicalPath can throw, and such entries are dropped rather than failing the
        // command.
        val providedContracts = paths.mapNotNull { path ->
            runCatching {
                val file = File(path)
                ContractPathData(".", file.canonicalPath, specificationPath = file.path)
            }.getOrNull()
        }
        // Explicit paths win and are flagged as runtime contracts. For example, "mock api.yaml"
        // uses only api.yaml, while a bare "mock" reads the stub contracts listed in the config
        // file.
        if (providedContracts.isNotEmpty()) {
            return providedContracts to true
        }

        val contracts = contractFilePathsFrom(
            Configuration.configFilePath,
            ".ralraro",
            config.matchBranchEnabled
        ) { contractSource -> contractSource.stubContracts }
        return contracts to false
    }

    private fun partitionArgs(): MockArguments {
        val positional = mutableListOf<String>()
        val other = mutableListOf<String>()
        args.forEach { arg ->
            val isMockFilter =
                ContractTestCommand.isRunnable(arg, mocks)
            if (isMockFilter) {
                positional.add(arg)
            } else {
                other.add(arg)
            }
        }
        return MockArguments(positional, other)
    }

    override fun call(): Int = run()
}
