/*
 * Appends a timestamped, tagged message with its stack trace to a file, but only when logging was
 * enabled at construction.
 */
package com.renlalio.trident.app.frameworks.log

import android.content.Context
import android.os.Environment
import java.io.File

class EmergencyLogger constructor(private val shouldLog: Boolean, context: Context) {
    val file: FileProxy by lazy {
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
                ?: File("./")
        when {
            shouldLog -> LogFile(dir.absolutePath)
            else -> SecureFile(dir.absolutePath)
        }
    }

    fun log(tag: String, message: String, e: Throwable) {
        if (!shouldLog) return
        file.append(LogUtil.formatDateAndTag(tag) + LogUtil.formatMessage(message, e))
    }
}
