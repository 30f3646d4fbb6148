package io.ralraro.enterprise.matcher

import io.ralraro.core.pattern.HasFailure
import io.ralraro.core.pattern.HasValue
import io.ralraro.core.pattern.ReturnValue
import io.ralraro.core.value.Value

/**
 * How an exact matcher compares: values are compared through their string literals, so $eq(5)
 * accepts the number 5 and the string "5".
 */
enum class Comparison(val key: String) {
    EQUALS("eq"),
    NOT_EQUALS("neq");

    fun matches(actual: Value, expected: Value): Boolean {
        val equal = actual.toStringLiteral() == expected.toStringLiteral()
        // NOT_EQUALS is the exact negation, so "5" and 5 fail neq.
        return if (this == EQUALS) equal else !equal
    }

    companion object {
        fun parse(value: String): ReturnValue<Comparison> {
            // "EQ", "eq" and "Eq" all parse to EQUALS; any other key, such as "gt", gives
            // HasFailure.
            return entries.firstOrNull { it.key.equals(value, ignoreCase = true) }?.let { HasValue(it) }
                ?: HasFailure("Invalid matchType '$value' must be one of eq, neq")
        }
    }
}
