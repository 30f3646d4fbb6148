/*
 * Registers the composite matcher under the key "match". A `CompositeMatcher` can only be built
 * from a value that parses as a matcher map, whose entries `Matcher.matchersFrom` turns into child
 * matchers. Because `canMatch` returns false and `matchValues` always fails, the composite is
 * never built from a plain property map.
 */
package io.ralraro.enterprise.matcher

import io.ralraro.core.BreadCrumb
import io.ralraro.core.pattern.HasException
import io.ralraro.core.pattern.HasFailure
import io.ralraro.core.pattern.HasValue
import io.ralraro.core.pattern.ReturnFailure
import io.ralraro.core.pattern.ReturnValue
import io.ralraro.core.value.Value

class CompositeMatcherFactory : MatcherFactory {
    override val key = "match"

    override fun matchValue(path: BreadCrumb, value: Value, context: MatcherContext): ReturnValue<CompositeMatcher> {
        val map = parseMatcherMap(value) ?: return HasFailure(
            "Cannot create CompositeMatcher from value '${value.displayableValue()}", path.value
        )

        // A failure or exception from building the children is cast and passed through unchanged,
        // so the caller sees the child's own error.
        val matchers = when (val result = Matcher.matchersFrom(path, map, context)) {
            is HasFailure, is HasException -> return (result as ReturnFailure).cast()
            is HasValue -> result.value
        }

        return HasValue(CompositeMatcher(path, matchers))
    }

    /**
     * Always false, so property-based selection never picks this factory.
     */
    override fun canMatch(path: BreadCrumb, map: Map<String, Value>): Boolean {
        return false
    }

    override fun matchValues(path: BreadCrumb, map: Map<String, Value>, context: MatcherContext): ReturnValue<CompositeMatcher> {
        return HasFailure("CompositeMatcher cannot be parsed from properties", path.value)
    }
}
