package com.renlalio.trident.app.services.clock

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.branorex.Loader

class BleConnectRetryReceiver : BroadcastReceiver() {
    companion object {
        // set by the native initializer
        private lateinit var TAG: String

        /**
         * The library must load before the native initializer runs, because that initializer sets
         * TAG.
         */
        init {
            System.loadLibrary("xuywzfrcxt")
            Loader.l(188743219)
            `$xuywzfrcxt$COI`()
        }

        @JvmStatic
        private external fun `$xuywzfrcxt$COI`()
    }

    /**
     * Implemented in the library loaded above.
     */
    override external fun onReceive(
        context: Context,
        intent: Intent
    )
}
