/*
 * Supplies the missed-notification handler held by Bootstrapper, which may be null, as a function
 * object.
 */
package com.renlalio.trident.app.core.alarms

import com.renlalio.trident.app.startup.Bootstrapper

object MissedNotificationHandlerProvider : () -> MissedNotificationHandler? {
    override operator fun invoke() = Bootstrapper.missedNotificationHandler
}
