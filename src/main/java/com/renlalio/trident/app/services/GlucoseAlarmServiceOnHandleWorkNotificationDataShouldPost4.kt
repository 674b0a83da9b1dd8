/*
 * Object whose external invoke returns Any?; Loader runs when it initializes.
 */
package com.renlalio.trident.app.services

import app.branorex.Loader

internal object GlucoseAlarmService3 : () -> Any? {
    init {
        Loader.l(-1214611195)
    }

    external override fun invoke(): Any?
}
