/*
 * Singleton no-argument function; its external invoke is implemented in native code.
 */
package com.renlalio.trident.app.services

import app.branorex.Loader

internal object GlucoseAlarmService23 : () -> Any? {
    init {
        Loader.l(-484983283)
    }

    external override fun invoke(): Any?
}
