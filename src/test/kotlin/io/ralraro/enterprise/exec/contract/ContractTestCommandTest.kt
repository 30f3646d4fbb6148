/*
 * Tests ContractTestCommand with a real OpenAPI runner against a live mock, and with fake runners.
 * The mock serves a copy of the spec from its own folder on a free port. The command then tests a
 * second copy against it. It expects 0 when the statuses agree, and 1 when the create example
 * expects 200 while the mock answers 201.
 */
package io.ralraro.enterprise.exec.contract

import io.ralraro.core.utilities.ContractPathData
import io.ralraro.enterprise.await
import io.ralraro.enterprise.freePort
import io.ralraro.enterprise.listening
import io.ralraro.enterprise.plugin.EnterpriseInitializer
import io.ralraro.enterprise.runner.ContractRunner
import io.ralraro.enterprise.runner.ExitCode
import io.ralraro.enterprise.writeSpec
import io.ralraro.openapi.enterprise.runner.OpenApiContractRunner
import io.ralraro.openapi.integration.cli.OpenApiMock
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import picocli.CommandLine
import java.io.File

class ContractTestCommandTest {
    @TempDir
    lateinit var dir: File

    /**
     * unmatched holds the raw arguments; the last test shows that they reach each runner's run
     * unchanged.
     */
    private fun test(vararg args: String) =
        ContractTestCommand(listOf(OpenApiContractRunner())).apply { unmatched = args.toList() }.runTests()

    @Test
    fun `runs the examples of the given spec against the service`() {
        EnterpriseInitializer.initialize(false)
        val port = freePort()
        val served = File(dir, "served").apply { mkdirs() }
        val mock = OpenApiMock().mockRunner()
        // execute blocks while the mock serves, so it runs on its own thread; await then waits
        // until the port accepts connections.
        Thread { CommandLine(mock).execute(writeSpec(served).path, "--port", "$port") }.start()
        try {
            await { listening(port) }
            assertEquals(0, test(writeSpec(dir).path, "--testBaseURL", "http://127.0.0.1:$port"))
            assertEquals(1, test(writeSpec(dir, createStatus = 200).path, "--testBaseURL", "http://127.0.0.1:$port"))
        } finally {
            // Closing the mock in finally stops the server even when an assertion fails.
            mock.close()
        }
    }

    private class FakeRunner(val fail: Boolean) : ContractRunner {
        val ran = mutableListOf<List<String>>()
        /**
         * Only paths ending in .yaml are claimed, so buildArguments keeps a.yaml and appends
         * --flag after it.
         */
        override fun canRun(contract: ContractPathData, isRuntimeContract: Boolean) = contract.path.endsWith(".yaml")
        override fun filterContracts(contracts: List<String>, idFilters: List<String>) = contracts
        override fun getCommandLine() = CommandLine(this)
        override fun getRunnerName() = "Fake"
        override fun testRunner() = throw UnsupportedOperationException()
        override fun run(args: List<String>): ExitCode {
            ran.add(args)
            if (fail) throw IllegalStateException("broken runner")
            return ExitCode.SUCCESS
        }
    }

    @Test
    fun `a throwing runner leaves the others running and fails the run`() {
        val (broken, working) = FakeRunner(fail = true) to FakeRunner(fail = false)
        // The broken runner throws from run. The test expects the command to go on, run the
        // working runner with the same arguments, and exit with 1.
        val exit = ContractTestCommand(listOf(broken, working)).apply { unmatched = listOf("a.yaml", "--flag") }.runTests()
        assertEquals(1, exit)
        assertEquals(listOf(listOf("a.yaml", "--flag")), working.ran)
    }
}
