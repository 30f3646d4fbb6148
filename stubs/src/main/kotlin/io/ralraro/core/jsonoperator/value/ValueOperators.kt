// Stand-in for the maker's core library: path operators over a value and over a JSON object.
package io.ralraro.core.jsonoperator.value

import io.ralraro.core.jsonoperator.JsonPointerOperator
import io.ralraro.core.jsonoperator.Optional
import io.ralraro.core.jsonoperator.RootMutableJsonOperator
import io.ralraro.core.jsonoperator.insertAt
import io.ralraro.core.jsonoperator.insertReturning
import io.ralraro.core.jsonoperator.segmentsOf
import io.ralraro.core.jsonoperator.valueAt
import io.ralraro.core.pattern.HasValue
import io.ralraro.core.pattern.ReturnValue
import io.ralraro.core.value.JSONObjectValue
import io.ralraro.core.value.Value

class ValueOperator(val value: Value) : JsonPointerOperator<Value, ValueOperator> {
    override fun finalize() = HasValue(value)

    override fun get(path: String): ReturnValue<Optional<RootMutableJsonOperator>> =
        valueAt(value, segmentsOf(path)).ifValue { found -> if (found is Optional.Some) Optional.Some(ValueOperator(found.value)) else Optional.None }

    override fun insert(path: String, value: Value): ReturnValue<ValueOperator> = insertReturning(this.value, path, value, ::ValueOperator)

    companion object {
        fun from(value: Value): JsonPointerOperator<*, *> = ValueOperator(value)
    }
}

class ObjectValueOperator(val jsonObject: JSONObjectValue = JSONObjectValue()) : JsonPointerOperator<JSONObjectValue, ObjectValueOperator> {
    override fun finalize() = HasValue<Value>(jsonObject)

    override fun get(path: String) = ValueOperator(jsonObject).get(path)

    override fun insert(path: String, value: Value): ReturnValue<ObjectValueOperator> =
        insertReturning(jsonObject, path, value) { ObjectValueOperator(it as JSONObjectValue) }

    /** Inserts without a failure to handle; a path that cannot take the value throws. */
    fun rawInsert(path: String, value: Value) = ObjectValueOperator(insertAt(jsonObject, segmentsOf(path), value) as JSONObjectValue)
}
