/*
 * Prints a boxed deprecation banner for a runner class once when first warned and again at JVM
 * shutdown, unless disabled. Every flag change happens under one lock, and enabled is checked
 * again inside it, so a concurrent setEnabled(false) still stops printing.
 */
package io.ralraro.enterprise.runner

internal object RunnerDeprecationNotice {
    private val lock = Any()
    @Volatile private var printedDeprecation = false
    @Volatile private var hookRegistered = false
    @Volatile private var shutdownPrinted = false
    @Volatile private var enabled = true

    fun setEnabled(value: Boolean) {
        synchronized(lock) {
            enabled = value
        }
    }

    fun warnDeprecated(runnerClass: Class<*>) {
        if (!enabled) return
        val message = buildMessage(runnerClass)
        synchronized(lock) {
            if (!printedDeprecation && enabled) {
                println(message)
                printedDeprecation = true
            }
            if (!hookRegistered) {
                // Only one hook is ever registered, so the shutdown banner always carries the
                // first warned runner's message.
                Runtime.getRuntime().addShutdownHook(Thread { printShutdownNotice(message) })
                hookRegistered = true
            }
        }
    }

    private fun buildMessage(runnerClass: Class<*>): String {
        val lines = listOf(
            "The runner $runnerClass is deprecated.",
            "Please use `io.ralraro.enterprise.RalraroContractTest` instead."
        )
        // Border is longest line plus four: with a 40-character line it is 44 wide, and body lines
        // pad to 40 between "| " and " |".
        val border = "+" + "-".repeat(lines.maxOf { it.length } + 2) + "+"
        val body = lines.joinToString("\n") { line ->
            "| ${line.padEnd(border.length - 4)} |"
        }
        return buildString {
            appendLine(border)
            appendLine(body)
            appendLine(border)
        }
    }

    private fun printShutdownNotice(message: String) {
        synchronized(lock) {
            if (enabled && !shutdownPrinted) {
                println(message)
                shutdownPrinted = true
            }
        }
    }
}
