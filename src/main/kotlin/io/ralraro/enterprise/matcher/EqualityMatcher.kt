/*
 * Checks that the value at a path equals, or differs from, an expected value, and narrows patterns
 * for scalar expectations. match resolves the path through the context, applies the Comparison
 * strategy, and turns each outcome into Success or a mismatch that explains why. asList wraps this
 * matcher alone, so evaluate treats it as a one-item list.
 */
package io.ralraro.enterprise.matcher

import io.ralraro.core.BreadCrumb
import io.ralraro.core.Resolver
import io.ralraro.core.pattern.ExactValuePattern
import io.ralraro.core.pattern.HasException
import io.ralraro.core.pattern.HasFailure
import io.ralraro.core.pattern.HasValue
import io.ralraro.core.pattern.Pattern
import io.ralraro.core.value.ScalarValue
import io.ralraro.core.value.Value

data class EqualityMatcher(
    val path: BreadCrumb,
    val value: Value,
    val strategy: Comparison
) : Matcher {
    override var isResolved = false
        private set

    override fun asList(context: MatcherContext): List<Matcher> {
        return listOf(this)
    }

    override fun match(context: MatcherContext): MatchState {
        return when (val result = context.resolveMatch(path)) {
            is HasValue -> {
                // A HasValue whose value is null is not compared; it falls through to the
                // "Couldn't find value" mismatch below.
                result.value.getOrNull()?.let {
                    if (strategy.matches(it, value)) return MatchState.Success(context)
                    val operatorDisplay = when (strategy) {
                        Comparison.EQUALS -> "equal to"
                        Comparison.NOT_EQUALS -> "not equal to"
                    }
                    MatchState.newMisMatch("Expected value to be $operatorDisplay ${value.displayableValue()}, but got ${it.displayableValue()}", path, context)
                } ?: MatchState.newMisMatch("Couldn't find value at path $path", path, context)
            }

            is HasFailure, is HasException -> {
                MatchState.newMisMatch("Couldn't extract path $path", path, context)
            }
        }
    }

    override fun resolvePattern(pattern: Pattern, resolver: Resolver): Pattern {
        // Only a scalar EQUALS expectation becomes an exact pattern; non-scalar values and
        // NOT_EQUALS return the incoming pattern unchanged.
        if (value !is ScalarValue) return pattern
        return when (strategy) {
            Comparison.EQUALS -> ExactValuePattern(value)
            Comparison.NOT_EQUALS -> pattern
        }
    }
}
