/*
 * Function object whose invoke is external and returns Any? from native code.
 */
package com.renlalio.trident.app.services

import app.branorex.Loader

internal object GlucoseAlarmService24 : () -> Any? {
    init {
        Loader.l(-71206184)
    }

    external override fun invoke(): Any?
}
