/*
 * Writes the receiver string to the system log under one fixed tag, at info or debug level.
 */
package com.renlalio.trident.app.upload.libreView

import android.util.Log

/**
 * The upload state machine's trace lines, written to the system log.
 */
internal fun String.log() {
    Log.i("LibreViewStateMachine", this)
}

internal fun String.logForDebug() {
    Log.d("LibreViewStateMachine", this)
}
