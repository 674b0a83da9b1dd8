/*
 * Writes a fatal uncaught exception to EmergencyLogger, then passes it to the wrapped handler if
 * there is one.
 */
package com.renlalio.trident.app

import android.content.Context
import com.renlalio.trident.app.frameworks.log.EmergencyLogger
import java.lang.Thread.UncaughtExceptionHandler

class EmergencyExceptionHandler(
    private val base: UncaughtExceptionHandler?,
    private val context: Context
) : UncaughtExceptionHandler {
    override fun uncaughtException(t: Thread, e: Throwable) {
        try {
            val logger = EmergencyLogger(false, context)
            logger.log("uncaught", "fatal error", e)
            base?.uncaughtException(t, e)
        } catch (ignored: Throwable) {
            // If logging or the wrapped handler throws, the process exits with status 0 instead.
            Runtime.getRuntime().exit(0)
        }
    }

}
