package com.renlalio.trident.app.services.clock

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.branorex.Loader

class GlobalAlarmReceiver : BroadcastReceiver() {
    companion object {
        // set by the native initializer
        lateinit var FIELD_RECEIVER_ID: String
            private set
        lateinit var RECEIVER_ID_REMINDER: String
            private set
        /**
         * Load the library first; reading either ID before the initializer runs throws.
         */
        init {
            System.loadLibrary("xuywzfrcxt")
            Loader.l(-968870341)
            Loader.l(1891363110)
            `$xuywzfrcxt$COI`()
        }

        @JvmStatic
        private external fun `$xuywzfrcxt$COI`()
    }

    override external fun onReceive(
        context: Context,
        intent: Intent
    )
}
