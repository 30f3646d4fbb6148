// Stand-in for the maker's core library (io.ralraro.core.value): the JSON value model.
package io.ralraro.core.value

sealed interface Value {
    fun toStringLiteral(): String
    fun displayableValue(): String = toStringLiteral()
    fun toNative(): Any?
}

sealed interface ScalarValue : Value

data class StringValue(val string: String = "") : ScalarValue {
    val nativeValue: String get() = string
    override fun toStringLiteral() = string
    override fun displayableValue() = "\"$string\""
    override fun toNative() = string
}

data class NumberValue(val number: Number) : ScalarValue {
    val nativeValue: Number get() = number
    override fun toStringLiteral() = number.toString()
    override fun toNative() = number
    override fun equals(other: Any?) = other is NumberValue && other.number.toDouble() == number.toDouble()
    override fun hashCode() = number.toDouble().hashCode()
}

data class BooleanValue(val booleanValue: Boolean) : ScalarValue {
    override fun toStringLiteral() = booleanValue.toString()
    override fun toNative() = booleanValue
}

object NullValue : ScalarValue {
    override fun toStringLiteral() = "null"
    override fun toNative() = null
}

data class JSONObjectValue(val jsonObject: Map<String, Value> = emptyMap()) : Value {
    override fun toStringLiteral(): String = jsonMapper.writeValueAsString(toNative())
    override fun toNative() = jsonObject.mapValues { it.value.toNative() }
}

data class JSONArrayValue(val list: List<Value> = emptyList()) : Value {
    override fun toStringLiteral(): String = jsonMapper.writeValueAsString(toNative())
    override fun toNative() = list.map { it.toNative() }
}

internal val jsonMapper = com.fasterxml.jackson.databind.ObjectMapper()

/** Turns what Jackson reads (maps, lists, scalars) into values. */
fun valueOf(native: Any?): Value = when (native) {
    null -> NullValue
    is Value -> native
    is String -> StringValue(native)
    is Boolean -> BooleanValue(native)
    is Number -> NumberValue(native)
    is Map<*, *> -> JSONObjectValue(native.entries.associate { (k, v) -> k.toString() to valueOf(v) })
    is List<*> -> JSONArrayValue(native.map { valueOf(it) })
    else -> StringValue(native.toString())
}
