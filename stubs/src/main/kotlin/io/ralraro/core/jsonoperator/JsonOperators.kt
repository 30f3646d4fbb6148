// Stand-in for the maker's core library: reading and inserting values at dotted paths.
package io.ralraro.core.jsonoperator

import io.ralraro.core.HttpRequest
import io.ralraro.core.Scenario
import io.ralraro.core.jsonoperator.value.ValueOperator
import io.ralraro.core.pattern.HasException
import io.ralraro.core.pattern.HasFailure
import io.ralraro.core.pattern.HasValue
import io.ralraro.core.pattern.ReturnValue
import io.ralraro.core.value.JSONArrayValue
import io.ralraro.core.value.JSONObjectValue
import io.ralraro.core.value.StringValue
import io.ralraro.core.value.Value

sealed class Optional<out T> {
    data class Some<out T>(val value: T) : Optional<T>()
    object None : Optional<Nothing>()

    fun getOrNull(): T? = (this as? Some)?.value
}

fun <T> Optional<T>.getOrElse(default: () -> T): T = if (this is Optional.Some) value else default()

interface RootMutableJsonOperator {
    fun finalize(): HasValue<Value>

    companion object {
        fun finalizeValue(operator: ReturnValue<Optional<RootMutableJsonOperator>>): ReturnValue<Optional<Value>> =
            operator.ifValue { found -> if (found is Optional.Some) Optional.Some(found.value.finalize().value) else Optional.None }
    }
}

interface JsonPointerOperator<T : Value, O : JsonPointerOperator<T, O>> : RootMutableJsonOperator {
    /** A missing key or index gives None; a path through a scalar fails. */
    fun get(path: String): ReturnValue<Optional<RootMutableJsonOperator>>

    fun insert(path: String, value: Value): ReturnValue<O>
}

object RequestResponseOperator {
    /** Reads "request.method", "request.path", "request.headers", "request.query" and "request.body". */
    fun from(request: HttpRequest, scenario: Scenario): JsonPointerOperator<*, *> =
        ValueOperator.from(JSONObjectValue(mapOf("request" to request.toJSON(), "scenario" to StringValue(scenario.name))))
}

internal fun segmentsOf(path: String) = if (path.isEmpty()) emptyList() else path.split(".")

internal fun valueAt(root: Value, segments: List<String>): ReturnValue<Optional<Value>> {
    var current: Value = root
    for ((index, segment) in segments.withIndex()) {
        current = when (current) {
            is JSONObjectValue -> current.jsonObject[segment]
            is JSONArrayValue -> segment.toIntOrNull()?.let { i -> current.list.getOrNull(if (i < 0) current.list.size + i else i) }
            else -> return HasFailure("Cannot read ${segments.drop(index).joinToString(".")} inside ${current.displayableValue()}")
        } ?: return HasValue(Optional.None)
    }
    return HasValue(Optional.Some(current))
}

/**
 * Sets the value at the path, creating objects (or an array where the next segment is a number).
 * A negative last index inserts into the array counted from its end, -1 after the last entry.
 */
internal fun insertAt(root: Value?, segments: List<String>, value: Value): Value {
    if (segments.isEmpty()) return value
    val segment = segments.first()
    val rest = segments.drop(1)
    val container = root ?: if (segment.toIntOrNull() != null) JSONArrayValue() else JSONObjectValue()
    return when (container) {
        is JSONObjectValue -> JSONObjectValue(container.jsonObject + (segment to insertAt(container.jsonObject[segment], rest, value)))
        is JSONArrayValue -> {
            val index = segment.toIntOrNull() ?: throw IllegalArgumentException("$segment is not an array index")
            val list = container.list.toMutableList()
            when {
                index < 0 && rest.isEmpty() -> list.add((list.size + 1 + index).coerceIn(0, list.size), value)
                index < 0 -> list[list.size + index] = insertAt(list[list.size + index], rest, value)
                index < list.size -> list[index] = insertAt(list[index], rest, value)
                else -> list.add(insertAt(null, rest, value))
            }
            JSONArrayValue(list)
        }
        else -> throw IllegalArgumentException("Cannot insert $segment inside ${container.displayableValue()}")
    }
}

internal fun <O> insertReturning(root: Value, path: String, value: Value, wrap: (Value) -> O): ReturnValue<O> =
    try {
        HasValue(wrap(insertAt(root, segmentsOf(path), value)))
    } catch (e: IllegalArgumentException) {
        HasException(e)
    }
