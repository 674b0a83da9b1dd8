/*
 * Singleton whose invoke is external; Loader runs when the object initializes.
 */
package com.renlalio.trident.app.services

import app.branorex.Loader

internal object GlucoseAlarmService14 : () -> Any? {
    init {
        Loader.l(364875062)
    }

    external override fun invoke(): Any?
}
