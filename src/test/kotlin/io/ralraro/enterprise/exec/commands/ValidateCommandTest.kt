/*
 * Runs ValidateCommand through picocli's execute, which returns the command's exit code. The first
 * test expects 0 for the written spec, 1 once an example for an undefined path is added, and 1 for
 * YAML that cannot be parsed. The second test copies an example so two examples compete, then
 * checks the detection modes.
 */
package io.ralraro.enterprise.exec.commands

import io.ralraro.enterprise.writeSpec
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import picocli.CommandLine
import java.io.File

class ValidateCommandTest {
    @TempDir
    lateinit var dir: File

    private fun validate(vararg args: String) = CommandLine(ValidateCommand()).execute(*args)

    @Test
    fun `validates a spec and its examples`() {
        val spec = writeSpec(dir)
        assertEquals(0, validate(spec.path))
        File(dir, "api_examples/stray.json").writeText("""{"http-request": {"method": "GET", "path": "/nowhere"}, "http-response": {"status": 200}}""")
        assertEquals(1, validate(spec.path))
        val broken = File(dir, "broken.yaml").apply { writeText("openapi: 3.0.0\npaths: [\n") }
        assertEquals(1, validate(broken.path))
    }

    @Test
    fun `competing examples fail under STRICT and warn under LENIENT`() {
        val spec = writeSpec(dir)
        File(dir, "api_examples/create.json").copyTo(File(dir, "api_examples/create-again.json"))
        assertEquals(1, validate(spec.path))
        assertEquals(1, validate(spec.path, "--competing-example-detection", "STRICT"))
        // The lower-case lenient is accepted, so the mode is read case-insensitively.
        assertEquals(0, validate(spec.path, "--competing-example-detection", "lenient"))
        // An unknown mode fails picocli's argument parsing, which gives exit code 2.
        assertEquals(2, validate(spec.path, "--competing-example-detection", "loose"))
    }
}
