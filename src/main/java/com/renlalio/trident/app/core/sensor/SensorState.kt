/*
 * Holds the current state of one glucose sensor and mirrors changes into CorePreferences. Every
 * property except sensor has a setter that stores the field and then writes the same value to the
 * matching preference. The companion functions turn outside inputs into the nested enums. One
 * source is an error event's numeric code and the other is a stored raw string, and each falls
 * back to a default value when nothing matches. The secondary constructor sends its arguments
 * through those setters, so building a filled-in instance also overwrites the stored preferences.
 */
package com.renlalio.trident.app.core.sensor

import app.glucose3.SensorInfo
import app.glucose3.SensorLifeState
import com.renlalio.trident.app.core.state.CorePreferences
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3SensorErrorEvent
import com.renlalio.trident.app.startup.Bootstrapper

/**
 * preferences defaults to Bootstrapper.appCorePrefs. Passing another CorePreferences changes where
 * every setter writes.
 */
class SensorState(
    private val preferences: CorePreferences = Bootstrapper.appCorePrefs
) {

    /**
     * Initial values go straight into the backing fields, so the primary constructor alone writes
     * nothing to preferences. Only later assignments do.
     */
    var state: SensorStateValue = SensorStateValue.SENSOR_NOT_DETERMINED
        set(value) {
            field = value
            preferences.sensorState = value
        }

    var sensorId: String = ""
        set(value) {
            field = value
            preferences.sensorId = value
        }
    var sensorLifeState: SensorLifeState = SensorLifeState.WARMUP
        set(value) {
            field = value
            preferences.sensorLifeState = value
        }
    var sensorError: SensorError = SensorError.SENSOR_IN_WARMUP
        set(value) {
            field = value
            preferences.sensorError = value
        }
    var esaCheck: Int = 0
        set(value) {
            field = value
            preferences.esaCheck = value
        }
    var remainingWarmup: Int = 0
        set(value) {
            field = value
            preferences.remainingWarmup = value
        }
    var remainingWear: Int = 0
        set(value) {
            field = value
            preferences.remainingWear = value
        }
    var paired: Boolean = false
        set(value) {
            field = value
            preferences.isSensorPaired = value
        }
    var naiEnabled: Boolean = false
        set(value) {
            field = value
            preferences.isNaiEnabled = value
        }
    /**
     * sensor has no custom setter, so it lives only in memory and is never persisted.
     */
    var sensor: SensorInfo? = null

    var bleDisconnectCount: Int = 0
        set(value) {
            field = value
            preferences.bleDisconnectCount = value
        }

    companion object {
        /**
         * Codes 6 and 8 both give SENSOR_TERMINATED. Any unlisted code, for example 4, falls
         * through to SENSOR_NO_ERROR, so an unknown code reads the same as no error.
         */
        fun from(errorEvent: MSLibre3SensorErrorEvent): SensorError {
            return when (errorEvent.errorCode) {
                3 -> SensorError.SENSOR_INSERTION_FAILURE
                5 -> SensorError.SENSOR_EXPIRED
                6 -> SensorError.SENSOR_TERMINATED
                7 -> SensorError.SENSOR_TRANSMISSION_ERROR
                8 -> SensorError.SENSOR_TERMINATED
                else -> SensorError.SENSOR_NO_ERROR
            }
        }

        /**
         * Matches on rawValue rather than the enum name, and null or unmatched input gives
         * SENSOR_NO_ERROR. For example, "SENSOR_ESA" returns SENSOR_ESA_CHECK, while
         * "SENSOR_ESA_CHECK" returns SENSOR_NO_ERROR.
         */
        fun getSensorError(rawValue: String?): SensorError {
            for (value in SensorError.values()) {
                if (value.rawValue == rawValue) return value
            }
            return SensorError.SENSOR_NO_ERROR
        }

        /**
         * Uses the same rawValue lookup for SensorStateValue. Null or unknown input returns
         * SENSOR_NOT_DETERMINED.
         */
        fun getSensorStateValue(rawValue: String?): SensorStateValue {
            for (value in SensorStateValue.values()) {
                if (value.rawValue == rawValue) return value
            }
            return SensorStateValue.SENSOR_NOT_DETERMINED
        }
    }

    /**
     * Calls this() first, so the default preferences are always used. It then assigns each value
     * through its setter, which writes every argument except sensor to preferences in the order
     * listed.
     */
    constructor(
        state: SensorStateValue,
        sensorId: String,
        sensorState: SensorLifeState,
        sensorError: SensorError,
        esaCheck: Int,
        remainingWarmup: Int,
        remainingWear: Int,
        paired: Boolean,
        naiEnabled: Boolean,
        sensor: SensorInfo?,
        bleDisconnectCount: Int) : this() {
        this.state = state
        this.sensorId = sensorId
        this.sensorLifeState = sensorState
        this.sensorError = sensorError
        this.esaCheck = esaCheck
        this.remainingWarmup = remainingWarmup
        this.remainingWear = remainingWear
        this.paired = paired
        this.naiEnabled = naiEnabled
        this.sensor = sensor
        this.bleDisconnectCount = bleDisconnectCount
    }

    enum class SensorStateValue(val rawValue: String) {
        SENSOR_NOT_DETERMINED("SENSOR_NOT_DETERMINED"),
        SENSOR_WARMUP("SENSOR_WARMUP"),
        SENSOR_ACTIVE("SENSOR_ACTIVE"),
        SENSOR_ENDED("SENSOR_ENDED"),
        SENSOR_ERROR("SENSOR_ERROR")
    }

    /**
     * rawValue is the string that getSensorError matches. The trailing comments give the event
     * codes that from() maps to each value.
     */
    enum class SensorError(val rawValue: String) {
        SENSOR_TRANSMISSION_ERROR("SENSOR_TRANSMISSION_ERROR"), // 0x7
        SENSOR_NOT_ACTIVE("SENSOR_NOT_ACTIVE"),
        SENSOR_EXPIRED("SENSOR_EXPIRED"), // 0x5
        SENSOR_IN_WARMUP("SENSOR_IN_WARMUP"),
        SENSOR_TERMINATED("SENSOR_TERMINATED"), // 0x6, 0x8
        SENSOR_INSERTION_FAILURE("SENSOR_INSERTION_FAILURE"), // 0x3
        SENSOR_NOT_COMPATIBLE("SENSOR_NOT_COMPATIBLE"),
        SENSOR_REMOVED("SENSOR_REMOVED"),
        SENSOR_ALREADY_STARTED("SENSOR_ALREADY_STARTED"),
        SENSOR_TEMPORARY_PROBLEM("SENSOR_TEMPORARY_PROBLEM"),
        SENSOR_HOT("SENSOR_HOT"),
        SENSOR_COLD("SENSOR_COLD"),
        SENSOR_RESPONSE_CORRUPT("SENSOR_RESPONSE_CORRUPT"),
        SENSOR_ESA_CHECK("SENSOR_ESA"),
        SENSOR_NO_ERROR("SENSOR_NO_ERROR"),
        SENSOR_NOT_YOURS("SENSOR_NOT_YOURS"),
        INVALID_DATA("INVALID_DATA")
    }

}
