/*
 * Singleton with an external no-argument invoke implemented in native code.
 */
package com.renlalio.trident.app.services

import app.branorex.Loader

internal object GlucoseAlarmService7 : () -> Any? {
    init {
        Loader.l(-2033718912)
    }

    external override fun invoke(): Any?
}
