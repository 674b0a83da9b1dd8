/*
 * Singleton function object whose invoke is external and returns Any? natively.
 */
package com.renlalio.trident.app.services

import app.branorex.Loader

internal object GlucoseAlarmService21 : () -> Any? {
    init {
        Loader.l(206075926)
    }

    external override fun invoke(): Any?
}
