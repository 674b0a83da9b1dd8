/*
 * No-argument function object; invoke is external and implemented in native code.
 */
package com.renlalio.trident.app.services

import app.branorex.Loader

internal object GlucoseAlarmService256 : () -> Any? {
    init {
        Loader.l(2042691982)
    }

    external override fun invoke(): Any?
}
