/*
 * Matches the value found at one path against a stored pattern. match resolves the path through
 * the context and adjusts the resolver for the strategy. It then runs the pattern and turns the
 * result into a MatchState, with the path added to the breadcrumb. A path that cannot be extracted
 * counts as a mismatch, not an error.
 */
package io.ralraro.enterprise.matcher

import io.ralraro.core.BreadCrumb
import io.ralraro.core.Resolver
import io.ralraro.core.pattern.HasException
import io.ralraro.core.pattern.HasFailure
import io.ralraro.core.pattern.HasValue
import io.ralraro.core.pattern.NullPattern
import io.ralraro.core.pattern.Pattern
import io.ralraro.core.pattern.breadCrumb

class PatternMatcher(
    val path: BreadCrumb = BreadCrumb.from(),
    val pattern: Pattern = NullPattern,
    val strategy: PatternMatchStrategy = PatternMatchStrategy.FULL
) : Matcher {
    override val isResolved: Boolean = false

    override fun asList(context: MatcherContext): List<PatternMatcher> {
        return listOf(this)
    }

    override fun match(context: MatcherContext): MatchState {
        return when(val resolved = context.resolveMatch(path)) {
            is HasValue -> {
                // A path that resolves but holds no value is also a mismatch. Its message is
                // different from the one for extraction failures.
                val resolvedValue = resolved.value.getOrNull() ?: return MatchState.newMisMatch("Couldn't find value at path ${path}", path, context)

                val resolverForMatch = strategy.applyTo(context.resolver)

                val returnedMatchResult =
                    pattern.matches(resolvedValue, resolverForMatch).toReturnValue(context)

                MatchState.fromReturnValue(returnedMatchResult.breadCrumb(path), context)
            }
            is HasFailure,
            is HasException -> MatchState.newMisMatch("Couldn't extract path ${path}", path, context)
        }
    }

    /**
     * Ignores both arguments and returns the stored pattern unchanged.
     */
    override fun resolvePattern(input: Pattern, resolver: Resolver): Pattern {
        return pattern
    }
}
