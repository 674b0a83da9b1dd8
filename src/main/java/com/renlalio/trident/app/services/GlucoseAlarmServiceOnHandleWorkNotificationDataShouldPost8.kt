/*
 * No-argument function object; invoke is external and its body is native.
 */
package com.renlalio.trident.app.services

import app.branorex.Loader

internal object GlucoseAlarmService33 : () -> Any? {
    init {
        Loader.l(50633048)
    }

    external override fun invoke(): Any?
}
