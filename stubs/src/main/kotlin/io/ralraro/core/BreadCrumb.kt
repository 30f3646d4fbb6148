// Stand-in for the maker's core library: a dotted path into a value.
package io.ralraro.core

data class BreadCrumb(val value: String) {
    val segments: List<String> get() = if (value.isEmpty()) emptyList() else value.split(".")

    operator fun plus(segment: String): BreadCrumb = BreadCrumb(if (value.isEmpty()) segment else "$value.$segment")

    override fun toString() = value

    companion object {
        fun from(segments: Array<String> = emptyArray()) = BreadCrumb(segments.joinToString("."))
    }
}
