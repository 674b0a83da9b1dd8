/*
 * Singleton no-argument function whose invoke is external and implemented natively.
 */
package com.renlalio.trident.app.services

import app.branorex.Loader

internal object ReferenceNotificationData19 : () -> Any? {
    init {
        Loader.l(-895864767)
    }

    external override fun invoke(): Any?
}
