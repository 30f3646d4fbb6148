/*
 * Builds RegexMatchers from a matcher value that parses to a map with a pattern key. Unlike
 * PatternMatcherParser, a value that gives no such map is rejected instead of being used as a
 * pattern name.
 */
package io.ralraro.enterprise.matcher

import io.ralraro.core.BreadCrumb
import io.ralraro.core.pattern.HasFailure
import io.ralraro.core.pattern.HasValue
import io.ralraro.core.pattern.ReturnValue
import io.ralraro.core.value.StringValue
import io.ralraro.core.value.Value

class RegexMatcherParser : MatcherFactory {
    override fun matchValue(name: BreadCrumb, value: Value, context: MatcherContext): ReturnValue<RegexMatcher> {
        val map = parseMatcherMap(value)

        return when {
            map.isNullOrEmpty() || !canMatch(name, map) -> HasFailure("Cannot create RegexMatcher from value '${value.displayableValue()}", in_ = name)
            else -> matchValues(name, map, context)
        }
    }

    override fun canMatch(name: BreadCrumb, map: Map<String, Value>): Boolean {
        return map.containsKey(PATTERN_KEY)
    }

    override fun matchValues(name: BreadCrumb, map: Map<String, Value>, context: MatcherContext): ReturnValue<RegexMatcher> {
        // A pattern value that is present but not a string, such as a number, fails with its own
        // message, separate from the missing-key case.
        return when(val value = map[PATTERN_KEY]) {
            null -> HasFailure("Expected key '${PATTERN_KEY}' to be present", in_ = name)
            is StringValue -> HasValue(RegexMatcher(name, value.nativeValue))
            else -> HasFailure("Expected key '${PATTERN_KEY}' to be a string", in_ = name)
        }
    }

    override val key: String = "regex"
}
