/*
 * Parses matcher text written as comma-separated "name: value" properties into a map of named
 * values. parseMatcherMap returns null for non-strings, text without that shape, empty results or
 * any parse error.
 */
package io.ralraro.enterprise.matcher

import io.ralraro.core.utilities.yamlStringToValue
import io.ralraro.core.value.JSONObjectValue
import io.ralraro.core.value.StringValue
import io.ralraro.core.value.Value

/**
 * Splits only at a comma followed by a name and colon, so "a: 1, 2, b: x" gives the tokens "a: 1,
 * 2" and "b: x".
 */
private val tokenSplitRegex = Regex(",\\s*(?=[A-Za-z_][A-Za-z0-9_-]*\\s*:)")
private val propertyRegex = Regex("\\w+\\s*:\\s*\\S+")

fun parseMatcherMap(value: Value): Map<String, Value>? {
    if (value !is StringValue) return null

    // Only strings that look like "name: value" properties separated by commas are parsed
    val hasProperties = propertyRegex.containsMatchIn(value.nativeValue)
    val hasSeparators = value.nativeValue.count { it == ',' } > 0 || value.nativeValue.count { it == ':' } > 0
    if (!hasProperties || !hasSeparators) return null

    return runCatching { parseTokens(value.nativeValue).takeIf { it.isNotEmpty() } }.getOrNull()
}

fun parseTokens(input: String): Map<String, Value> {
    if (input.isBlank())
        return emptyMap()

    val tokenList = input.trim().split(tokenSplitRegex)
    // For duplicate names, associate keeps the last value.
    return tokenList.associate { token ->
        parseToken(token)
    }
}

private fun parseToken(input: String): Pair<String, Value> {
    val separatorIndex = input.indexOf(':')
    if (separatorIndex < 0)
        throw IllegalArgumentException("Invalid matcher token property '${input}'")

    val name = input.substring(0, separatorIndex).trim()
    if (name.isBlank())
        throw IllegalArgumentException("Invalid matcher token property '${input}'")

    val rawValue = input.substring(separatorIndex + 1).trim()
    return name to parseTokenValue(name, rawValue)
}

private fun parseTokenValue(name: String, value: String): Value {
    if (name == "pattern")
        return StringValue(value)

    // Wraps the text under a key so that the YAML parser reads it as a scalar; if no value comes
    // back, the raw string is used.
    val parsed = yamlStringToValue("value: $value")
    return (parsed as? JSONObjectValue)?.jsonObject?.get("value") ?: StringValue(value)
}
