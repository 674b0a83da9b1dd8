/*
 * Data for one missed notification, stored in preferences or emitted by MissedNotificationHandler.
 */
package com.renlalio.trident.app.core.alarms

data class MissedNotificationInfo(
    val channelId: String?,
    val title: String,
    val message: String,
    val smallIcon: Int
)
