// Stand-in for the maker's OpenAPI mock: serves each spec's examples over HTTP. A request gets the first
// example whose method and path equal it, whose literal body values equal it and whose matcher tokens the
// handed-on HttpStubMatcherFactory accepts; no example answers 400 with the reasons.
package io.ralraro.openapi.integration.cli

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import io.ralraro.core.HttpRequest
import io.ralraro.core.HttpResponse
import io.ralraro.core.Scenario
import io.ralraro.core.jsonoperator.RootMutableJsonOperator
import io.ralraro.core.jsonoperator.value.ValueOperator
import io.ralraro.core.log.logger
import io.ralraro.core.pattern.parsedJsonValue
import io.ralraro.core.utilities.ContractPathData
import io.ralraro.core.value.StringValue
import io.ralraro.core.value.Value
import io.ralraro.enterprise.api.MockProvider
import io.ralraro.openapi.spec.Example
import io.ralraro.openapi.spec.OpenApiSpec
import io.ralraro.openapi.spec.isOpenApi
import io.ralraro.openapi.spec.specFilesFrom
import io.ralraro.stub.HttpStubData
import io.ralraro.stub.HttpStubMatcher
import io.ralraro.stub.HttpStubMatcherFactory
import io.ralraro.stub.RalraroMockRunner
import io.ralraro.test.traverse
import kotlinx.coroutines.delay
import picocli.CommandLine
import picocli.CommandLine.Command
import picocli.CommandLine.Option
import picocli.CommandLine.Parameters
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch

class OpenApiMock : MockProvider {
    override fun canRun(contract: ContractPathData, isRuntimeContract: Boolean) = isOpenApi(File(contract.path))
    override fun filterContracts(contracts: List<String>, idFilters: List<String>) = contracts
    override fun getCommandLine() = CommandLine(OpenApiMockRunner())
    override fun getRunnerName() = "OpenAPI"
    override fun commandFor(args: List<String>) = Callable { CommandLine(OpenApiMockRunner()).execute(*args.toTypedArray()) }
    override fun mockRunner(): RalraroMockRunner = OpenApiMockRunner()
}

private class Stub(val example: Example, val matcher: HttpStubMatcher?)

/** Literal (non-token) values of the example's body that the request's body does not hold. */
private fun literalMismatches(expected: Value, actual: Value): List<String> {
    val literals = expected.traverse(
        processSimple = { value, path -> if (value is StringValue && value.string.startsWith("$")) emptyMap() else mapOf(path to value) },
        processObject = { _, _ -> emptyMap() }
    )
    return literals.mapNotNull { (path, value) ->
        val found = RootMutableJsonOperator.finalizeValue(ValueOperator.from(actual).get(path)).withDefault(null) { it.getOrNull() }
        if (found == value) null else ">> request.body${if (path.isEmpty()) "" else ".$path"}\nExpected ${value.displayableValue()}, actual ${found?.displayableValue()}"
    }
}

@Command(name = "openapi-mock", description = ["Serves the examples of OpenAPI specifications"])
class OpenApiMockRunner : RalraroMockRunner() {
    @Option(names = ["--port"], description = ["Port to listen on (default: \${DEFAULT-VALUE})"], defaultValue = "\${sys:ralraro.mock.port:-9000}")
    var port: Int = 9000

    @Parameters(paramLabel = "specFile", description = ["OpenAPI specifications; the config's stub contracts when none"], arity = "0..*")
    var specFiles: List<String> = emptyList()

    @Volatile
    private var server: HttpServer? = null
    @Volatile
    private var failure: Throwable? = null
    private val stopped = CountDownLatch(1)

    override fun call(): Int {
        try {
            val specs = specFilesFrom(specFiles) { it.stubContracts }.map { OpenApiSpec(it) }
            val factory = HttpStubMatcherFactory.factory
            val stubs = specs.flatMap { spec ->
                spec.examples().map { Stub(it, factory?.create(HttpStubData(it.request, it.response, spec.resolver, Scenario(it.name)))) }
            }
            server = HttpServer.create(InetSocketAddress(port), 0).apply {
                createContext("/") { exchange ->
                    try {
                        respond(exchange, answer(stubs, requestOf(exchange)))
                    } finally {
                        exchange.close()
                    }
                }
                start()
            }
            logger.log("OpenAPI mock serving ${stubs.size} example(s) from ${specs.joinToString { it.file.path }} on port ${server!!.address.port}")
            stopped.await()
            return 0
        } catch (e: InterruptedException) {
            return 0
        } catch (e: Throwable) {
            failure = e
            logger.log(e, "OpenAPI mock failed")
            return 1
        } finally {
            server?.stop(0)
        }
    }

    override fun close() = stopped.countDown()

    override suspend fun checkReadiness() {
        while (server == null) {
            failure?.let { throw it }
            delay(50)
        }
    }

    private fun requestOf(exchange: HttpExchange) = HttpRequest(
        method = exchange.requestMethod,
        path = exchange.requestURI.rawPath,
        headers = exchange.requestHeaders.mapValues { it.value.joinToString(",") },
        body = parsedJsonValue(exchange.requestBody.readBytes().toString(Charsets.UTF_8)),
        queryParams = exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore("="), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter("=", ""), Charsets.UTF_8)
        }
    )

    private fun answer(stubs: List<Stub>, request: HttpRequest): HttpResponse {
        val reasons = mutableListOf<String>()
        for (stub in stubs.filter { it.example.request.method == request.method && it.example.request.path == request.path }) {
            val mismatches = literalMismatches(stub.example.request.body, request.body)
            val result = stub.matcher?.takeIf { mismatches.isEmpty() }?.matches(request)
            when {
                mismatches.isNotEmpty() -> reasons.add("${stub.example.name}:\n${mismatches.joinToString("\n")}")
                result == null || result.isSuccess() -> return stub.example.response
                else -> reasons.add("${stub.example.name}:\n${result.reportString()}")
            }
        }
        val reason = reasons.ifEmpty { listOf("No example for ${request.method} ${request.path}") }.joinToString("\n\n")
        return HttpResponse(400, mapOf("Content-Type" to "text/plain"), StringValue(reason))
    }

    private fun respond(exchange: HttpExchange, response: HttpResponse) {
        val text = response.body.let { if (it is StringValue) it.string else it.toStringLiteral() }.toByteArray()
        response.headers.forEach { (k, v) -> exchange.responseHeaders.add(k, v) }
        if (response.body !is StringValue && response.headers.keys.none { it.equals("Content-Type", true) })
            exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(response.status, if (text.isEmpty()) -1 else text.size.toLong())
        if (text.isNotEmpty()) exchange.responseBody.write(text)
    }
}
