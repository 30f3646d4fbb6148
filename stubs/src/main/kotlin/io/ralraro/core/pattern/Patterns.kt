// Stand-in for the maker's core library: patterns that values are matched against.
package io.ralraro.core.pattern

import io.ralraro.core.Resolver
import io.ralraro.core.Result
import io.ralraro.core.value.BooleanValue
import io.ralraro.core.value.JSONArrayValue
import io.ralraro.core.value.JSONObjectValue
import io.ralraro.core.value.NullValue
import io.ralraro.core.value.NumberValue
import io.ralraro.core.value.StringValue
import io.ralraro.core.value.Value

interface Pattern {
    fun matches(value: Value, resolver: Resolver): Result
}

private fun mismatch(expected: String, value: Value) =
    Result.Failure("Expected $expected, actual was ${value.displayableValue()}")

data class StringPattern(val regex: String? = null) : Pattern {
    override fun matches(value: Value, resolver: Resolver): Result = when {
        value !is StringValue -> mismatch("string", value)
        regex != null && !Regex(regex).matches(value.string) -> mismatch("string matching regex $regex", value)
        else -> Result.Success()
    }
}

object NumberPattern : Pattern {
    override fun matches(value: Value, resolver: Resolver): Result =
        if (value is NumberValue) Result.Success() else mismatch("number", value)
}

object BooleanPattern : Pattern {
    override fun matches(value: Value, resolver: Resolver): Result =
        if (value is BooleanValue) Result.Success() else mismatch("boolean", value)
}

object NullPattern : Pattern {
    override fun matches(value: Value, resolver: Resolver): Result =
        if (value is NullValue) Result.Success() else mismatch("null", value)
}

data class ExactValuePattern(val pattern: Value) : Pattern {
    override fun matches(value: Value, resolver: Resolver): Result =
        if (value == pattern) Result.Success() else mismatch(pattern.displayableValue(), value)
}

data class RegexConstrainedPattern(val pattern: Pattern, val regex: String, val resolver: Resolver) : Pattern {
    override fun matches(value: Value, resolver: Resolver): Result {
        val result = pattern.matches(value, resolver)
        if (!result.isSuccess()) return result
        return if (Regex(regex).matches(value.toStringLiteral())) Result.Success() else mismatch("value matching regex $regex", value)
    }
}

/** A named pattern, looked up when matched, such as "(Person)". */
data class DeferredPattern(val name: String) : Pattern {
    override fun matches(value: Value, resolver: Resolver) = resolver.getPattern(name).matches(value, resolver)
}

data class ListPattern(val pattern: Pattern) : Pattern {
    override fun matches(value: Value, resolver: Resolver): Result {
        if (value !is JSONArrayValue) return mismatch("array", value)
        return Result.fromResults(value.list.mapIndexed { index, item ->
            when (val result = pattern.matches(item, resolver)) {
                is Result.Failure -> result.breadCrumb("[$index]")
                else -> result
            }
        })
    }
}

/** Keys ending in "?" are optional; the resolver's key check says whether the others may be missing. */
data class JSONObjectPattern(val pattern: Map<String, Pattern>) : Pattern {
    override fun matches(value: Value, resolver: Resolver): Result {
        if (value !is JSONObjectValue) return mismatch("json object", value)
        val keys = pattern.keys.associateBy { it.removeSuffix("?") }
        val unexpected = value.jsonObject.keys.filter { it !in keys }.map { Result.Failure("Key named $it was unexpected", it) }
        val missing = keys.filter { (key, raw) ->
            !raw.endsWith("?") && key !in value.jsonObject && !resolver.findKeyErrorCheck.missingKeysAllowed
        }.map { Result.Failure("Expected key named \"${it.key}\" was missing", it.key) }
        val values = value.jsonObject.mapNotNull { (key, item) ->
            val itemPattern = keys[key]?.let { pattern.getValue(it) } ?: return@mapNotNull null
            when (val result = itemPattern.matches(item, resolver)) {
                is Result.Failure -> result.breadCrumb(key)
                else -> result
            }
        }
        return Result.fromResults(unexpected + missing + values)
    }
}

fun String.withPatternDelimiters(): String = if (startsWith("(") && endsWith(")")) this else "($this)"

/** Reads JSON text into a value; text that is not JSON stays a string, and no text is an empty string. */
fun parsedJsonValue(content: String?): Value {
    val text = content?.trim().orEmpty()
    if (text.isEmpty()) return StringValue("")
    return runCatching { io.ralraro.core.value.valueOf(jsonReader.readValue(text, Any::class.java)) }
        .getOrElse { StringValue(content!!) }
}

private val jsonReader = com.fasterxml.jackson.databind.ObjectMapper()

/** Any value at all, as for a schema that names no type. */
object AnythingPattern : Pattern {
    override fun matches(value: Value, resolver: Resolver): Result = Result.Success()
}
