package io.ralraro.enterprise.matcher

import io.ralraro.core.BreadCrumb
import io.ralraro.core.pattern.ReturnValue
import io.ralraro.core.value.JSONArrayValue
import io.ralraro.core.value.Value

/**
 * What a repetition strategy does with the list of values seen so far at one path, kept in the
 * shared state of the MatcherContext.
 */
interface RepetitionBehavior {
    /** True once the list already holds count entries that this strategy counts. */
    fun matches(path: String, value: Value, context: MatcherContext, count: Int): ReturnValue<Boolean>

    /** Records the value for this run and appends it to the shared list. */
    fun matchEntries(path: String, value: Value, context: MatcherContext): ReturnValue<MatcherContext>

    /**
     * The BreadCrumb forms pass path.value as the string path, so both forms read and write the
     * same shared list.
     */
    fun matchValue(path: BreadCrumb, value: Value, context: MatcherContext, count: Int): ReturnValue<Boolean> =
        matches(path.value, value, context, count)

    fun matchResult(path: BreadCrumb, value: Value, context: MatcherContext): ReturnValue<MatcherContext> =
        matchEntries(path.value, value, context)

    /**
     * The stored list at path, or whatever getArrayOrDefault gives when none is stored yet.
     */
    fun resolveList(path: String, context: MatcherContext): ReturnValue<JSONArrayValue> =
        context.getArrayOrDefault(path)

    /**
     * The path string is wrapped back into a BreadCrumb before the value is appended.
     */
    fun validate(path: String, value: Value, context: MatcherContext): ReturnValue<MatcherContext> =
        context.appendValue(BreadCrumb(path), value)
}
