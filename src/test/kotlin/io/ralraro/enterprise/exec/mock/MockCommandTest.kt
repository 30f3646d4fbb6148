/*
 * Tests MockCommand with the OpenAPI and gRPC mocks, which share one ExecutorMockRunner. start
 * runs runMocks on a separate thread, wrapped in a FutureTask, so a test can talk to the mocks and
 * later read the exit code with get. The first test checks that the example is served, that
 * another body or an unknown path gets 400, and that stopping the runner gives 0. The second test
 * adds a proto file with only a syntax line and expects 1, with the port closed afterwards.
 */
package io.ralraro.enterprise.exec.mock

import io.ralraro.enterprise.await
import io.ralraro.enterprise.freePort
import io.ralraro.enterprise.listening
import io.ralraro.enterprise.plugin.EnterpriseInitializer
import io.ralraro.enterprise.send
import io.ralraro.enterprise.writeSpec
import io.ralraro.grpc.integration.cli.commands.GrpcMock
import io.ralraro.openapi.integration.cli.OpenApiMock
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.FutureTask

class MockCommandTest {
    @TempDir
    lateinit var dir: File

    private val runner = ExecutorMockRunner(Executors.newFixedThreadPool(2))

    private fun start(vararg args: String): FutureTask<Int> {
        EnterpriseInitializer.initialize(false)
        val command = MockCommand(listOf(OpenApiMock(), GrpcMock()), runner).apply { this.args = args.toList() }
        return FutureTask { command.runMocks(true) }.also { Thread(it).start() }
    }

    @Test
    fun `serves the examples of the given spec until stopped`() {
        val port = freePort()
        val result = start(writeSpec(dir).path, "--port", "$port")
        await { listening(port) }
        assertEquals("""{"id":10}""", send(port, "POST", "/orders", """{"qty": 2}""").body())
        // A qty of 3 differs from the example's 2, so the request is refused, and the error names
        // the field's path.
        val refused = send(port, "POST", "/orders", """{"qty": 3}""")
        assertEquals(400, refused.statusCode())
        assertTrue(refused.body().contains("request.body.qty"), refused.body())
        assertEquals(400, send(port, "GET", "/nowhere").statusCode())
        runner.stop()
        assertEquals(0, result.get())
        await { !listening(port) }
    }

    @Test
    fun `a failing mock stops the others with exit code 1`() {
        val port = freePort()
        val proto = File(dir, "service.proto").apply { writeText("syntax = \"proto3\";") }
        assertEquals(1, start(writeSpec(dir).path, proto.path, "--port", "$port").get())
        await { !listening(port) }
    }
}
