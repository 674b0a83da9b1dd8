/*
 * Singleton function object; invoke is external and returns Any? natively.
 */
package com.renlalio.trident.app.services

import app.branorex.Loader

internal object GlucoseAlarmService11 : () -> Any? {
    init {
        Loader.l(521514076)
    }

    external override fun invoke(): Any?
}
