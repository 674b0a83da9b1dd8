/*
 * Singleton function object whose invoke is external and returns Any? natively.
 */
package com.renlalio.trident.app.services

import app.branorex.Loader

internal object GlucoseAlarmServiceOnHandleWork3 : () -> Any? {
    init {
        Loader.l(2129406374)
    }

    external override fun invoke(): Any?
}
