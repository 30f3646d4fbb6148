/*
 * Models the outcome of a matcher step as one of three states, success, mismatch with a failure,
 * or exhausted, each carrying a MatcherContext. combine merges two states by rules that each state
 * type defines, and withFallback lets a Success argument win outright. The Factory turns a
 * ReturnValue into a state, and toReturnValue turns a state back, reporting exhaustion as a
 * failure. resolveExhaustion turns Exhausted into Success until the shared run JSON has been
 * recorded maxTimes times.
 */
package io.ralraro.enterprise.matcher

import io.ralraro.core.BreadCrumb
import io.ralraro.core.Result
import io.ralraro.core.pattern.HasException
import io.ralraro.core.pattern.HasFailure
import io.ralraro.core.pattern.HasValue
import io.ralraro.core.pattern.ReturnValue
import io.ralraro.core.value.JSONObjectValue

sealed interface MatchState {
    val context: MatcherContext

    fun combine(other: MatchState): MatchState

    fun withFallback(other: MatchState): MatchState {
        if (other is Success)
            return other

        return this.combine(other)
    }

    fun toReturnValue(): ReturnValue<MatcherContext> {
        return when (this) {
            is Success -> HasValue(context)
            is MisMatch -> HasFailure(failure)
            is Exhausted -> HasFailure(Result.Failure("Matcher has been exhausted"))
        }
    }

    fun resolveExhaustion(): MatchState {
        if (this !is Exhausted)
            return this

        // Counts the exhaustion values that are JSON objects equal to the current shared run JSON;
        // with maxTimes 2 and one earlier record, occurred is 1, so the result is Success.
        val occurred = context.exhaustionValues().list.count { value ->
            value is JSONObjectValue && value.jsonObject == context.runSharedJson().jsonObject
        }

        return when {
            occurred >= context.maxTimes -> this
            else -> Success(this.context)
        }
    }

    data class Success(override val context: MatcherContext) : MatchState {
        /**
         * Always yields a state equal to the other one, so the right-hand side decides.
         */
        override fun combine(other: MatchState): MatchState {
            return when {
                other is Success -> Success(other.context)
                else -> other
            }
        }
    }

    data class MisMatch(val failure: Result.Failure, override val context: MatcherContext) : MatchState {
        /**
         * Stays a mismatch but takes the other state's context; two mismatches merge their
         * failures with this failure first.
         */
        override fun combine(other: MatchState): MatchState {
            if (other !is MisMatch)
                return this.copy(context = other.context)

            return this.copy(failure = Result.fromResults(listOf(failure, other.failure)) as Result.Failure, context = other.context)
        }
    }

    data class Exhausted(override val context: MatcherContext) : MatchState {
        /**
         * Yields only to a MisMatch, so combining with a Success still gives Exhausted, holding
         * the other context.
         */
        override fun combine(other: MatchState): MatchState {
            return when {
                other is MisMatch -> other
                else -> Exhausted(other.context)
            }
        }
    }

    companion object Factory {
        fun newMisMatch(message: String, path: BreadCrumb, context: MatcherContext) =
            MisMatch(Result.Failure(message, breadCrumb = path.value), context = context)

        /**
         * The hasValue lambda's context parameter shadows the argument, so a success takes the
         * context from the value, while failures and exceptions become MisMatch with the passed
         * context.
         */
        fun fromReturnValue(value: ReturnValue<MatcherContext>, context: MatcherContext, exhausted: Boolean = false): MatchState {
            return value.realise(
                hasValue = { context, message -> fromFlag(exhausted, context, message) },
                orFailure = { fromFailure(context, it) },
                orException = { fromException(context, it) }
            )
        }

        private fun fromFlag(exhausted: Boolean, context: MatcherContext, message: String): MatchState {
            return when {
                exhausted -> Exhausted(context)
                else -> Success(context)
            }
        }

        private fun fromFailure(context: MatcherContext, failure: HasFailure): MatchState {
            return MisMatch(failure.toFailure(), context = context)
        }

        private fun fromException(context: MatcherContext, exception: HasException): MatchState {
            return MisMatch(exception.toHasFailure().toFailure(), context = context)
        }
    }
}
