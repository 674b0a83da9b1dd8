/*
 * Singleton function whose external invoke returns Any? from native code.
 */
package com.renlalio.trident.app.services

import app.branorex.Loader

internal object ReferenceNotificationData : () -> Any? {
    init {
        Loader.l(37224979)
    }

    external override fun invoke(): Any?
}
