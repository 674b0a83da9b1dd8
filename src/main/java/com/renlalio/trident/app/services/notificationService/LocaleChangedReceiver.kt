package com.renlalio.trident.app.services.notificationService

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.branorex.Loader
import com.renlalio.trident.app.startup.Bootstrapper

/**
 * Renames the notification channels into the new language when the phone's locale changes.
 */
class LocaleChangedReceiver private constructor(nativeState: Array<Any?>) : BroadcastReceiver() {

    private lateinit var TAG: String

    constructor() : this(`$xuywzfrcxt$B5a56b549`())

    init {
        `$xuywzfrcxt$E5a56b549`(this, nativeState)
    }

    fun getTAG(): String = TAG

    /**
     * The channels are created again under their new names; the alarm (Do Not Disturb) channels
     * only when they exist already.
     */
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_LOCALE_CHANGED) return
        val notificationsManager = Bootstrapper.tridentNotificationsManager
        notificationsManager.createNonDndNotificationChannels(true)
        if (notificationsManager.notificationManager.getNotificationChannel(NotificationsConstsKt.LOW_GLUCOSE_NOTIFICATION_CHANNEL_ID) != null) {
            notificationsManager.createDndNotificationChannels(true)
        }
    }

    companion object {
        init {
            Loader.l(803845623)
        }

        @JvmStatic
        private fun `$xuywzfrcxt$B5a56b549`(): Array<Any?> = arrayOf()

        @JvmStatic
        private fun `$xuywzfrcxt$E5a56b549`(target: Any?, state: Any?) {}
    }
}
