/*
 * Static wrappers over android.util.Log, which Java reaches through the @JvmStatic forms. A null
 * message is logged as the text "null" through toString.
 */
package com.renlalio.trident.app.frameworks.utils

import android.util.Log
import com.renlalio.trident.app.frameworks.log.LogUtil

/**
 * The app's log: each call goes to the Android log under the given tag.
 */
object Logger {

    @JvmStatic
    @JvmOverloads
    fun error(tag: String?, msg: String?, e: Throwable? = null) {
        Log.e(tag, LogUtil.formatMessage(msg.toString(), e))
    }

    /** An error whose message is built only when it is logged, under the Logger's tag. */
    fun error(msg: () -> String) {
        Log.e("Logger", msg())
    }

    @JvmStatic
    fun warn(tag: String?, msg: String?) {
        Log.w(tag, msg.toString())
    }

    @JvmStatic
    fun debug(tag: String?, msg: String?) {
        Log.d(tag, msg.toString())
    }

    /** Diagnostic lines: kept in the log at info level. */
    @JvmStatic
    fun diagnoseLog(tag: String?, msg: String?) {
        Log.i(tag, msg.toString())
    }
}
