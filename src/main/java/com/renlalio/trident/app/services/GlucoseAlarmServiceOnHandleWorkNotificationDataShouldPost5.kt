/*
 * Singleton no-argument function whose invoke is external and implemented natively.
 */
package com.renlalio.trident.app.services

import app.branorex.Loader

internal object GlucoseAlarmService30 : () -> Any? {
    init {
        Loader.l(-996388715)
    }

    external override fun invoke(): Any?
}
