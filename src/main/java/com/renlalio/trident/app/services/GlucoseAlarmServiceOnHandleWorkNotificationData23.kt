/*
 * Object with an external no-argument invoke; Loader runs when it initializes.
 */
package com.renlalio.trident.app.services

import app.branorex.Loader

internal object GlucoseAlarmService22 : () -> Any? {
    init {
        Loader.l(-2099635940)
    }

    external override fun invoke(): Any?
}
