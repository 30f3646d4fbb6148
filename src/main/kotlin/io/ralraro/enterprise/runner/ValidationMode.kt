/*
 * Two validation modes, each fixing whether checking is strict and its severity label: STRICT
 * gives ERROR, LENIENT gives WARNING.
 */
package io.ralraro.enterprise.runner

enum class ValidationMode {
    STRICT {
        override fun isStrict(): Boolean = true
        override fun getSeverity(): String = "ERROR"
    },
    LENIENT {
        override fun isStrict(): Boolean = false
        override fun getSeverity(): String = "WARNING"
    };

    abstract fun isStrict(): Boolean

    abstract fun getSeverity(): String
}
