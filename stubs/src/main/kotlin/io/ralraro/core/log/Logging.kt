// Stand-in for the maker's core library: console logging with an optional debug level.
package io.ralraro.core.log

import io.ralraro.core.HttpRequest
import io.ralraro.core.HttpResponse
import io.ralraro.core.config.LoggingConfiguration

class Logger {
    @Volatile
    var debugEnabled = false

    fun log(message: String) = println(message)

    fun log(e: Throwable, message: String) {
        println("$message: ${e.message ?: e.javaClass.name}")
        if (debugEnabled) e.printStackTrace(System.out)
    }

    fun debug(message: String) {
        if (debugEnabled) println(message)
    }

    fun boundary() = println("-".repeat(60))
}

val logger = Logger()

fun consoleLog(message: String) = logger.log(message)

fun configureLogging(configuration: LoggingConfiguration) {
    logger.debugEnabled = configuration.debug
}

/** Filled by the HTTP client with the exchange it made. */
class HttpLogMessage(
    var request: HttpRequest? = null,
    var response: HttpResponse? = null
)
