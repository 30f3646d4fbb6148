package io.ralraro.enterprise.matcher

import io.ralraro.core.HttpRequest
import io.ralraro.core.Result
import io.ralraro.core.jsonoperator.value.ObjectValueOperator
import io.ralraro.stub.HttpStubData
import io.ralraro.stub.HttpStubMatcher

/**
 * Matches requests against the matcher tokens in a stub's request; what a successful match counted
 * is kept as shared state, so repetition limits hold across requests.
 */
class DefaultStubMatcher(private val httpStubData: HttpStubData) : HttpStubMatcher {
    private val matcher: CompositeMatcher? = buildRequestMatcher(httpStubData.requestType, httpStubData.resolver)
    private var shared = ObjectValueOperator()

    /**
     * Serialises requests so that reading shared and replacing it after a success are not
     * interleaved.
     */
    @Synchronized
    override fun matches(request: HttpRequest): Result {
        val matcher = matcher ?: return Result.Success()
        // create leaves the default Resolver in place, so the stub's resolver is copied in
        // afterwards.
        val context = MatcherContext.create(request, shared, httpStubData.scenario).copy(resolver = httpStubData.resolver)
        // Shared state is replaced only on success, so a mismatch or exhaustion leaves the
        // recorded runs unchanged.
        return when (val state = matcher.evaluate(context).resolveExhaustion()) {
            is MatchState.Success -> Result.Success().also { shared = state.context.exhaustedOperator() }
            is MatchState.MisMatch -> state.failure
            is MatchState.Exhausted -> Result.Failure("Matcher has been exhausted")
        }
    }
}
