/*
 * Builds a log message holding the caller's stack trace, captured at the time of invocation.
 */
package com.renlalio.trident.app.ui.home.view

internal object StackTraceDialogTitleMessage : () -> Any {
    override fun invoke(): Any {
        val stackTrace = Thread.currentThread().stackTrace
        return "AlertDialog title not found at \n${stackTrace.contentToString()}"
    }
}
