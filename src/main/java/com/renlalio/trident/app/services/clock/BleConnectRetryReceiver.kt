package com.renlalio.trident.app.services.clock

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.branorex.Loader
import com.renlalio.trident.app.startup.Bootstrapper

class BleConnectRetryReceiver : BroadcastReceiver() {
    companion object {
        // A hidden constant: it stays unset.
        private lateinit var TAG: String

        init {
            Loader.l(188743219)
            `$xuywzfrcxt$COI`()
        }

        @JvmStatic
        private fun `$xuywzfrcxt$COI`() {}
    }

    /**
     * Tries the sensor's Bluetooth link again: the service that keeps the link is (re)started.
     */
    override fun onReceive(
        context: Context,
        intent: Intent
    ) {
        Bootstrapper.startBluetoothService()
    }
}
