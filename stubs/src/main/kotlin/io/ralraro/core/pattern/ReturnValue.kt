// Stand-in for the maker's core library: a value, a failure or an exception, passed along.
package io.ralraro.core.pattern

import io.ralraro.core.BreadCrumb
import io.ralraro.core.Result

sealed class ReturnValue<out T> {
    abstract fun <U> realise(hasValue: (T, String) -> U, orFailure: (HasFailure) -> U, orException: (HasException) -> U): U

    fun <U> withDefault(default: U, fn: (T) -> U): U = realise({ v, _ -> fn(v) }, { default }, { default })

    fun <U> ifValue(fn: (T) -> U): ReturnValue<U> = when (this) {
        is HasValue -> HasValue(fn(value), message)
        is HasFailure -> this
        is HasException -> this
    }
}

interface ReturnFailure {
    fun toFailure(): Result.Failure

    @Suppress("UNCHECKED_CAST")
    fun <T> cast(): ReturnValue<T> = this as ReturnValue<T>
}

data class HasValue<out T>(val value: T, val message: String = "") : ReturnValue<T>() {
    override fun <U> realise(hasValue: (T, String) -> U, orFailure: (HasFailure) -> U, orException: (HasException) -> U) = hasValue(value, message)
}

data class HasFailure(val failure: Result.Failure, val message: String = "") : ReturnValue<Nothing>(), ReturnFailure {
    constructor(message: String, in_: String? = null) : this(Result.Failure(message, in_ ?: ""))
    constructor(message: String, in_: BreadCrumb) : this(message, in_.value)

    override fun toFailure() = failure
    fun breadCrumb(crumb: BreadCrumb): HasFailure = copy(failure = failure.breadCrumb(crumb.value))
    override fun <U> realise(hasValue: (Nothing, String) -> U, orFailure: (HasFailure) -> U, orException: (HasException) -> U) = orFailure(this)
}

data class HasException(val t: Throwable, val message: String = "", val path: String = "") : ReturnValue<Nothing>(), ReturnFailure {
    fun toHasFailure() = HasFailure(Result.Failure(listOf(message, t.message ?: t.toString()).filter { it.isNotEmpty() }.joinToString(": "), path))
    fun breadCrumb(crumb: BreadCrumb): HasException = copy(path = listOf(crumb.value, path).filter { it.isNotEmpty() }.joinToString("."))
    override fun toFailure() = toHasFailure().failure
    override fun <U> realise(hasValue: (Nothing, String) -> U, orFailure: (HasFailure) -> U, orException: (HasException) -> U) = orException(this)
}

fun <T> ReturnValue<T>.breadCrumb(crumb: BreadCrumb): ReturnValue<T> = when (this) {
    is HasValue -> this
    is HasFailure -> breadCrumb(crumb)
    is HasException -> breadCrumb(crumb)
}

fun <T> List<ReturnValue<T>>.listFold(): ReturnValue<List<T>> {
    val values = mutableListOf<T>()
    for (item in this) {
        when (item) {
            is HasValue -> values.add(item.value)
            is HasFailure -> return item
            is HasException -> return item
        }
    }
    return HasValue(values)
}

class ContractException(val errorMessage: String = "", val breadCrumb: String = "") : Exception(errorMessage)

fun <T> ReturnValue<T>.unwrapOrContractException(): T = when (this) {
    is HasValue -> value
    is HasFailure -> throw ContractException(failure.reportString())
    is HasException -> throw ContractException(toFailure().reportString())
}
