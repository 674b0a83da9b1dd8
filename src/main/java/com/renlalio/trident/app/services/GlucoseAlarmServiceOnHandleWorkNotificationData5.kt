/*
 * Singleton no-argument function; its invoke is external, with a native body.
 */
package com.renlalio.trident.app.services

import app.branorex.Loader

internal object GlucoseAlarmService5 : () -> Any? {
    init {
        Loader.l(1165017380)
    }

    external override fun invoke(): Any?
}
