// Stand-in for the maker's core library: logging settings from the command line.
package io.ralraro.core.config

data class LoggingConfiguration(val debug: Boolean = false) {
    companion object {
        /** An absent flag leaves debug logs off. */
        fun LoggingFromOpts(debug: Boolean?) = LoggingConfiguration(debug == true)
    }
}
