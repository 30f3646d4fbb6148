/*
 * Runs RunSuiteCommand with the OpenAPI mock and runner against a config in a temporary folder.
 * The config's only source names the same spec for testing and for stubbing. The mock port and the
 * test base URL share one free port, so the tests reach the mock that the command starts. The test
 * expects exit 0 and then waits until nothing listens on that port.
 */
package io.ralraro.enterprise.exec.commands

import io.ralraro.core.Configuration
import io.ralraro.enterprise.exec.mock.ExecutorMockRunner
import io.ralraro.enterprise.freePort
import io.ralraro.enterprise.listening
import io.ralraro.enterprise.plugin.EnterpriseInitializer
import io.ralraro.enterprise.writeSpec
import io.ralraro.openapi.enterprise.runner.OpenApiContractRunner
import io.ralraro.openapi.integration.cli.OpenApiMock
import org.junit.jupiter.api.Assertions.assertEquals
import io.ralraro.enterprise.await
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.util.concurrent.Executors

class RunSuiteCommandTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun `starts the config's mocks, runs its tests and stops the mocks`() {
        // Connects the plug-in's matchers to the hosts; false skips this when an earlier test has
        // already done it.
        EnterpriseInitializer.initialize(false)
        writeSpec(File(dir, "specs").apply { mkdirs() })
        val config = File(dir, "ralraro.yaml").apply { writeText("sources:\n  - test: [specs/api.yaml]\n    stub: [specs/api.yaml]\n") }
        val port = freePort()
        System.setProperty("ralraro.mock.port", "$port")
        System.setProperty("testBaseURL", "http://127.0.0.1:$port")
        try {
            val command = RunSuiteCommand(listOf(OpenApiMock()), listOf(OpenApiContractRunner()), ExecutorMockRunner(Executors.newFixedThreadPool(2)))
            assertEquals(0, command.apply { configPath = config.path }.call())
            await { !listening(port) }
        } finally {
            System.clearProperty("ralraro.mock.port")
            System.clearProperty("testBaseURL")
            Configuration.configFilePath = "ralraro.yaml"
        }
    }
}
