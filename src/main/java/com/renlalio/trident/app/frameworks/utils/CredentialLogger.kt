/*
 * Logger2 implementation that drops debug and info messages and sends errors and warnings to
 * Logger under a fixed prefix tag.
 */
package com.renlalio.trident.app.frameworks.utils

import app.logging.Logger2

object CredentialLogger : Logger2 {
    const val LOGGING_PREFIX = "[ADC Transition]"

    // Debug messages are not logged.
    override fun debug(message: String) {
    }

    // Info messages are not logged.
    override fun info(message: String) {
    }

    override fun error(message: String) {
        Logger.error("[ADC Transition]", message)
    }

    fun warn(message: String) {
        Logger.warn("[ADC Transition]", message)
    }

    /**
     * Logs the exception's localized message with the exception attached.
     */
    fun error(exception: Exception) {
        Logger.error("[ADC Transition]", exception.localizedMessage, exception)
    }
}
