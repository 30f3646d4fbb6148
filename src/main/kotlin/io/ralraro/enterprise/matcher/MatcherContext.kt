/*
 * Holds the immutable state one matching pass uses: a resolver, a maxTimes bound, an operator over
 * the matched request, one over values shared across requests, and one collecting values for the
 * current run. Each update returns a data class copy, so earlier contexts stay unchanged.
 * exhaustedOperator appends the run's values to the EXHAUSTION_VALUES array, where
 * exhaustionValues reads them back.
 */
package io.ralraro.enterprise.matcher

import io.ralraro.core.BreadCrumb
import io.ralraro.core.HttpRequest
import io.ralraro.core.Resolver
import io.ralraro.core.Scenario
import io.ralraro.core.jsonoperator.JsonPointerOperator
import io.ralraro.core.jsonoperator.Optional
import io.ralraro.core.jsonoperator.getOrElse
import io.ralraro.core.jsonoperator.RequestResponseOperator
import io.ralraro.core.jsonoperator.RootMutableJsonOperator
import io.ralraro.core.jsonoperator.value.ObjectValueOperator
import io.ralraro.core.pattern.HasException
import io.ralraro.core.pattern.HasFailure
import io.ralraro.core.pattern.HasValue
import io.ralraro.core.pattern.ReturnFailure
import io.ralraro.core.pattern.ReturnValue
import io.ralraro.core.value.JSONArrayValue
import io.ralraro.core.value.JSONObjectValue
import io.ralraro.core.value.Value
import kotlin.math.max

data class MatcherContext(
    val resolver: Resolver = Resolver(),
    val maxTimes: Int = -1,
    private val matchOperator: JsonPointerOperator<*, *> = ObjectValueOperator(),
    private val sharedOperator: ObjectValueOperator = ObjectValueOperator(),
    private val runSharedOperator: ObjectValueOperator = ObjectValueOperator()
) {
    /**
     * Keeps the larger bound, so a context never lowers it: from the default -1, withMaxTimes(3)
     * gives 3 and a later withMaxTimes(2) still gives 3.
     */
    fun withMaxTimes(nextMaxTimes: Int): MatcherContext {
        return copy(maxTimes = max(maxTimes, nextMaxTimes))
    }

    fun resolveMatch(key: BreadCrumb): ReturnValue<Optional<Value>> {
        return RootMutableJsonOperator.finalizeValue(matchOperator.get(key.value))
    }

    fun resolveShared(key: String): ReturnValue<Optional<Value>> {
        return RootMutableJsonOperator.finalizeValue(sharedOperator.get(key))
    }

    /**
     * A missing value and a value of another type both give default, while a failure from
     * resolveShared is passed on, re-typed by cast.
     */
    fun getArrayOrDefault(key: String, default: JSONArrayValue = JSONArrayValue()): ReturnValue<JSONArrayValue> {
        return when (val resolved = resolveShared(key)) {
            is HasValue -> HasValue(resolved.value.getOrElse { default } as? JSONArrayValue ?: default)
            is HasFailure, is HasException -> (resolved as ReturnFailure).cast()
        }
    }

    /**
     * The breadcrumb gets a "-2" segment, an index counted from the end of the array stored at
     * the key, so the value is inserted into that array and getArrayOrDefault(key) reads it back.
     */
    fun appendValue(key: BreadCrumb, value: Value): ReturnValue<MatcherContext> {
        return sharedOperator.insert((key + "-2").value, value).ifValue { operator ->
            copy(sharedOperator = operator)
        }
    }

    /**
     * Writes only to the run-shared operator; the values reach the shared operator only when
     * exhaustedOperator appends them.
     */
    fun withRunSharedValue(key: String, value: Value): MatcherContext {
        return copy(runSharedOperator = runSharedOperator.rawInsert(key, value))
    }

    fun runSharedJson(): JSONObjectValue {
        return runSharedOperator.finalize().value as JSONObjectValue
    }

    fun exhaustionValues(): JSONArrayValue {
        // Any failure reading the key gives a new JSONArrayValue instead.
        return getArrayOrDefault(exhaustionValuesKey.value).withDefault(JSONArrayValue()) { it }
    }

    fun exhaustedOperator(): ObjectValueOperator {
        // The copy from appendValue is used only for its shared operator; this context keeps its
        // own.
        val appended: ReturnValue<MatcherContext> =
            appendValue(exhaustionValuesKey, runSharedJson())
        // On failure the current shared operator is returned, so the run's values are not
        // recorded.
        return when (appended) {
            is HasValue -> appended.value.sharedOperator
            is HasFailure, is HasException -> sharedOperator
        }
    }

    companion object {
        private val exhaustionValuesKey: BreadCrumb = BreadCrumb("EXHAUSTION_VALUES")

        /**
         * The resolver, maxTimes of -1 and the run-shared operator take their defaults.
         */
        fun create(request: HttpRequest, sharedOperator: ObjectValueOperator, scenario: Scenario): MatcherContext {
            val requestOperator = RequestResponseOperator.from(request, scenario)
            return MatcherContext(
                matchOperator = requestOperator,
                sharedOperator = sharedOperator
            )
        }
    }
}
