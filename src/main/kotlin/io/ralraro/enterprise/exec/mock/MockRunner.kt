/*
 * Contract for running registered mock callables, awaiting their combined exit code, and stopping
 * them.
 */
package io.ralraro.enterprise.exec.mock

import io.ralraro.enterprise.runner.ExitCode
import java.util.concurrent.Callable

interface MockRunner {
    fun register(callable: Callable<Int>, mockName: String)
    fun awaitResult(wait: Boolean = true): ExitCode
    fun stop()
}
