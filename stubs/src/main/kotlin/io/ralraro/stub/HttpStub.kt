// Stand-in for the maker's stub-server library: an example served by a mock and the matcher that decides whether it answers.
package io.ralraro.stub

import io.ralraro.core.HttpRequest
import io.ralraro.core.HttpResponse
import io.ralraro.core.Resolver
import io.ralraro.core.Result
import io.ralraro.core.Scenario

data class HttpStubData(
    val requestType: HttpRequest,
    val response: HttpResponse,
    val resolver: Resolver = Resolver(),
    val scenario: Scenario = Scenario()
)

interface HttpStubMatcher {
    /** Success when this stub may answer the request; a Failure says why not. */
    fun matches(request: HttpRequest): Result
}

interface HttpStubMatcherFactory {
    fun create(httpStubData: HttpStubData): HttpStubMatcher

    companion object {
        /** Set by the plug-in that provides one; null while none is installed. */
        @Volatile
        var factory: HttpStubMatcherFactory? = null
    }
}
