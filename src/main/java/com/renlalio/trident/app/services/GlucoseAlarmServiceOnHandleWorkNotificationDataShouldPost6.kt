/*
 * Function object with an external invoke that returns Any? from native code.
 */
package com.renlalio.trident.app.services

import app.branorex.Loader

internal object GlucoseAlarmService31 : () -> Any? {
    init {
        Loader.l(408694335)
    }

    external override fun invoke(): Any?
}
