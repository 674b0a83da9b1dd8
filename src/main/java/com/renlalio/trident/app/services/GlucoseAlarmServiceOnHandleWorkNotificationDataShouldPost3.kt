/*
 * No-argument singleton function; its invoke is external, with a native body.
 */
package com.renlalio.trident.app.services

import app.branorex.Loader

internal object GlucoseAlarmServiceOnHandleWork : () -> Any? {
    init {
        Loader.l(-1239692681)
    }

    external override fun invoke(): Any?
}
