package io.ralraro.enterprise.api

import io.ralraro.core.utilities.ContractPathData
import io.ralraro.enterprise.runner.ContractTestRunner
import io.ralraro.stub.RalraroMockRunner
import java.util.concurrent.Callable

/**
 * A mock for one kind of specification, started from the command line or before JUnit contract
 * tests.
 */
interface MockProvider : ContractTestRunner {
    /** The given paths this mock can serve, followed by the other arguments, unchanged. */
    fun argumentsFor(positional: List<String>, other: List<String>): List<String> =
        positional.filter { canRun(ContractPathData(".", it), true) } + other

    /** Runs the mock until it is stopped; the result is its exit code. */
    fun commandFor(args: List<String>): Callable<Int>

    /**
     * RunSuiteCommand runs this runner on an executor thread, then waits for its checkReadiness
     * before starting the next mock.
     */
    fun mockRunner(): RalraroMockRunner
}
