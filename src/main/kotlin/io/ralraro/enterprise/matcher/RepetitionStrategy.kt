/*
 * Names the two ways a repeated entry is checked, each bound to a text key used in matcher maps.
 * Both strategies first resolve the list at `path` via `resolveList` and pass any failure through.
 * `matches` then compares a count against the required number. `matchEntries` stores a shared run
 * value under the path and validates against it, with `ANY` using a "*" wildcard and `EACH` the
 * given value.
 */
package io.ralraro.enterprise.matcher

import io.ralraro.core.pattern.HasException
import io.ralraro.core.pattern.HasFailure
import io.ralraro.core.pattern.HasValue
import io.ralraro.core.pattern.ReturnFailure
import io.ralraro.core.pattern.ReturnValue
import io.ralraro.core.value.StringValue
import io.ralraro.core.value.Value

enum class RepetitionStrategy(val key: String) : RepetitionBehavior {
    ANY("any") {
        private val wildcard = StringValue("*")

        // Only the list length counts and `value` is ignored. A list of 2 with `count` 3 gives
        // false, and a `count` of 0 or less always gives true on a resolved list.
        override fun matches(path: String, value: Value, context: MatcherContext, count: Int): ReturnValue<Boolean> {
            return when (val list = resolveList(path, context)) {
                is HasFailure, is HasException -> (list as ReturnFailure).cast()
                is HasValue -> {
                    HasValue(list.value.list.size >= count)
                }
            }
        }

        // The wildcard, not the given value, is stored and validated, so any entry content is
        // accepted.
        override fun matchEntries(path: String, value: Value, context: MatcherContext): ReturnValue<MatcherContext> {
            val compareContext = context.withRunSharedValue(path, wildcard)
            return validate(path, wildcard, compareContext)
        }
    },
    EACH("each") {
        override fun matches(path: String, value: Value, context: MatcherContext, count: Int): ReturnValue<Boolean> {
            return when (val list = resolveList(path, context)) {
                is HasFailure, is HasException -> (list as ReturnFailure).cast()
                is HasValue -> {
                    // Counts entries equal to `value`. For example, `[a, b, a]` with value `a` and
                    // `count` 2 gives 2 >= 2, so true.
                    val succeed = list.value.list.filter { it == value }
                    HasValue(succeed.size >= count)
                }
            }
        }

        override fun matchEntries(path: String, value: Value, context: MatcherContext): ReturnValue<MatcherContext> {
            // Unlike `ANY`, the actual value is stored and validated, so entries are held to it.
            val compareContext = context.withRunSharedValue(path, value)
            return validate(path, value, compareContext)
        }
    };

    companion object {
        /**
         * Matching ignores case, so "EACH" gives `EACH`. An unknown name such as "some" gives a
         * `HasFailure`.
         */
        fun parse(value: String): ReturnValue<RepetitionStrategy> {
            return entries.firstOrNull {
                it.key.equals(value, ignoreCase = true)
            }?.let {
                HasValue(it)
            } ?: HasFailure("Invalid RepetitionStrategy '$value' must be one of any, each")
        }
    }
}
