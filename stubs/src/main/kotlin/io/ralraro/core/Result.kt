// Stand-in for the maker's core library: the outcome of a match.
package io.ralraro.core

import io.ralraro.core.pattern.HasFailure
import io.ralraro.core.pattern.HasValue
import io.ralraro.core.pattern.ReturnValue

sealed class Result {
    abstract fun isSuccess(): Boolean
    abstract fun reportString(): String

    fun <T> toReturnValue(value: T): ReturnValue<T> = when (this) {
        is Success -> HasValue(value)
        is Failure -> HasFailure(this)
    }

    data class Success(val variables: Map<String, String> = emptyMap()) : Result() {
        override fun isSuccess() = true
        override fun reportString() = ""
    }

    data class Failure(val message: String = "", val breadCrumb: String = "", val causes: List<Failure> = emptyList()) : Result() {
        override fun isSuccess() = false

        override fun reportString(): String {
            val own = listOfNotNull(breadCrumb.takeIf { it.isNotEmpty() }?.let { ">> $it" }, message.takeIf { it.isNotEmpty() })
            return (own + causes.map { it.reportString() }).joinToString("\n")
        }

        fun breadCrumb(crumb: String): Failure = copy(breadCrumb = listOf(crumb, breadCrumb).filter { it.isNotEmpty() }.joinToString("."))
    }

    companion object {
        fun fromResults(results: List<Result>): Result {
            val failures = results.filterIsInstance<Failure>()
            return if (failures.isEmpty()) Success() else Failure(causes = failures)
        }
    }
}
