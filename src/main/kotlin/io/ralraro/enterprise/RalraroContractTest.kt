/*
 * Sets up a JUnit 5 contract-test entry point that starts every selected mock on its own thread,
 * then feeds the tests from every configured contract-test runner into JUnit as dynamic tests. The
 * companion holds the shared state: the test runners, the mock runners and the threads running the
 * mocks. Both runner lists are built once, when the companion is first loaded. JUnit calls setup
 * before the test factory and teardown after all tests. Teardown writes the reports, then shuts
 * the mocks down.
 */
package io.ralraro.enterprise

import com.google.common.collect.Streams
import io.ralraro.enterprise.core.VersionInfo
import io.ralraro.enterprise.exec.contract.ContractTestCommand
import io.ralraro.enterprise.exec.mock.MockCommand
import io.ralraro.enterprise.plugin.EnterpriseInitializer
import io.ralraro.license.core.Executor
import io.ralraro.license.core.LicenseResolver
import io.ralraro.stub.RalraroMockRunner
import io.ralraro.test.RalraroContractTestRunner
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.DynamicTest
import org.junit.jupiter.api.TestFactory
import picocli.CommandLine
import java.util.stream.Stream

interface RalraroContractTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun setup() {
            // The executor is set only if none has been set yet, so a caller that set one earlier
            // keeps it.
            LicenseResolver.setCurrentExecutorIfNotSet(Executor.PROGRAMMATIC)
            EnterpriseInitializer.initialize(false)

            println("Using ralraro enterprise - " + VersionInfo.describe())

            // Each mock gets its own non-daemon thread named by its index, e.g. the third runner
            // runs on "MockRunner-2". A non-daemon thread keeps the JVM alive until it ends, which
            // is why teardown interrupts and joins them.
            mockRunners.forEachIndexed { i, runner ->
                val thread = Thread {
                    runMockRunner(runner)
                }
                thread.name = "MockRunner-$i"
                thread.isDaemon = false
                thread.start()
                mockThreads.add(thread)
            }

            // A fixed ten-second pause gives the mocks time to start; setup does not check
            // readiness, so a mock that starts more slowly will not be ready when the tests begin.
            Thread.sleep(10000)
        }

        private fun runMockRunner(runner: RalraroMockRunner) {
            // A failure is printed rather than rethrown, so one broken mock does not stop the
            // other threads or setup.
            try {
                val commandLine = CommandLine(runner)
                commandLine.execute()
            } catch (e: Exception) {
                println("Error starting mock runner: ${e.message}")
                e.printStackTrace()
            }
        }

        @JvmStatic
        @AfterAll
        fun teardown() {
            // Reports are written before the mocks are closed.
            testRunners.forEach { it.generateReports() }
            try {
                mockRunners.forEach { it.close() }
                mockThreads.forEach { it.interrupt() }
                // Each join waits at most five seconds, so a thread that ignores the interrupt is
                // abandoned rather than blocking teardown.
                mockThreads.forEach { thread ->
                    thread.join(5000)
                }
            } catch (e: InterruptedException) {
                // Restores the interrupt flag that the join cleared, so callers further up can
                // still see it.
                Thread.currentThread().interrupt()
            } finally {
                mockThreads.clear()
            }
        }

        private val testRunners: List<RalraroContractTestRunner> = ContractTestCommand().runnersFor().map { it.testRunner() }

        private val mockRunners: List<RalraroMockRunner> = MockCommand().selectMocks().map { it.mockRunner() }
        private val mockThreads: MutableList<Thread> = mutableListOf()

    }

    @TestFactory
    fun contractTests(): Stream<DynamicTest> =
        testRunners.map { it.testStream() }.let { Streams.concat(*it.toTypedArray()) }
}
