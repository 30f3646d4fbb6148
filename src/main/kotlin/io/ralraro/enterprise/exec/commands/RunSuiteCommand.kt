/*
 * Starts the selected mocks, waits until each one is ready, then runs the contract tests and
 * returns their exit code. The mock providers, the test runners and the mock executor can be
 * passed to the constructor; otherwise the default providers and runners are used with a
 * five-thread pool. The executor is stopped in every case, after tests pass, fail or throw.
 */
package io.ralraro.enterprise.exec.commands

import io.ralraro.core.Configuration
import io.ralraro.core.log.logger
import io.ralraro.enterprise.exec.contract.ContractTestCommand
import io.ralraro.enterprise.exec.mock.ExecutorMockRunner
import io.ralraro.enterprise.exec.mock.MockCommand
import io.ralraro.enterprise.exec.mock.MockRunner
import io.ralraro.enterprise.api.MockProvider
import io.ralraro.enterprise.runner.ContractRunner
import io.ralraro.enterprise.runner.ExitCode
import io.ralraro.stub.RalraroMockRunner
import kotlinx.coroutines.runBlocking
import picocli.CommandLine
import picocli.CommandLine.Command
import picocli.CommandLine.Option
import java.util.concurrent.Callable
import java.util.concurrent.Executors

@Command(
    name = "run-suite",
    mixinStandardHelpOptions = true,
    description = ["Start ralraro mocks, and then run contract tests from ralraro config"]
)
class RunSuiteCommand(
    private val mockProviders: List<MockProvider> = MockCommand.defaultMocks(),
    private val testSuites: List<ContractRunner> = ContractTestCommand.defaultRunners,
    private val executor: MockRunner = ExecutorMockRunner(Executors.newFixedThreadPool(5))
): Callable<Int> {
    @Option(names = ["--debug"], description = ["Run in debug mode"])
    var isDebug: Boolean = false

    @Option(names = ["-c", "--config"], description = ["Path to ralraro config"], paramLabel = "config")
    var configPath: String? = null

    override fun call(): Int {
        RalraroCommand.configureLogging(isDebug)
        // The config path is set globally before any mock is selected, so selection and the tests
        // both read the given file.
        configPath?.let { Configuration.configFilePath = it }

        try {
            val mocks = MockCommand(
                mockProviders,
                executor
            ).selectMocks()

            startMocks(mocks)

            // This runs only after startMocks has returned, that is, once every mock has reported
            // ready.
            return ContractTestCommand(testSuites).runTests()
        } catch(e: Throwable) {
            logger.log(e, "Failed to run test suite")
            return ExitCode.FAILURE.code
        } finally {
            executor.stop()
        }
    }

    /**
     * Mocks start one at a time: each one is registered and then awaited before the next is
     * registered.
     */
    private fun startMocks(mocks: List<MockProvider>)  = mocks.forEach { mock ->
        mock.mockRunner().also {
            executor.register(
                { runMock(it) },
                mock.getRunnerName()
            )
            logger.log("Waiting for ${mock.getRunnerName()} to be ready...")
            // Blocks the calling thread until checkReadiness returns; a mock that never becomes
            // ready stalls the whole suite here.
            runBlocking {
                it.checkReadiness()
            }
        }
    }

    /**
     * Runs the mock as a picocli command and returns its exit code to the executor.
     */
    private fun runMock(runner: RalraroMockRunner): Int = CommandLine(runner).execute()
}
