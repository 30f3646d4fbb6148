/*
 * Checks a value found at a breadcrumb path against a repetition count through a
 * RepetitionStrategy. Without a count, match succeeds at once and isResolved is false. With a
 * count, the context is capped at that count and the path is resolved. The strategy then checks
 * the value before building the result state. Pattern resolution returns the pattern unchanged.
 */
package io.ralraro.enterprise.matcher

import io.ralraro.core.BreadCrumb
import io.ralraro.core.Resolver
import io.ralraro.core.pattern.HasException
import io.ralraro.core.pattern.HasFailure
import io.ralraro.core.pattern.HasValue
import io.ralraro.core.pattern.Pattern
import io.ralraro.core.pattern.ReturnFailure

data class RepetitionMatcher(
    val path: BreadCrumb = BreadCrumb.from(),
    val times: Int = -1,
    val strategy: RepetitionStrategy = RepetitionStrategy.ANY
) : Matcher {
    // -1 means no repetition count was given
    private val hasTimes = times != -1

    override fun match(
        context: MatcherContext
    ): MatchState {
        if (!hasTimes)
            return MatchState.Success(context)

        // matchValue below gets the uncapped context, while the path lookup, matchResult and every
        // returned state use this capped one.
        val countedContext = context.withMaxTimes(times)
        val jsonValueReturn = countedContext.resolveMatch(path)
        return when (jsonValueReturn) {
            is HasValue -> {
                val value = jsonValueReturn.value.getOrNull()
                // A path that resolves but yields no value is a mismatch, not a success.
                if (value == null)
                    MatchState.newMisMatch("Couldn't find value at path $path", path, countedContext)
                else {
                    // When the strategy accepts the value, the state comes from matchResult with
                    // match.value attached; a failure or exception is cast and passed through.
                    when (val match = strategy.matchValue(path, value, context, times)) {
                        is HasValue -> {
                            MatchState.fromReturnValue(
                                strategy.matchResult(path, value, countedContext),
                                countedContext,
                                match.value
                            )
                        }

                        is HasFailure, is HasException -> MatchState.fromReturnValue((match as ReturnFailure).cast(), countedContext)
                    }
                }
            }

            is HasFailure, is HasException -> {
                MatchState.newMisMatch("Couldn't extract path $path", path, countedContext)
            }
        }
    }

    override fun resolvePattern(
        pattern: Pattern,
        resolver: Resolver
    ): Pattern {
        return pattern
    }

    override fun asList(context: MatcherContext): List<Matcher> {
        return listOf(this)
    }

    override val isResolved: Boolean
        get() = hasTimes
}
