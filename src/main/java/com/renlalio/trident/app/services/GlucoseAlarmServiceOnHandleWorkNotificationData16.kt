/*
 * Singleton no-argument function; its invoke body is external and native.
 */
package com.renlalio.trident.app.services

import app.branorex.Loader

internal object GlucoseAlarmService16 : () -> Any? {
    init {
        Loader.l(1109513122)
    }

    external override fun invoke(): Any?
}
