/*
 * Runs the inherited RalraroContractTest tests against a temporary spec and config. OwnConfig is
 * registered through ExtendWith. Its beforeAll writes the spec and a config that names the spec as
 * both test and stub source. It then puts one free port into both the mock port and the test base
 * URL, so the tests reach the mock. afterAll sets these back to their defaults.
 */
package io.ralraro.enterprise

import io.ralraro.core.Configuration
import org.junit.jupiter.api.extension.AfterAllCallback
import org.junit.jupiter.api.extension.BeforeAllCallback
import org.junit.jupiter.api.extension.ExtendWith
import org.junit.jupiter.api.extension.ExtensionContext
import java.io.File
import java.nio.file.Files

/** Points the config and the ports at a spec of its own before the mocks start. */
class OwnConfig : BeforeAllCallback, AfterAllCallback {
    override fun beforeAll(context: ExtensionContext) {
        val dir = Files.createTempDirectory("ralraro").toFile()
        writeSpec(dir)
        Configuration.configFilePath = File(dir, "ralraro.yaml").apply { writeText("sources:\n  - test: [api.yaml]\n    stub: [api.yaml]\n") }.path
        val port = freePort()
        System.setProperty("ralraro.mock.port", "$port")
        System.setProperty("testBaseURL", "http://127.0.0.1:$port")
    }

    override fun afterAll(context: ExtensionContext) {
        // Resets to the fixed default path rather than to whatever value was there before
        // beforeAll ran.
        Configuration.configFilePath = "ralraro.yaml"
        System.clearProperty("ralraro.mock.port")
        System.clearProperty("testBaseURL")
    }
}

@ExtendWith(OwnConfig::class)
class RalraroContractTestTest : RalraroContractTest
