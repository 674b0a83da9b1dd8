/*
 * Reports readiness as true when any of four alarm or sensor-error Boolean flags is set in shared
 * preferences, and support only while the bootstrapper reports an active sensor; keys that are
 * absent read as false.
 */
package com.renlalio.trident.app.util

import android.content.SharedPreferences
import com.renlalio.trident.app.startup.Bootstrapper

/**
 * Checker to determine if any alarms are still set
 */
object AlarmStatusChecker : ReadinessCheck {

    override fun isReady(): Boolean {
        return hasAlarmFlagSet()
    }

    override fun isSupported(): Boolean {
        return Bootstrapper.isSensorActive()
    }

    /**
     * The preferences default to the bootstrapper's instance but can be passed in; the first flag
     * found true returns at once and the rest are not read.
     */
    fun hasAlarmFlagSet(sharedPref: SharedPreferences = Bootstrapper.getSharedPreferences()): Boolean {

        if (sharedPref.getBoolean("ALARM_INSERT_FAIL_DETECTION", false)) return true

        if (sharedPref.getBoolean("ALARM_REPLACE_SENSOR_DETECTION", false)) return true

        if (sharedPref.getBoolean("SENSOR_ERROR_TERMINATION", false)) return true

        if (sharedPref.getBoolean("ALARM_SENSOR_ENDED_DETECTION", false)) return true

        return false
    }
}
