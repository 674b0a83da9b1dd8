/*
 * No-argument function object whose invoke is external and returns Any? natively.
 */
package com.renlalio.trident.app.services

import app.branorex.Loader

internal object GlucoseAlarmService8 : () -> Any? {
    init {
        Loader.l(859154655)
    }

    external override fun invoke(): Any?
}
