/*
 * Object with an external no-argument invoke that returns Any? from native code.
 */
package com.renlalio.trident.app.services

import app.branorex.Loader

internal object GlucoseAlarmService15 : () -> Any? {
    init {
        Loader.l(207515903)
    }

    external override fun invoke(): Any?
}
