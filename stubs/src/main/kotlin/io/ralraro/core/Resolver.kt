// Stand-in for the maker's core library: named patterns and the key check used on objects.
package io.ralraro.core

import io.ralraro.core.pattern.BooleanPattern
import io.ralraro.core.pattern.ContractException
import io.ralraro.core.pattern.NullPattern
import io.ralraro.core.pattern.NumberPattern
import io.ralraro.core.pattern.Pattern
import io.ralraro.core.pattern.StringPattern

/** Whether an object may leave out keys its pattern names; unknown keys are refused either way. */
data class KeyCheck(val missingKeysAllowed: Boolean = false)

val defaultKeyCheck = KeyCheck()

data class Resolver(
    val findKeyErrorCheck: KeyCheck = defaultKeyCheck,
    val newPatterns: Map<String, Pattern> = emptyMap()
) {
    fun getPattern(name: String): Pattern = when (name) {
        "(string)" -> StringPattern()
        "(number)" -> NumberPattern
        "(boolean)" -> BooleanPattern
        "(null)" -> NullPattern
        else -> newPatterns[name] ?: throw ContractException("Pattern $name is not known")
    }

    fun partializeKeyCheck(): Resolver = copy(findKeyErrorCheck = KeyCheck(missingKeysAllowed = true))
}
