/*
 * Object with an external invoke returning Any?; Loader runs when it initializes.
 */
package com.renlalio.trident.app.services

import app.branorex.Loader

internal object GlucoseAlarmService2 : () -> Any? {
    init {
        Loader.l(-1266983244)
    }

    external override fun invoke(): Any?
}
