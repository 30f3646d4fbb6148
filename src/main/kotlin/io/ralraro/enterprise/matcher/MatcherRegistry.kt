/*
 * Chooses which MatcherFactory builds a matcher for a value. Keyed factories sit in a map and are
 * called explicitly with a string like $name(argument); unkeyed ones form an ordered fallback list
 * tried in turn. findMatchers instead asks every factory whose canMatch accepts the map.
 */
package io.ralraro.enterprise.matcher

import io.ralraro.core.pattern.HasValue
import io.ralraro.core.BreadCrumb
import io.ralraro.core.pattern.ReturnValue
import io.ralraro.core.pattern.listFold
import io.ralraro.core.value.StringValue
import io.ralraro.core.value.Value
import java.util.ServiceLoader
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

data class MatcherRegistry(
    private val keyedFactories: ConcurrentHashMap<String, MatcherFactory> = ConcurrentHashMap(),
    private val fallbackFactories: CopyOnWriteArrayList<MatcherFactory> = CopyOnWriteArrayList()
) {
    fun findMatcher(path: BreadCrumb, value: Value, context: MatcherContext): ReturnValue<out Matcher>? {
        val explicitCall = parseCall(value)
        // An unregistered key does not fail: the whole original value goes on to the fallback
        // factories.
        if (explicitCall != null && keyedFactories.containsKey(explicitCall.first)) {
            return keyedFactories.getValue(explicitCall.first).matchValue(path, explicitCall.second, context)
        }

        // The first fallback yielding a value wins; a failure counts as no match, and null is
        // returned when none matches.
        val matcher = fallbackFactories.firstNotNullOfOrNull { factory ->
            factory.matchValue(path, value, context).withDefault(null) { it }
        }
        return matcher?.let(::HasValue)
    }

    fun findMatchers(path: BreadCrumb, values: Map<String, Value>, context: MatcherContext): ReturnValue<List<Matcher>> {
        // Keyed factories come before fallbacks; listFold gathers the results into one
        // ReturnValue.
        val factories = (keyedFactories.values + fallbackFactories).filter { factory -> factory.canMatch(path, values) }
        return factories.map { factory -> factory.matchValues(path, values, context) }.listFold()
    }

    companion object {
        private const val prefix = "$"
        private val callPattern = Regex("^\\$(\\w+)\\((.*)\\)$")

        fun fromFactories(factories: List<MatcherFactory>): MatcherRegistry {
            val keyedFactories = ConcurrentHashMap<String, MatcherFactory>()
            val fallbackFactories = CopyOnWriteArrayList<MatcherFactory>()
            // ServiceLoader factories precede the given list; a repeated key makes require throw
            // IllegalArgumentException.
            for (factory in ServiceLoader.load(MatcherFactory::class.java) + factories) {
                factory.key?.let { key ->
                    require(!keyedFactories.containsKey(key)) { "Duplicate matcher key: $key" }
                    keyedFactories[key] = factory
                } ?: fallbackFactories.add(factory)
            }
            return MatcherRegistry(keyedFactories, fallbackFactories)
        }

        // Splits a string of the form $name(argument) into the matcher key and its argument.
        fun parseCall(value: Value): Pair<String, StringValue>? {
            if (value !is StringValue) return null
            if (!value.string.startsWith(prefix)) return null

            // The greedy group runs to the final closing parenthesis: "$eq(f(x))" gives "eq" and
            // "f(x)", while "$a-b(x)" gives null.
            val match = callPattern.find(value.string) ?: return null
            return match.groupValues[1] to StringValue(match.groupValues[2])
        }
    }
}
