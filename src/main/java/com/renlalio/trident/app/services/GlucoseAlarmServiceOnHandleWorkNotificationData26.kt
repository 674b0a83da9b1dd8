/*
 * Singleton with an external invoke; the object initializer calls Loader first.
 */
package com.renlalio.trident.app.services

import app.branorex.Loader

internal object GlucoseAlarmService25 : () -> Any? {
    init {
        Loader.l(162774236)
    }

    external override fun invoke(): Any?
}
