/*
 * Function object whose invoke is external; its initializer calls Loader first.
 */
package com.renlalio.trident.app.services

import app.branorex.Loader

internal object GlucoseAlarmService17 : () -> Any? {
    init {
        Loader.l(-1693718337)
    }

    external override fun invoke(): Any?
}
