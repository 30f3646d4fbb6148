/*
 * Checks that the value at a path matches a regular expression. match resolves the path and turns
 * the value into its string literal. It then runs a StringPattern built from the regex. A
 * non-match, a missing value or an exception each become a mismatch. resolvePattern instead wraps
 * a given pattern in a regex constraint.
 */
package io.ralraro.enterprise.matcher

import io.ralraro.core.BreadCrumb
import io.ralraro.core.Resolver
import io.ralraro.core.pattern.HasException
import io.ralraro.core.pattern.HasFailure
import io.ralraro.core.pattern.HasValue
import io.ralraro.core.pattern.Pattern
import io.ralraro.core.pattern.RegexConstrainedPattern
import io.ralraro.core.pattern.StringPattern
import io.ralraro.core.value.StringValue

data class RegexMatcher(val path: BreadCrumb, val regex: String) : Matcher {
    override val isResolved: Boolean = false

    override fun asList(context: MatcherContext): List<Matcher> {
        return listOf(this)
    }

    override fun match(context: MatcherContext): MatchState {
        return when(val resolved = context.resolveMatch(path)) {
            is HasValue -> {
                val resolvedValue = resolved.value.getOrNull() ?: return MatchState.newMisMatch("Couldn't find value at path ${path}", path, context)

                // The StringPattern is built inside the try. An invalid regex therefore shows up
                // as a mismatch carrying the exception message, not as a thrown error.
                return try {
                    val pattern = StringPattern(regex = regex)
                    val returnedMatchResult = pattern.matches(StringValue(resolvedValue.toStringLiteral()), context.resolver)

                    // Only success or failure is used here. The pattern's own failure details are
                    // replaced by a message that quotes the regex and the value.
                    if(returnedMatchResult.isSuccess())
                        MatchState.Success(context)
                    else
                        MatchState.newMisMatch("Expected value to match regex pattern '$regex', but got '${resolvedValue.displayableValue()}'", path, context)
                } catch(e: Exception) {
                    MatchState.newMisMatch("Error while performing match using regex pattern '$regex': ${e.message}", path, context)
                }
            }
            is HasFailure,
            is HasException -> MatchState.newMisMatch("Couldn't extract path ${path}", path, context)
        }
    }

    override fun resolvePattern(input: Pattern, resolver: Resolver): Pattern {
        return RegexConstrainedPattern(input, regex, resolver)
    }
}
