// Stand-in for the maker's core library: the hook through which a plug-in matches response bodies.
package io.ralraro.core.matchers

import io.ralraro.core.Resolver
import io.ralraro.core.Result
import io.ralraro.core.value.Value

interface MatcherEngine {
    fun matchResponseValue(expectedValue: Value, actualValue: Value, resolver: Resolver): Result

    companion object {
        /** Set by the plug-in that provides one; null while none is installed. */
        @Volatile
        var engine: MatcherEngine? = null
    }
}
