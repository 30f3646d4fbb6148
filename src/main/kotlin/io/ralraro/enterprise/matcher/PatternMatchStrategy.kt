/*
 * Chooses between full and partial matching. parse maps a keyword to an entry, ignoring case, and
 * applyTo returns a resolver whose key check follows that choice.
 */
package io.ralraro.enterprise.matcher

import io.ralraro.core.Resolver
import io.ralraro.core.defaultKeyCheck
import io.ralraro.core.pattern.HasFailure
import io.ralraro.core.pattern.HasValue
import io.ralraro.core.pattern.ReturnValue

enum class PatternMatchStrategy(val keyword: String) {
    FULL("full"),
    PARTIAL("partial");

    // Partial matching relaxes the key check, full matching goes back to the default key check.
    fun applyTo(resolver: Resolver): Resolver =
        if (this == PARTIAL) resolver.partializeKeyCheck() else resolver.copy(findKeyErrorCheck = defaultKeyCheck)

    companion object {
        // An unknown keyword gives a failure instead of throwing. For example, 'Partial' and
        // 'PARTIAL' both give PARTIAL, while 'loose' gives HasFailure.
        fun parse(keyword: String): ReturnValue<PatternMatchStrategy> =
            entries
                .firstOrNull { token -> token.keyword.equals(keyword, ignoreCase = true) }
                ?.let { strategy -> HasValue(strategy) }
                ?: HasFailure("Invalid PatternMatchStrategy '$keyword' must be one of full, partial")
    }
}
