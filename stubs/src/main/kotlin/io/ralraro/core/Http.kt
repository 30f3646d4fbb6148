// Stand-in for the maker's core library: an HTTP request and response as values.
package io.ralraro.core

import io.ralraro.core.value.JSONObjectValue
import io.ralraro.core.value.NumberValue
import io.ralraro.core.value.StringValue
import io.ralraro.core.value.Value

data class Scenario(val name: String = "")

private fun logString(firstLine: String, headers: Map<String, String>, body: Value): String =
    (listOf(firstLine) + headers.map { (k, v) -> "$k: $v" }).joinToString("\n") +
        body.toStringLiteral().let { if (it.isEmpty()) "" else "\n\n$it" }

private fun Map<String, String>.toValue() = JSONObjectValue(mapValues { StringValue(it.value) })

data class HttpRequest(
    val method: String = "GET",
    val path: String = "/",
    val headers: Map<String, String> = emptyMap(),
    val body: Value = StringValue(""),
    val queryParams: Map<String, String> = emptyMap()
) {
    fun toJSON(): JSONObjectValue = JSONObjectValue(
        mapOf("method" to StringValue(method), "path" to StringValue(path), "headers" to headers.toValue(),
            "query" to queryParams.toValue(), "body" to body)
    )

    fun toLogString(): String =
        logString("$method $path" + queryParams.entries.joinToString("&", "?") { "${it.key}=${it.value}" }.takeIf { queryParams.isNotEmpty() }.orEmpty(), headers, body)
}

data class HttpResponse(
    val status: Int = 200,
    val headers: Map<String, String> = emptyMap(),
    val body: Value = StringValue("")
) {
    fun toJSON(): JSONObjectValue = JSONObjectValue(mapOf("status" to NumberValue(status), "headers" to headers.toValue(), "body" to body))

    fun toLogString(): String = logString("$status", headers, body)
}
