/*
 * Function object whose external invoke returns Any?; Loader runs at initialization.
 */
package com.renlalio.trident.app.services

import app.branorex.Loader

internal object GlucoseAlarmService6 : () -> Any? {
    init {
        Loader.l(-1178144268)
    }

    external override fun invoke(): Any?
}
