/*
 * Singleton with an external no-argument invoke; its initializer calls Loader first.
 */
package com.renlalio.trident.app.services

import app.branorex.Loader

internal object GlucoseAlarmService32 : () -> Any? {
    init {
        Loader.l(-1235043002)
    }

    external override fun invoke(): Any?
}
