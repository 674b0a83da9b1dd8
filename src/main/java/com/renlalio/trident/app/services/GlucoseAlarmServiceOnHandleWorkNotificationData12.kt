/*
 * No-argument function object with an external invoke implemented in native code.
 */
package com.renlalio.trident.app.services

import app.branorex.Loader

internal object GlucoseAlarmService12 : () -> Any? {
    init {
        Loader.l(-1365838702)
    }

    external override fun invoke(): Any?
}
