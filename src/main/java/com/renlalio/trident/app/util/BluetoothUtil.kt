/*
 * Checks the API level and the runtime Bluetooth permissions against the application context,
 * afresh on every call.
 */
package com.renlalio.trident.app.util

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.renlalio.trident.app.TridentMainApplication

/**
 * Bluetooth checks for the sensor's link.
 */
object BluetoothUtil {

    fun isAndroid12OrAbove(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

    /**
     * Whether the app holds the Bluetooth permissions granted at run time: from Android 12 on, the
     * nearby-devices ones (scan and connect).
     */
    fun hasBlePermissions(): Boolean =
        !isAndroid12OrAbove() || listOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT).all {
            // Below Android 12 the check returns true before it gets here, so both permissions
            // count only from Android 12 on, and one missing gives false.
            ContextCompat.checkSelfPermission(TridentMainApplication.getInstance(), it) == PackageManager.PERMISSION_GRANTED
        }
}
