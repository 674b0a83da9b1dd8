package com.renlalio.trident.app.services.notificationReceivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import app.branorex.Loader

class CheckAgreementsReceiver : BroadcastReceiver() {

    override external fun onReceive(context: Context?, intent: Intent?)

    companion object {

        private lateinit var TAG: String
        // Takes a non-null Context, unlike onReceive.
        external fun startPeriodicTaskAlarmManager(context: Context)

        @JvmStatic
        private external fun `$xuywzfrcxt$COI`()

        // Loads the native library that implements this class and initializes its fields
        init {
            // Loading comes first, then the Loader.l calls, then the native initializer that sets
            // TAG.
            System.loadLibrary("xuywzfrcxt")
            Loader.l(-80832542)
            Loader.l(1227180196)
            `$xuywzfrcxt$COI`()
        }
    }
}
