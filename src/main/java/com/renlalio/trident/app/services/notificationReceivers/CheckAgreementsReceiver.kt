package com.renlalio.trident.app.services.notificationReceivers

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import app.branorex.Loader
import com.renlalio.trident.app.frameworks.alarms.AlarmHelpers
import com.renlalio.trident.app.ui.agreements.data.AgreementsManager
import kotlinx.coroutines.runBlocking

class CheckAgreementsReceiver : BroadcastReceiver() {

    /**
     * The daily agreements check is due: AgreementsManager checks (when no sensor runs and the
     * last update is a day old) and sets the next check.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        runBlocking {
            AgreementsManager.scheduleAgreementsCheck(true)
        }
    }

    companion object {

        private lateinit var TAG: String
        // Takes a non-null Context, unlike onReceive.
        /** Sets the agreements check for a day from now. */
        fun startPeriodicTaskAlarmManager(context: Context) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val pendingIntent = AlarmHelpers.buildPendingIntent(
                context, Intent(context, CheckAgreementsReceiver::class.java), 0,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, pendingIntent)
        }

        @JvmStatic
        private fun `$xuywzfrcxt$COI`() {}

        init {
            Loader.l(-80832542)
            Loader.l(1227180196)
            `$xuywzfrcxt$COI`()
        }
    }
}
