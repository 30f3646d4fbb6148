/*
 * Builds PatternMatchers from matcher values. A plain string that names a pattern becomes a FULL
 * matcher. A map carrying dataType, and optionally partial, goes through matchValues, which checks
 * that both are strings, resolves the pattern and parses the strategy. Failures from pattern and
 * strategy resolution are tagged with the matcher's breadcrumb.
 */
package io.ralraro.enterprise.matcher

import io.ralraro.core.BreadCrumb
import io.ralraro.core.Resolver
import io.ralraro.core.pattern.HasException
import io.ralraro.core.pattern.HasFailure
import io.ralraro.core.pattern.HasValue
import io.ralraro.core.pattern.Pattern
import io.ralraro.core.pattern.ReturnValue
import io.ralraro.core.pattern.withPatternDelimiters
import io.ralraro.core.value.StringValue
import io.ralraro.core.value.Value

/**
 * Map key that names the pattern to use. canMatch checks only whether this key is present.
 */
private const val DATA_TYPE_KEY = "dataType"
private const val PARTIAL_KEY = "partial"

class PatternMatcherParser : MatcherFactory {
    override fun matchValue(
        name: BreadCrumb,
        value: Value,
        context: MatcherContext,
    ): ReturnValue<PatternMatcher> {
        return when(value) {
            is StringValue ->  {
                val map = parseMatcherMap(value)

                when {
                    // If the string gives no map, an empty map, or a map without dataType, the
                    // whole string is used as the pattern name with the default FULL strategy.
                    map.isNullOrEmpty() || !canMatch(name, map) -> {
                        when(val pattern = resolvePattern(value.nativeValue, context.resolver)) {
                            is HasValue -> HasValue(PatternMatcher(name, pattern.value))
                            is HasFailure -> pattern.breadCrumb(name).cast()
                            is HasException -> pattern.breadCrumb(name).cast()
                        }
                    }
                    else -> matchValues(name, map, context)
                }
            }
            else -> HasFailure("Invalid 'dataType', expected String got ${value.displayableValue()}",  in_ = name)
        }
    }

    override fun canMatch(name: BreadCrumb, map: Map<String, Value>): Boolean {
        return map.containsKey(DATA_TYPE_KEY)
    }

    override fun matchValues(
        name: BreadCrumb,
        map: Map<String, Value>,
        context: MatcherContext,
    ): ReturnValue<PatternMatcher> {
        return when {
            // matchValues checks this again because, as a public override, it can be called
            // directly with any map.
            !canMatch(name, map) -> HasFailure("Missing or invalid property '$DATA_TYPE_KEY'", in_ = name)
            else -> {
                val dataTypeValue = map.getValue(DATA_TYPE_KEY)

                if(dataTypeValue !is StringValue) {
                    return HasFailure("Expected property '$DATA_TYPE_KEY' to be string")
                }

                // A missing partial key defaults to 'full', so {dataType: 'x'} gives a FULL
                // matcher. The value must be a strategy keyword, for example partial: 'partial'.
                val partialValue = map[PARTIAL_KEY] ?: StringValue("full")

                if(partialValue !is StringValue) {
                    return HasFailure("Expected property '$PARTIAL_KEY' to be string")
                }

                // The pattern is resolved before the strategy is parsed. So when both are invalid,
                // the dataType error is the one reported.
                when(val pattern = resolvePattern(dataTypeValue.nativeValue, context.resolver)) {
                    is HasValue -> {
                        when(val strategy = PatternMatchStrategy.parse(partialValue.nativeValue)) {
                            is HasValue -> HasValue(PatternMatcher(name, pattern.value, strategy.value))
                            is HasFailure -> strategy.breadCrumb(name).cast()
                            is HasException -> strategy.breadCrumb(name).cast()
                        }
                    }
                    is HasFailure -> pattern.breadCrumb(name).cast()
                    is HasException -> pattern.breadCrumb(name).cast()
                }
            }
        }
    }

    /**
     * Wraps the name in pattern delimiters before lookup. Any Throwable from getPattern becomes
     * HasException and does not propagate.
     */
    private fun resolvePattern(key: String, resolver: Resolver): ReturnValue<Pattern> {
        return try {
            HasValue(resolver.getPattern(key.withPatternDelimiters()))
        } catch (e: Throwable) {
            HasException(e)
        }
    }

    override val key: String = "pattern"
}
