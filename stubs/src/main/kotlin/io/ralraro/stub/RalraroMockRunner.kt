// Stand-in for the maker's stub-server library: a mock that picocli runs until it is closed.
package io.ralraro.stub

import java.io.Closeable
import java.util.concurrent.Callable

abstract class RalraroMockRunner : Callable<Int>, Closeable {
    /** Returns once the mock answers requests; throws when it cannot start. */
    abstract suspend fun checkReadiness()
}
