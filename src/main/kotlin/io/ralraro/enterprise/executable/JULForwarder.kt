package io.ralraro.enterprise.executable

import java.util.logging.LogManager
import org.slf4j.bridge.SLF4JBridgeHandler

object JULForwarder {

    fun forward() {
        // Resetting first clears any handlers configured elsewhere, so JUL records are not printed
        // twice alongside the bridge.
        LogManager.getLogManager().reset()  // completely reset internal state

        // Remove any handlers attached to the JUL root logger
        SLF4JBridgeHandler.removeHandlersForRootLogger()
        SLF4JBridgeHandler.install()        // send all JUL messages to SLF4J

    }
}
