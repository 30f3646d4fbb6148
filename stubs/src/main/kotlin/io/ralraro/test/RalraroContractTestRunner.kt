// Stand-in for the maker's test library: contract tests as JUnit dynamic tests.
package io.ralraro.test

import org.junit.jupiter.api.DynamicTest
import java.util.stream.Stream

interface RalraroContractTestRunner {
    fun testStream(): Stream<DynamicTest>

    /** Prints what the tests run so far passed and failed. */
    fun generateReports()
}
