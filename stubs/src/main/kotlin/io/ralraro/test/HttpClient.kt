// Stand-in for the maker's test library: sends an HttpRequest with java.net.http and records the exchange.
package io.ralraro.test

import io.ralraro.core.HttpRequest
import io.ralraro.core.HttpResponse
import io.ralraro.core.log.HttpLogMessage
import io.ralraro.core.pattern.parsedJsonValue
import io.ralraro.core.value.StringValue
import java.io.Closeable
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient as JavaHttpClient
import java.time.Duration

private val restrictedHeaders = setOf("host", "content-length", "connection", "expect", "upgrade")

class HttpClient(
    val baseURL: String,
    val timeoutInMilliseconds: Long = 6000,
    private val httpLogMessage: HttpLogMessage = HttpLogMessage()
) : Closeable {
    private val client = JavaHttpClient.newBuilder().connectTimeout(Duration.ofMillis(timeoutInMilliseconds.coerceAtLeast(1))).build()

    fun execute(request: HttpRequest): HttpResponse {
        httpLogMessage.request = request
        val query = request.queryParams.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, Charsets.UTF_8)}" }
        val uri = URI.create(baseURL.trimEnd('/') + request.path + if (query.isEmpty()) "" else "?$query")
        val body = request.body.let { if (it is StringValue) it.string else it.toStringLiteral() }
        val builder = java.net.http.HttpRequest.newBuilder(uri)
            .method(request.method, if (body.isEmpty()) java.net.http.HttpRequest.BodyPublishers.noBody() else java.net.http.HttpRequest.BodyPublishers.ofString(body))
        if (timeoutInMilliseconds > 0) builder.timeout(Duration.ofMillis(timeoutInMilliseconds))
        request.headers.filterKeys { it.lowercase() !in restrictedHeaders }.forEach { (k, v) -> builder.header(k, v) }
        if (body.isNotEmpty() && request.headers.keys.none { it.equals("Content-Type", true) }) builder.header("Content-Type", "application/json")
        val answer = client.send(builder.build(), java.net.http.HttpResponse.BodyHandlers.ofString())
        val response = HttpResponse(
            status = answer.statusCode(),
            headers = answer.headers().map().filterKeys { it != ":status" }.mapValues { it.value.joinToString(",") },
            body = parsedJsonValue(answer.body())
        )
        httpLogMessage.response = response
        return response
    }

    override fun close() {}
}
