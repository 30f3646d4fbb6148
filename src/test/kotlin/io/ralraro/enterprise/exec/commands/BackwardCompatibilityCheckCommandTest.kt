/*
 * Tests the backward compatibility command end to end. Each check launches the program's main
 * class in a child JVM that uses the current classpath, with the temporary folder as its working
 * folder. The first test commits a spec to a new git repository and removes an operation,
 * expecting exit 1 and the removed operation named in the output. It then restores that operation
 * and adds a new one, expecting 0. The second test runs in the empty folder and expects an error
 * in the OpenAPI check to give exit 1 while the AsyncAPI check still runs.
 */
package io.ralraro.enterprise.exec.commands

import io.ralraro.enterprise.writeSpec
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

/** Runs the program from its start in a folder of its own, since the check reads the working folder's git. */
class BackwardCompatibilityCheckCommandTest {
    @TempDir
    lateinit var dir: File

    private fun run(vararg command: String): Pair<Int, String> {
        val process = ProcessBuilder(*command).directory(dir).redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        // The output is read to its end before waitFor, so the child cannot block on a full pipe;
        // stderr is merged into the same stream.
        return process.waitFor() to output
    }

    private fun check() = run(File(System.getProperty("java.home"), "bin/java").path, "-cp", System.getProperty("java.class.path"),
        "io.ralraro.enterprise.exec.RalraroEnterprise", "backward-compatibility-check")

    @Test
    fun `a removed operation is breaking and an added one is not`() {
        val spec = writeSpec(dir)
        run("git", "init", "-q", ".")
        run("git", "add", ".")
        run("git", "-c", "user.name=t", "-c", "user.email=t@t", "commit", "-qm", "spec")
        spec.writeText("openapi: 3.0.0\npaths:\n  /orders:\n    post: {}\n")
        val (removed, output) = check()
        assertEquals(1, removed, output)
        assertTrue(output.contains("operations removed since HEAD: GET /orders/{id}"), output)
        spec.appendText("  /orders/{id}:\n    get: {}\n  /items:\n    get: {}\n")
        assertEquals(0, check().first)
    }

    @Test
    fun `a throwing check counts as failure while the others still run`() {
        val (status, output) = check()
        assertEquals(1, status, output)
        assertTrue(output.contains("Unexpected error while running OpenAPI backward compatibility check"), output)
        assertTrue(output.contains("Running AsyncAPI backward compatibility check"), output)
    }
}
