/*
 * Builds `EqualityMatcher`s that compare either with a fixed `Comparison` given by the subclass or
 * with one spelled out in a matcher map. `matchValue` uses the map form only when `canMatch`
 * agrees. Otherwise the whole value becomes the expected value.
 */
package io.ralraro.enterprise.matcher

import io.ralraro.core.BreadCrumb
import io.ralraro.core.pattern.HasException
import io.ralraro.core.pattern.HasFailure
import io.ralraro.core.pattern.HasValue
import io.ralraro.core.pattern.ReturnFailure
import io.ralraro.core.pattern.ReturnValue
import io.ralraro.core.value.StringValue
import io.ralraro.core.value.Value

abstract class ExactMatcherFactory(private val matchType: Comparison) : MatcherFactory {
    override fun matchValue(path: BreadCrumb, value: Value, context: MatcherContext): ReturnValue<EqualityMatcher> {
        val map = parseMatcherMap(value)
        // A null or empty map, or one that `canMatch` rejects, falls through. Then the raw value
        // itself is compared using this factory's `matchType`.
        if (!map.isNullOrEmpty() && canMatch(path, map)) return matchValues(path, map, context)
        return HasValue(EqualityMatcher(path, value, matchType))
    }

    /**
     * The map must hold "exact", and its "matchType" (default "eq") must parse to this factory's
     * own comparison. `Comparison.EQUALS` is the value given to `withDefault`. So a neq factory
     * rejects a map without "matchType".
     */
    override fun canMatch(path: BreadCrumb, map: Map<String, Value>): Boolean {
        return Comparison.parse(map.getOrDefault("matchType", StringValue("eq")).toStringLiteral())
            .withDefault(Comparison.EQUALS) { it } == matchType
                && map.containsKey("exact")
    }

    override fun matchValues(path: BreadCrumb, map: Map<String, Value>, context: MatcherContext): ReturnValue<EqualityMatcher> {
        val exact = map["exact"] ?: return HasFailure("Expected key 'exact' to be present", path.value)

        // A missing "matchType" means "eq". A non-string value fails before parsing is tried.
        val comparison = map.getOrDefault("matchType", StringValue("eq"))
        if (comparison !is StringValue) {
            return HasFailure("Expected key 'matchType' to be eq or neq", path.value)
        }

        // The comparison parsed from the map is used, not the factory's `matchType`. A parse
        // failure is cast and returned.
        return when (val parsed = Comparison.parse(comparison.nativeValue)) {
            is HasFailure, is HasException -> (parsed as ReturnFailure).cast()
            is HasValue -> HasValue(EqualityMatcher(path, exact, parsed.value))
        }
    }
}
