/*
 * Creates a fresh GlucoseAlarmService on each call and hands it one work intent carrying the
 * notification code and the event.
 */
package com.renlalio.trident.app.services

import android.content.Intent
import android.os.Parcelable
import androidx.core.app.JobIntentService
import org.robolectric.Robolectric

/**
 * The host's job scheduler keeps no work items, so the work TridentNotificationsManager queues on
 * GlucoseAlarmService is run here as the scheduler would: one onHandleWork with that intent.
 */
object AlarmServiceWork {
    fun run(code: Int, event: Parcelable) {
        val service = Robolectric.buildService(GlucoseAlarmService::class.java).create().get()
        val work = Intent().putExtra("com.freestylelibre3.app.de.extras.NOTIFICATION_ID", code).putExtra("Event", event)
        // onHandleWork is protected: once it is looked up on JobIntentService and made accessible,
        // the call still dispatches to GlucoseAlarmService's override.
        JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
            .apply { isAccessible = true }.invoke(service, work)
    }
}
