/*
 * Defines the sealed matcher contract and the shared entry points that build matchers from
 * expected values. Each matcher expands itself into a list through asList, and evaluate runs match
 * over that list with matchAll, handing the context from each step to the next. The companion
 * keeps one lazily built registry of factories. matcherFrom and matchersFrom look values up in it,
 * and collectMatchers walks a whole value tree to gather matchers for its leaves.
 */
package io.ralraro.enterprise.matcher

import io.ralraro.core.BreadCrumb
import io.ralraro.core.Resolver
import io.ralraro.core.pattern.HasValue
import io.ralraro.core.pattern.Pattern
import io.ralraro.core.pattern.ReturnValue
import io.ralraro.core.pattern.listFold
import io.ralraro.core.value.ScalarValue
import io.ralraro.core.value.Value
import io.ralraro.test.traverse

sealed interface Matcher {
    val isResolved: Boolean

    fun evaluate(context: MatcherContext): MatchState {
        return asList(context).matchAll(context) { matcher, matcherContext -> matcher.match(matcherContext) }
    }

    fun match(context: MatcherContext): MatchState

    fun asList(context: MatcherContext): List<Matcher>

    /**
     * Folds from Success and combines each result into the running state; each matcher sees the
     * context of the state so far, so list order matters. An empty list is Success.
     */
    fun <T : Matcher> List<T>.matchAll(context: MatcherContext, operation: (T, MatcherContext) -> MatchState): MatchState {
        if (this.isEmpty()) return MatchState.Success(context)
        return fold<T, MatchState>(MatchState.Success(context)) { state, matcher -> state.combine(operation(matcher, state.context)) }
    }

    /**
     * Uses the same fold as matchAll, but starts from Exhausted and merges results through
     * withFallback; an empty list returns Success instead of Exhausted.
     */
    fun <T : Matcher> List<T>.matchAny(context: MatcherContext, operation: (T, MatcherContext) -> MatchState): MatchState {
        if (this.isEmpty()) return MatchState.Success(context)
        return fold<T, MatchState>(MatchState.Exhausted(context)) { state, matcher -> state.withFallback(operation(matcher, state.context)) }
    }

    fun resolvePattern(pattern: Pattern, resolver: Resolver): Pattern

    companion object {
        private val matchers: MatcherRegistry by lazy {
            MatcherRegistry.fromFactories(
                listOf(
                    EqualOperator(),
                    NotEqualsOperator(),
                    RegexMatcherParser(),
                    RepetitionMatcherFactory(),
                    PatternMatcherParser(),
                    CompositeMatcherFactory()
                )
            )
        }

        fun matcherFrom(path: BreadCrumb, value: Value, context: MatcherContext): ReturnValue<out Matcher>? {
            return matchers.findMatcher(path, value, context)
        }

        fun matchersFrom(path: BreadCrumb, values: Map<String, Value>, context: MatcherContext): ReturnValue<List<Matcher>> {
            return matchers.findMatchers(path, values, context)
        }

        fun resolveScalarPattern(value: ScalarValue, pattern: Pattern, resolver: Resolver): Pattern {
            val context = MatcherContext(resolver = resolver)
            // Uses the root path; a null lookup or a result that is not HasValue leaves the given
            // pattern unchanged.
            val result = matcherFrom(path = BreadCrumb.from(), value = value, context = context) ?: return pattern
            return (result as? HasValue)?.value?.resolvePattern(pattern, resolver) ?: pattern
        }

        fun collectMatchers(value: Value, resolver: Resolver, path: String = ""): ReturnValue<List<Matcher>> {
            val context = MatcherContext(resolver = resolver)
            // A leaf adds an entry keyed by its path when a matcher is found, and an object adds
            // nothing; listFold then merges the results for each path into one ReturnValue of
            // matchers.
            return value.traverse(
                path = path,
                processSimple = { entryValue, entryPath -> matchEntry(context, entryValue, entryPath) },
                processObject = { entryValue, entryPath -> emptyEntry(entryValue, entryPath) }
            ).values.toList().listFold()
        }

        private fun matchEntry(context: MatcherContext, value: Value, path: String): Map<String, ReturnValue<out Matcher>> {
            return matcherFrom(path = BreadCrumb(path), value = value, context = context)?.let {
                mapOf(path to it)
            }.orEmpty()
        }

        private fun emptyEntry(value: Value, path: String): Map<String, ReturnValue<Matcher>> {
            return emptyMap()
        }
    }
}
