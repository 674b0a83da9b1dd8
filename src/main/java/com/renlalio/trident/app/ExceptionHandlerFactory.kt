/*
 * Lets callers, including Java code through the static method, wrap an existing handler in
 * EmergencyExceptionHandler.
 */
package com.renlalio.trident.app

import android.content.Context
import java.lang.Thread.UncaughtExceptionHandler

object ExceptionHandlerFactory {
    @JvmStatic
    fun createHandler(
        base: UncaughtExceptionHandler?,
        context: Context
    ): UncaughtExceptionHandler
    {
        return EmergencyExceptionHandler(base,context)
    }
}
