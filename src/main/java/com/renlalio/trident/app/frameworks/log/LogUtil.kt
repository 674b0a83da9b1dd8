/*
 * Formatting helpers for the loggers: a timestamp-and-tag prefix, a message followed by an
 * optional stack trace, and a mapping from LoggerLevel to android.util.Log priorities.
 */
package com.renlalio.trident.app.frameworks.log

import android.util.Log
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object LogUtil {

    private val logMessageDateFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZZZZZ", Locale.US)

    fun formatDateAndTag(tag: String): String {
        // SimpleDateFormat is not thread safe, so the shared instance is locked while formatting.
        return synchronized(logMessageDateFormatter) { logMessageDateFormatter.format(Date()) } + " ->  " + tag
    }

    fun formatMessage(message: String, e: Throwable?): String {
        // Without a throwable the result is the message plus one newline; with one, the stack
        // trace follows and ends with an extra newline.
        val tString = e?.let { getStackTraceString(e) + "\n" } ?: ""
        return "$message\n$tString"
    }

    fun getStackTraceString(throwable: Throwable): String {
        val stringBuilder = StringWriter()
        val writer = PrintWriter(stringBuilder, false)
        throwable.printStackTrace(writer)
        writer.flush()
        return stringBuilder.toString()
    }

    fun loggerLevelToAndroidLogPriority(loggerLevel: LoggerLevel): Int {
        return when (loggerLevel) {
            LoggerLevel.Verbose -> Log.VERBOSE
            LoggerLevel.Debug -> Log.DEBUG
            LoggerLevel.Info -> Log.INFO
            LoggerLevel.Warn -> Log.WARN
            LoggerLevel.Error -> Log.ERROR
        }
    }
}
