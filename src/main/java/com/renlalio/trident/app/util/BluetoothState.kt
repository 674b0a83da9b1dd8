package com.renlalio.trident.app.util

import android.bluetooth.BluetoothManager
import android.content.Context
import com.renlalio.trident.app.TridentMainApplication

/**
 * Whether the phone's Bluetooth is switched on; a phone without Bluetooth counts as off.
 */
object BluetoothState : StateFlag {
    fun isEnabled(): Boolean {
        val bluetoothManager = TridentMainApplication.appContext().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?
        return bluetoothManager?.adapter?.isEnabled == true
    }

    override fun isSet(): Boolean = isEnabled()
}
