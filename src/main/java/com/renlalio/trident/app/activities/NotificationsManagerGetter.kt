/*
 * Exposes the notifications manager held by Bootstrapper as a zero-argument function, reading it
 * at each call rather than once.
 */
package com.renlalio.trident.app.activities

import com.renlalio.trident.app.services.notificationService.TridentNotificationsManager
import com.renlalio.trident.app.startup.Bootstrapper

internal object NotificationsManagerGetter : () -> TridentNotificationsManager {
    override fun invoke(): TridentNotificationsManager {
        return Bootstrapper.tridentNotificationsManager
    }
}
