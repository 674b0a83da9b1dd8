/*
 * Object with an external no-argument invoke; Loader runs when it initializes.
 */
package com.renlalio.trident.app.services

import app.branorex.Loader

internal object GlucoseAlarmService4 : () -> Any? {
    init {
        Loader.l(-658398847)
    }

    external override fun invoke(): Any?
}
