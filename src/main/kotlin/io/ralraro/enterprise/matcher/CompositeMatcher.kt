/*
 * Builds a matcher out of child matchers and uses it to check a matcher context. `match` splits
 * the children on `isResolved`. The unresolved children go through `matchAll`, and only after a
 * `MatchState.Success` do the resolved ones go through `matchAny`, starting from the context that
 * success carries. `evaluate` wraps this matcher in a one-element list so it runs through the same
 * `matchAll` path. `resolvePattern` hands the pattern to one child, chosen by matcher type.
 */
package io.ralraro.enterprise.matcher

import io.ralraro.core.BreadCrumb
import io.ralraro.core.Resolver
import io.ralraro.core.pattern.Pattern

data class CompositeMatcher(
    val path: BreadCrumb = BreadCrumb.from(), val matchers: List<Matcher> = listOf()
) : Matcher {
    /**
     * True as soon as one child reports `isResolved`, so a composite holding both kinds counts as
     * resolved itself.
     */
    private val optional: Boolean = matchers.any { it.isResolved }

    override fun evaluate(context: MatcherContext): MatchState {
        return asList(context).matchAll(context) { matcher, ctx ->
            matcher.match(ctx)
        }
    }

    override fun asList(context: MatcherContext): List<CompositeMatcher> {
        return listOf(this)
    }

    override fun match(context: MatcherContext): MatchState {
        val (resolved, unresolved) = matchers.partition { matcher -> matcher.isResolved }

        val state = unresolved.matchAll(context) { matcher, ctx ->
            matcher.match(ctx)
        }

        // A failed unresolved phase is returned as is, so the resolved children are never tried.
        if (state !is MatchState.Success) return state
        return resolved.matchAny(state.context) { matcher, ctx ->
            matcher.match(ctx)
        }
    }

    /**
     * The order of preference is equality, then regex, then pattern matcher, then the first child.
     * For example, `[RegexMatcher, EqualityMatcher]` resolves through the `EqualityMatcher`. With
     * no children the pattern comes back unchanged.
     */
    override fun resolvePattern(pattern: Pattern, resolver: Resolver): Pattern {
        val equalityMatcher = matchers.firstOrNull { it is EqualityMatcher }
        if (equalityMatcher != null) return equalityMatcher.resolvePattern(pattern, resolver)

        val regexMatcher = matchers.firstOrNull { it is RegexMatcher }
        if (regexMatcher != null) return regexMatcher.resolvePattern(pattern, resolver)

        val patternMatcher = matchers.firstOrNull { it is PatternMatcher }
        if (patternMatcher != null) return patternMatcher.resolvePattern(pattern, resolver)

        return matchers.firstOrNull()
            ?.resolvePattern(pattern, resolver) ?: pattern
    }

    override val isResolved: Boolean
        get() = optional
}
