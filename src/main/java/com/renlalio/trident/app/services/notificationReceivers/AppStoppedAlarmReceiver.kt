package com.renlalio.trident.app.services.notificationReceivers

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import app.branorex.Loader

class AppStoppedAlarmReceiver : BroadcastReceiver() {

    external override fun onReceive(context: Context?, intent: Intent?)

    companion object {

        // The real values are assigned by the native initializer
        private val ALARM_INTERVAL_MINUTES: Int = 0
        private val SERVICE_CHECK_MINUTES = 0
        // It is assigned only by the native initializer. Reading it before that throws
        // UninitializedPropertyAccessException.
        lateinit var PREFKEY_LAST_ISAPPRUNNING_RESCEDULE_TIME: String
        private val WAKE_LOCK_DURATION_SECS = 0

        // @JvmStatic makes these callable from Java as static methods. A null context is accepted
        // by the signature.
        @JvmStatic
        external fun scheduleCheckServiceAlarm(context: Context?)
        @JvmStatic
        external fun cancelAlarmManagerServiceCheckAlarm(context: Context?)
        @JvmStatic
        external fun scheduleAppNotRunningAlarm(context: Context?)
        @JvmStatic
        external fun cancelAppNotRunningAlarm(context: Context?)

        private external fun getPendingIntent(context: Context, action: String): PendingIntent

        private external fun getAlarmManagerServiceCheckAlarmEnabled(): Boolean

        private external fun getAppStoppedAlarmEnabled(): Boolean

        @JvmStatic
        external fun cancelAppStoppedAlarm(context: Context?)

        external fun isServiceActive(): Boolean

        external fun setServiceActive(serviceActive: Boolean)
        private var isServiceActive = false
        private var requestCode = 0

        @JvmStatic
        private external fun `$xuywzfrcxt$COI`()

        // Loads the native library that implements this class and initializes its fields
        init {
            // The library must be loaded before any external member is called, including the
            // initializer below.
            System.loadLibrary("xuywzfrcxt")
            Loader.l(-1003724221)
            Loader.l(653560754)
            // Runs last, after both Loader.l calls, and fills in the fields declared above.
            `$xuywzfrcxt$COI`()
        }
    }
}
