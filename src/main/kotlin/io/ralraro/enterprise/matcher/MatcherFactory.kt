/*
 * Builds a Matcher from one value or a map of values at a path; the registry calls matchValues
 * only after canMatch, and treats a null key as fallback.
 */
package io.ralraro.enterprise.matcher

import io.ralraro.core.BreadCrumb
import io.ralraro.core.pattern.ReturnValue
import io.ralraro.core.value.Value

interface MatcherFactory {
    fun matchValue(path: BreadCrumb, value: Value, context: MatcherContext): ReturnValue<out Matcher>

    fun canMatch(path: BreadCrumb, values: Map<String, Value>): Boolean

    fun matchValues(path: BreadCrumb, values: Map<String, Value>, context: MatcherContext): ReturnValue<out Matcher>

    val key: String?
}
