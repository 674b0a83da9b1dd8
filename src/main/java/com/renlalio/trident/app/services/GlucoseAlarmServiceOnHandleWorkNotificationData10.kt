/*
 * Object whose no-argument invoke is external, returning Any? from native code.
 */
package com.renlalio.trident.app.services

import app.branorex.Loader

internal object GlucoseAlarmService10 : () -> Any? {
    init {
        Loader.l(-295293044)
    }

    external override fun invoke(): Any?
}
