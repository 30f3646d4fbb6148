// Stand-in for the maker's OpenAPI library: a specification, its operations, its schemas as patterns,
// and the examples in "<spec name>_examples/" beside it.
package io.ralraro.openapi.spec

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import io.ralraro.core.HttpRequest
import io.ralraro.core.HttpResponse
import io.ralraro.core.Resolver
import io.ralraro.core.pattern.AnythingPattern
import io.ralraro.core.pattern.BooleanPattern
import io.ralraro.core.pattern.ContractException
import io.ralraro.core.pattern.DeferredPattern
import io.ralraro.core.pattern.JSONObjectPattern
import io.ralraro.core.pattern.ListPattern
import io.ralraro.core.pattern.NumberPattern
import io.ralraro.core.pattern.Pattern
import io.ralraro.core.pattern.StringPattern
import io.ralraro.core.utilities.yamlMapper
import io.ralraro.core.value.StringValue
import io.ralraro.core.value.valueOf
import io.ralraro.engines.hasTopLevelKey
import io.ralraro.enterprise.fixture.FixtureExecutor
import java.io.File

fun isOpenApi(file: File) = hasTopLevelKey(file, "openapi")

private val httpMethods = setOf("get", "put", "post", "delete", "patch", "head", "options", "trace")

data class Operation(val method: String, val path: String) {
    /** "{name}" in the spec's path stands for any one segment. */
    fun matches(method: String, path: String): Boolean {
        val ours = this.path.trim('/').split("/")
        val theirs = path.substringBefore("?").trim('/').split("/")
        return this.method.equals(method, ignoreCase = true) && ours.size == theirs.size &&
            ours.zip(theirs).all { (a, b) -> a == b || (a.startsWith("{") && a.endsWith("}")) }
    }

    override fun toString() = "${method.uppercase()} $path"
}

/** Reads a specification's text; what does not parse, or is no OpenAPI document, throws. */
fun operationsOf(text: String): Set<Operation> = operationsOf(parseSpec(text))

private fun parseSpec(text: String): Map<*, *> {
    val raw = yamlMapper.readValue(text, Map::class.java) ?: throw ContractException("The specification is empty")
    if (!raw.containsKey("openapi")) throw ContractException("The document has no top-level 'openapi' key")
    return raw
}

private fun operationsOf(raw: Map<*, *>): Set<Operation> {
    return (raw["paths"] as? Map<*, *>).orEmpty().flatMap { (path, item) ->
        (item as? Map<*, *>).orEmpty().keys.map { it.toString() }.filter { it.lowercase() in httpMethods }.map { Operation(it.uppercase(), path.toString()) }
    }.toSet()
}

fun patternOf(schema: Any?): Pattern {
    if (schema !is Map<*, *>) return AnythingPattern
    schema["\$ref"]?.let { return DeferredPattern("(${it.toString().substringAfterLast("/")})") }
    val required = (schema["required"] as? List<*>).orEmpty().map { it.toString() }
    return when (schema["type"] ?: if (schema.containsKey("properties")) "object" else null) {
        "object" -> JSONObjectPattern((schema["properties"] as? Map<*, *>).orEmpty().entries.associate { (key, value) ->
            (if (key.toString() in required) key.toString() else "$key?") to patternOf(value)
        })
        "array" -> ListPattern(patternOf(schema["items"]))
        "string" -> StringPattern(schema["pattern"]?.toString())
        "number", "integer" -> NumberPattern
        "boolean" -> BooleanPattern
        else -> AnythingPattern
    }
}

class OpenApiSpec(val file: File) {
    private val raw = parseSpec(file.readText())

    val operations: Set<Operation> = operationsOf(raw)

    val resolver: Resolver = run {
        val schemas = ((raw["components"] as? Map<*, *>)?.get("schemas") as? Map<*, *>).orEmpty()
        Resolver(newPatterns = schemas.entries.associate { (name, schema) -> "($name)" to patternOf(schema) })
    }

    val examplesDir = File(file.absoluteFile.parentFile, "${file.nameWithoutExtension}_examples")

    fun exampleFiles(): List<File> = examplesDir.listFiles { f -> f.extension == "json" }.orEmpty().sortedBy { it.name }

    fun examples(): List<Example> = exampleFiles().map { Example.read(it) }
}

private val mapper = jacksonObjectMapper()

class Example(
    val file: File,
    val request: HttpRequest,
    val response: HttpResponse,
    val beforeFixtures: List<FixtureExecutor>,
    val afterFixtures: List<FixtureExecutor>
) {
    val name: String get() = file.nameWithoutExtension

    companion object {
        private fun JsonNode?.strings(): Map<String, String> =
            this?.fields()?.asSequence()?.associate { (k, v) -> k to v.asText() }.orEmpty()

        private fun JsonNode?.body() = this?.let { valueOf(mapper.treeToValue(it, Any::class.java)) } ?: StringValue("")

        private fun JsonNode?.fixtures(): List<FixtureExecutor> = this?.map { mapper.treeToValue(it, FixtureExecutor::class.java) }.orEmpty()

        /** What does not parse, or lacks a request or response, throws. */
        fun read(file: File): Example {
            val root = mapper.readTree(file)
            val request = root["http-request"] ?: throw ContractException("${file.name} has no http-request")
            val response = root["http-response"] ?: throw ContractException("${file.name} has no http-response")
            return Example(
                file,
                HttpRequest(request["method"]?.asText()?.uppercase() ?: "GET", request["path"]?.asText() ?: "/",
                    request["headers"].strings(), request["body"].body(), request["query"].strings()),
                HttpResponse(response["status"]?.asInt() ?: 200, response["headers"].strings(), response["body"].body()),
                root["before-fixtures"].fixtures(),
                root["after-fixtures"].fixtures()
            )
        }
    }
}

/** The given files, or else the config's contracts that the selector picks, keeping the OpenAPI ones. */
fun specFilesFrom(files: List<String>, selector: (io.ralraro.core.ContractSource) -> List<String>): List<File> =
    files.ifEmpty {
        io.ralraro.core.utilities.contractFilePathsFrom(io.ralraro.core.Configuration.configFilePath, ".ralraro", false, selector).map { it.path }
    }.map(::File).filter(::isOpenApi)
