package io.ralraro.enterprise.runner

import io.ralraro.core.utilities.ContractPathData
import io.ralraro.test.RalraroContractTestRunner

/**
 * A runner of contract tests for one kind of specification, run from the command line or as JUnit
 * dynamic tests.
 */
interface ContractRunner : ContractTestRunner {
    /** The given paths this runner can run, followed by the options, which pass through unchanged. */
    fun buildArguments(paths: List<String>, options: List<String>): List<String> =
        paths.filter { canRun(ContractPathData(".", it), true) } + options

    /**
     * Paths from buildArguments were checked with canRun as runtime contracts rooted at ".".
     */
    fun run(args: List<String>): ExitCode

    /**
     * The runner used when the tests run as JUnit dynamic tests.
     */
    fun testRunner(): RalraroContractTestRunner
}
