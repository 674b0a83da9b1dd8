package com.renlalio.trident.app.services.notificationReceivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import app.branorex.Loader

/**
 * A broadcast receiver for the Braze configuration download
 */
class BrazeConfigReceiver : BroadcastReceiver() {

    override external fun onReceive(context: Context, intent: Intent)

    companion object {
        // It is set by the native initializer. Reading it earlier throws.
        private lateinit var TAG: String

        external fun scheduleBrazeConfigDownload(context: Context)

        @JvmStatic
        private external fun `$xuywzfrcxt$COI`()

        // Loads the native library that implements this class and initializes its fields
        init {
            // Must come before any external call. onReceive and scheduleBrazeConfigDownload depend
            // on this companion having been initialized.
            System.loadLibrary("xuywzfrcxt")
            Loader.l(20462633)
            Loader.l(1403198173)
            `$xuywzfrcxt$COI`()
        }
    }

}
