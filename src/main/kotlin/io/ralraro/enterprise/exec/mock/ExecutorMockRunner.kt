/*
 * Runs mock servers as tasks on a supplied executor and blocks the caller until they stop.
 * register submits each callable, awaitResult waits on a one-shot latch, and stop cancels every
 * task, shuts the executor down and releases the latch exactly once, guarded by the stopped flag.
 * A non-success return or an exception from any mock records FAILURE and triggers stop. A JVM
 * shutdown hook also calls stop, so process termination unblocks the waiter.
 */
package io.ralraro.enterprise.exec.mock

import io.ralraro.core.log.logger
import io.ralraro.core.pattern.ContractException
import io.ralraro.enterprise.runner.ExitCode
import java.util.concurrent.Callable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class ExecutorMockRunner(
    private val executor: ExecutorService
) : MockRunner {
    private val exitCode: AtomicInteger = AtomicInteger(ExitCode.SUCCESS.code)
    private val stopLatch: CountDownLatch = CountDownLatch(1)
    private val futures: CopyOnWriteArrayList<Future<*>> = CopyOnWriteArrayList()
    private val stopped: AtomicBoolean = AtomicBoolean(false)

    init {
        Runtime.getRuntime().addShutdownHook(Thread { stop() })
    }

    override fun register(callable: Callable<Int>, mockName: String) {
        // Registrations after stop are dropped, since the executor has already been shut down.
        if (stopped.get()) return
        val runnable = Runnable {
            try {
                logger.log("Starting $mockName mock...")
                val result = callable.call()
                if (result != ExitCode.SUCCESS.code) markFailed()
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
            } catch (e: Throwable) {
                logger.log(e, "Failed to start mock server")
                markFailed()
            }
        }
        val future = executor.submit(runnable)
        futures.add(future)
    }

    override fun awaitResult(wait: Boolean): ExitCode {
        // With no tasks and wait set, nothing could ever release the latch, so the call fails
        // immediately instead.
        if (futures.isEmpty() && wait) {
            throw ContractException("Ralraro Config does not contain any runnable mock configurations")
        }

        stopLatch.await()
        println("All Mocks stopped")
        return ExitCode.fromCode(exitCode.get())
    }

    private fun markFailed() {
        // Only the first failure changes the code; later ones find it already FAILURE and leave
        // it.
        exitCode.compareAndSet(ExitCode.SUCCESS.code, ExitCode.FAILURE.code)
        stop()
    }

    override fun stop() {
        // compareAndSet makes stop idempotent when several failing tasks and the shutdown hook all
        // call it.
        if (!stopped.compareAndSet(false, true)) return
        futures.forEach { it.cancel(true) }
        futures.clear()
        executor.shutdownNow()
        stopLatch.countDown()
    }
}
