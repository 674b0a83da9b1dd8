/*
 * Singleton no-argument function whose invoke is external, implemented in native code.
 */
package com.renlalio.trident.app.services

import app.branorex.Loader

internal object GlucoseAlarmServiceOnHandleWork2 : () -> Any? {
    init {
        Loader.l(-1079019954)
    }

    external override fun invoke(): Any?
}
