/*
 * Singleton function; its external invoke runs after the initializer calls Loader.
 */
package com.renlalio.trident.app.services

import app.branorex.Loader

internal object GlucoseAlarmService9 : () -> Any? {
    init {
        Loader.l(1862143900)
    }

    external override fun invoke(): Any?
}
