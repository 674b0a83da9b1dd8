/*
 * Answers permission and battery-optimization questions against the application context, and
 * builds the intents that open the matching system settings pages. The Bluetooth check depends on
 * the API level: from Android 12 on it needs the scan and connect permissions, and before that it
 * needs fine location. Three boolean flags in the shared preferences record which explanation
 * pop-ups were shown; each stays false until its setter stores true.
 */
package com.renlalio.trident.app.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.ui.settings.data.UnitSettings

/**
 * Runtime permissions the app asks for, the settings screens that grant the others, and the flags
 * that remember which permission pop-ups were shown.
 */
object PermissionUtils {
    private const val PREFKEY_NEARBY_DEVICES_PERMISSION_POPUP_SHOWN = "PREFKEY_NEARBY_DEVICES_PERMISSION_POPUP_SHOWN"
    private const val PREFKEY_NOTIFICATION_PERMISSION_POPUP_SHOWN = "PREFKEY_NOTIFICATION_PERMISSION_POPUP_SHOWN"
    private const val PREFKEY_NEARBY_DIALOG_SHOWN = "PREFKEY_NEARBY_DIALOG_SHOWN"
    /**
     * The activity's permission result comes back with this code, which is the only request code
     * used here.
     */
    private const val REQUEST_CODE_BLE_PERMISSIONS = 1001

    /**
     * A getter that reads the application each time, so this object holds no reference to an
     * activity.
     */
    private val context: Context get() = TridentMainApplication.appContext()

    /**
     * Builds a new provider on every access; every flag method reads and writes the preferences it
     * returns.
     */
    private val preferences get() = AppUtils.PreferencesProvider().sharedPreferences

    private val blePermissions = arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)

    fun isAndroid12OrAbove(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

    fun isAndroid13OrAbove(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

    fun hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Unlike the other checks, this one uses the context passed in.
     */
    fun hasWriteStoragePermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

    /** Nearby-devices permissions from Android 12 on, location before. */
    fun hasBlePermissions(): Boolean =
        if (isAndroid12OrAbove()) blePermissions.all { hasPermission(it) }
        else hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)

    /** The notification permission exists from Android 13 on; before, notifications need none. */
    fun hasNotificationPermission(): Boolean =
        !isAndroid13OrAbove() || hasPermission(Manifest.permission.POST_NOTIFICATIONS)

    fun requestBlePermissions(activity: Activity) {
        // Always requests the scan and connect pair, whatever the API level.
        ActivityCompat.requestPermissions(activity, blePermissions, REQUEST_CODE_BLE_PERMISSIONS)
    }

    fun requestNearbyDevicesPermission(activity: Activity) {
        requestBlePermissions(activity)
    }

    fun isIgnoringBatteryOptimizations(): Boolean =
        (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(context.packageName)

    /**
     * Opens the system dialog that asks to exempt this package, which is addressed by its package:
     * URI.
     */
    fun createBatteryOptimizationIntent(): Intent =
        Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + context.packageName))

    /**
     * Opens this app's details page in system settings, where the user can grant permissions that
     * were denied before.
     */
    fun getSettingsIntent(): Intent =
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName))

    fun isNearByDevicesPermissionPopupShown(): Boolean =
        preferences.getBoolean(PREFKEY_NEARBY_DEVICES_PERMISSION_POPUP_SHOWN, false)

    fun setNearByDevicesPermissionPopupShown(shown: Boolean) {
        // apply writes to disk in the background, but a read right after already sees the new
        // value in memory.
        preferences.edit().putBoolean(PREFKEY_NEARBY_DEVICES_PERMISSION_POPUP_SHOWN, shown).apply()
    }

    fun isNotificationPermissionPopupShown(): Boolean =
        preferences.getBoolean(PREFKEY_NOTIFICATION_PERMISSION_POPUP_SHOWN, false)

    fun setNotificationPermissionPopupShown(shown: Boolean) {
        preferences.edit().putBoolean(PREFKEY_NOTIFICATION_PERMISSION_POPUP_SHOWN, shown).apply()
    }

    fun hasShownNearbyDialog(): Boolean = preferences.getBoolean(PREFKEY_NEARBY_DIALOG_SHOWN, false)

    fun setNearbyDialogShown(shown: Boolean) {
        preferences.edit().putBoolean(PREFKEY_NEARBY_DIALOG_SHOWN, shown).apply()
    }

    /** A glucose unit has been chosen. */
    fun isGlucoseUnitValid(): Boolean = UnitSettings.glucoseUnit != null
}
