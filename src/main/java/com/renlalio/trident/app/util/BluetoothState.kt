/*
 * Reads the adapter state from the system Bluetooth manager on every call; a missing manager or
 * adapter counts as off, and isSet forwards to this check.
 */
package com.renlalio.trident.app.util

import android.bluetooth.BluetoothManager
import android.content.Context
import com.renlalio.trident.app.TridentMainApplication

/**
 * Whether Bluetooth is on; the flag is set while it is.
 */
object BluetoothState : StateFlag {

    fun isEnabled(): Boolean =
        (TridentMainApplication.getInstance().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)
            ?.adapter?.isEnabled == true

    override fun isSet(): Boolean = isEnabled()
}
