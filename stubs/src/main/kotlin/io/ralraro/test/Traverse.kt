// Stand-in for the maker's test library: walks a value, handing each scalar and object with its dotted path.
package io.ralraro.test

import io.ralraro.core.value.JSONArrayValue
import io.ralraro.core.value.JSONObjectValue
import io.ralraro.core.value.Value

private fun join(path: String, segment: String) = if (path.isEmpty()) segment else "$path.$segment"

fun <T> Value.traverse(
    path: String = "",
    processSimple: (Value, String) -> Map<String, T>,
    processObject: (Value, String) -> Map<String, T>
): Map<String, T> = when (this) {
    is JSONObjectValue -> processObject(this, path) +
        jsonObject.flatMap { (key, value) -> value.traverse(join(path, key), processSimple, processObject).toList() }
    is JSONArrayValue -> processObject(this, path) +
        list.withIndex().flatMap { (index, value) -> value.traverse(join(path, "$index"), processSimple, processObject).toList() }
    else -> processSimple(this, path)
}
