/*
 * Matches an actual response value against an expected value that contains matchers. All matchers
 * collected from the expected value are wrapped in a root CompositeMatcher and evaluated against
 * the actual value, and the final MatchState is mapped to a Result.
 */
package io.ralraro.enterprise.matcher

import io.ralraro.core.BreadCrumb
import io.ralraro.core.Resolver
import io.ralraro.core.Result
import io.ralraro.core.jsonoperator.value.ValueOperator
import io.ralraro.core.matchers.MatcherEngine
import io.ralraro.core.pattern.Pattern
import io.ralraro.core.pattern.unwrapOrContractException
import io.ralraro.core.value.ScalarValue
import io.ralraro.core.value.Value

class ResponseMatcher : MatcherEngine {
    override fun matchResponseValue(expectedValue: Value, actualValue: Value, resolver: Resolver): Result {
        val matchers = Matcher.collectMatchers(expectedValue, resolver).unwrapOrContractException()
        // With no matchers, the success carries a marker variable that isNoMatchersPresent
        // detects, so callers can tell this case apart from a real match.
        if (matchers.isEmpty()) return Result.Success(variables = mapOf(NO_MATCHERS_PRESENT_KEY to "true"))
        val state = CompositeMatcher(matchers = matchers, path = BreadCrumb.from())
            .evaluate(MatcherContext(resolver = resolver, matchOperator = ValueOperator.from(actualValue)))
        return when (state) {
            is MatchState.Success -> Result.Success()
            is MatchState.MisMatch -> state.failure
            is MatchState.Exhausted -> throw NotImplementedError("Exhausted matching is not supported yet.")
        }
    }

    fun patternFrom(value: ScalarValue, originalPattern: Pattern, resolver: Resolver): Pattern {
        return Matcher.resolveScalarPattern(value, originalPattern, resolver)
    }
    companion object {
        private const val NO_MATCHERS_PRESENT_KEY = "isNoMatchersPresent"
        /**
         * Only a Success whose variables hold the marker set to "true" counts; failures and other
         * successes return false.
         */
        fun isNoMatchersPresent(result: Result): Boolean = (result as? Result.Success)?.variables?.get(NO_MATCHERS_PRESENT_KEY) == "true"
    }
}
