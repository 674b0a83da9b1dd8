/*
 * No-argument singleton function; invoke is external, with its body in native code.
 */
package com.renlalio.trident.app.services

import app.branorex.Loader

internal object GlucoseAlarmService20 : () -> Any? {
    init {
        Loader.l(2045479143)
    }

    external override fun invoke(): Any?
}
