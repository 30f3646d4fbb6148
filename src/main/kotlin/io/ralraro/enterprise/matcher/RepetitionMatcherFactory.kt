/*
 * Turns a "repeat" value into a `RepetitionMatcher` holding a required count and a
 * `RepetitionStrategy`. `matchValue` accepts only a non-empty matcher map that has "times" or
 * "value", and anything else fails. `matchValues` fills in defaults and checks types before
 * parsing the strategy.
 */
package io.ralraro.enterprise.matcher

import io.ralraro.core.BreadCrumb
import io.ralraro.core.pattern.HasException
import io.ralraro.core.pattern.HasFailure
import io.ralraro.core.pattern.HasValue
import io.ralraro.core.pattern.ReturnFailure
import io.ralraro.core.pattern.ReturnValue
import io.ralraro.core.value.NumberValue
import io.ralraro.core.value.StringValue
import io.ralraro.core.value.Value

private const val TIMES_KEY = "times"
private const val VALUE_KEY = "value"

class RepetitionMatcherFactory : MatcherFactory {
    override val key = "repeat"

    override fun matchValue(path: BreadCrumb, value: Value, context: MatcherContext): ReturnValue<out Matcher> {
        val map = parseMatcherMap(value)
        if (!map.isNullOrEmpty() && canMatch(path, map)) return matchValues(path, map, context)
        return HasFailure("RepetitionMatcher can not be created from '${value.displayableValue()}'", path.value)
    }

    override fun canMatch(path: BreadCrumb, map: Map<String, Value>): Boolean {
        // One of the two keys is enough. A map with other keys only is rejected.
        return map.containsKey(TIMES_KEY) || map.containsKey(VALUE_KEY)
    }

    override fun matchValues(path: BreadCrumb, map: Map<String, Value>, context: MatcherContext): ReturnValue<out Matcher> {
        // A missing "times" means 1. A present but non-numeric value fails here.
        val repetitions = map.getOrDefault(TIMES_KEY, NumberValue(1))
        if (repetitions !is NumberValue) {
            return HasFailure("Expected key 'times' to be a number", path.value)
        }

        // A missing "value" means the "any" strategy. A non-string value fails instead of being
        // converted.
        val strategy = map.getOrDefault(VALUE_KEY, StringValue("any"))
        if (strategy !is StringValue) {
            return HasFailure("Expected key 'value' to be a string", path.value)
        }

        // For example, `{times: 3, value: "each"}` yields `RepetitionMatcher(path, 3, EACH)`. The
        // count is taken with `toInt()` on the number's native value. An unknown strategy name
        // returns the parse failure.
        return when (val result = RepetitionStrategy.parse(strategy.nativeValue)) {
            is HasFailure, is HasException -> (result as ReturnFailure).cast()
            is HasValue -> HasValue(RepetitionMatcher(path, repetitions.nativeValue.toInt(), result.value))
        }
    }
}
