/*
 * Schedules one-shot AlarmManager alarms back to this receiver and handles them when they fire, so
 * each handled alarm sets the next one. Both alarm kinds share one PendingIntent request code and
 * differ only by intent action, so scheduling or cancelling one leaves the other in place.
 * onReceive decides what to do from an in-memory flag, which starts false and must be kept current
 * by other code through setServiceActive.
 */
package com.renlalio.trident.app.services.notificationReceivers

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import app.branorex.Loader
import com.renlalio.trident.app.frameworks.alarms.AlarmHelpers
import com.renlalio.trident.app.startup.Bootstrapper

/**
 * Watchdog of the sensor service: one alarm tells the user when the app stopped running, the other
 * restarts the service when it is found stopped. Both run only while their interval is set; the
 * intervals are hidden constants, so they stay off.
 */
class AppStoppedAlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) return
        when (intent?.action) {
            // The not-running alarm stops repeating once it fires while the flag is false: the
            // notification is shown and no further alarm is set.
            ACTION_APP_NOT_RUNNING -> if (!isServiceActive()) {
                Bootstrapper.tridentNotificationsManager.showAppStoppedNotification()
            } else {
                scheduleAppNotRunningAlarm(context)
            }
            // Unlike the not-running alarm, the service check always schedules its successor,
            // whether or not it had to start the service.
            ACTION_SERVICE_CHECK -> {
                if (!isServiceActive()) {
                    Bootstrapper.startBluetoothService()
                }
                scheduleCheckServiceAlarm(context)
            }
        }
    }

    companion object {

        // Hidden constants: they keep these values.
        private val ALARM_INTERVAL_MINUTES: Int = 0
        private val SERVICE_CHECK_MINUTES = 0
        // A hidden constant: it stays unset. Reading it throws
        // UninitializedPropertyAccessException.
        lateinit var PREFKEY_LAST_ISAPPRUNNING_RESCEDULE_TIME: String
        private val WAKE_LOCK_DURATION_SECS = 0

        @JvmStatic
        fun scheduleCheckServiceAlarm(context: Context?) {
            // Returns without scheduling when the interval is zero or negative, so a disabled
            // check is never set to fire at once.
            if (context == null || !getAlarmManagerServiceCheckAlarmEnabled()) return
            schedule(context, ACTION_SERVICE_CHECK, SERVICE_CHECK_MINUTES)
        }
        @JvmStatic
        fun cancelAlarmManagerServiceCheckAlarm(context: Context?) {
            if (context == null) return
            (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(getPendingIntent(context, ACTION_SERVICE_CHECK))
        }
        @JvmStatic
        fun scheduleAppNotRunningAlarm(context: Context?) {
            if (context == null || !getAppStoppedAlarmEnabled()) return
            schedule(context, ACTION_APP_NOT_RUNNING, ALARM_INTERVAL_MINUTES)
        }
        @JvmStatic
        fun cancelAppNotRunningAlarm(context: Context?) {
            if (context == null) return
            (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(getPendingIntent(context, ACTION_APP_NOT_RUNNING))
        }

        /**
         * PendingIntent matching compares action and component but not extras, so the action alone
         * tells the two alarms apart, and cancel removes only the alarm built with the same
         * action.
         */
        private fun getPendingIntent(context: Context, action: String): PendingIntent =
            AlarmHelpers.buildPendingIntent(
                context, Intent(context, AppStoppedAlarmReceiver::class.java).setAction(action), requestCode,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

        private fun getAlarmManagerServiceCheckAlarmEnabled(): Boolean = SERVICE_CHECK_MINUTES > 0

        private fun getAppStoppedAlarmEnabled(): Boolean = ALARM_INTERVAL_MINUTES > 0

        @JvmStatic
        fun cancelAppStoppedAlarm(context: Context?) {
            cancelAppNotRunningAlarm(context)
            cancelAlarmManagerServiceCheckAlarm(context)
        }

        fun isServiceActive(): Boolean = isServiceActive

        /**
         * Kept only in memory: after the process restarts, isServiceActive reads false until this
         * is called again.
         */
        fun setServiceActive(serviceActive: Boolean) {
            isServiceActive = serviceActive
        }

        private const val ACTION_APP_NOT_RUNNING = "com.renlalio.trident.app.action.APP_NOT_RUNNING"
        private const val ACTION_SERVICE_CHECK = "com.renlalio.trident.app.action.SERVICE_CHECK"

        /**
         * Wakes the device at the wall-clock time that many minutes from now, even in Doze; for
         * example, 15 minutes gives now plus 900,000 ms. The alarm fires once, so onReceive must
         * schedule the next one.
         */
        private fun schedule(context: Context, action: String, minutes: Int) {
            (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).setAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + minutes * 60_000L, getPendingIntent(context, action)
            )
        }
        private var isServiceActive = false
        private var requestCode = 0

        @JvmStatic
        private fun `$xuywzfrcxt$COI`() {}

        init {
            Loader.l(-1003724221)
            Loader.l(653560754)
            `$xuywzfrcxt$COI`()
        }
    }
}
