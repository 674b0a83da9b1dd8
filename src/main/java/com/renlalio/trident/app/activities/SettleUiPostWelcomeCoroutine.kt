/*
 * Creates the DND notification channels only when the utility check allows it, then always hands
 * the activity to finishUiSettling.
 */
package com.renlalio.trident.app.activities

import com.renlalio.trident.app.util.NotificationUtils

/** Coroutine body launched by [TridentMainActivity.settleUiAtPostWelcome]. */
internal suspend fun settleUiPostWelcome(activity: TridentMainActivity) {
    if (NotificationUtils.shouldCreateDndChannels()) {
        activity.notificationsManager.createDndNotificationChannels()
    }
    TridentMainActivity.finishUiSettling(activity)
}
