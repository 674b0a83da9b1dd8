package com.renlalio.trident.app.services.notificationReceivers

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import app.branorex.Loader
import com.renlalio.trident.app.frameworks.alarms.AlarmHelpers
import com.renlalio.trident.app.services.labeling.DownloadBrazeConfig

/**
 * A broadcast receiver for the Braze configuration download
 */
class BrazeConfigReceiver : BroadcastReceiver() {

    /** The Braze configuration is due: its download job runs. */
    override fun onReceive(context: Context, intent: Intent) {
        DownloadBrazeConfig.scheduleJob(context)
    }

    companion object {
        // A hidden constant: it stays unset. Reading it throws.
        private lateinit var TAG: String

        /** Downloads the Braze configuration once a day. */
        fun scheduleBrazeConfigDownload(context: Context) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val pendingIntent = AlarmHelpers.buildPendingIntent(
                context, Intent(context, BrazeConfigReceiver::class.java), 0,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            alarmManager.setInexactRepeating(
                AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, pendingIntent
            )
        }

        @JvmStatic
        private fun `$xuywzfrcxt$COI`() {}

        init {
            Loader.l(20462633)
            Loader.l(1403198173)
            `$xuywzfrcxt$COI`()
        }
    }

}
