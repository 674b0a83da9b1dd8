/*
 * Object with an external no-argument invoke, implemented in native code.
 */
package com.renlalio.trident.app.services

import app.branorex.Loader

internal object GlucoseAlarmServiceOnHandleWork4 : () -> Any? {
    init {
        Loader.l(950669115)
    }

    external override fun invoke(): Any?
}
