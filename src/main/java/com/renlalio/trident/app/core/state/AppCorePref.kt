/*
 * Stores the app status and a set of sensor fields in the default shared preferences, one key per
 * field. Each getter reads its key with a fixed fallback and, for the enum-like types, maps the
 * stored raw text or number back through a lookup on that type. Each setter writes the value's raw
 * form under the same key. getFullSensorState builds one SensorState from these separate reads,
 * and setFullSensorState splits one back into them.
 */
package com.renlalio.trident.app.core.state

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.renlalio.trident.app.core.sensor.SensorState
import com.renlalio.trident.app.core.state.application.ApplicationStatus
import app.glucose3.SensorLifeState

class AppCorePref(context: Context) : CorePreferences {
    /**
     * The preferences are looked up on first use, not at construction, so the context is held
     * until a getter or setter first runs.
     */
    private val sharedPref: SharedPreferences by lazy { PreferenceManager.getDefaultSharedPreferences(context) }

    /**
     * A missing key is passed to the lookup as an empty string, so the lookup alone decides the
     * status returned in that case.
     */
    override fun getAppState(): ApplicationStatus = ApplicationStatus.getApplicationStatus(
        sharedPref.getString(APPLICATION_STATUS_KEY, "")
    )
    override fun setAppState(value: ApplicationStatus) {
        sharedPref.apply {
            this.putString(APPLICATION_STATUS_KEY, value.rawValue)
        }
    }

    /**
     * The non-null assertion makes this throw a NullPointerException whenever the lookup returns
     * null, whether for the stored text or for the empty fallback.
     */
    override fun getSensorState(): SensorState.SensorStateValue = SensorState.getSensorStateValue(
        sharedPref.getString(SENSOR_STATE_KEY, "")
    )!!
    override fun setSensorState(value: SensorState.SensorStateValue) {
        sharedPref.apply {
            this.putString(SENSOR_STATE_KEY, value.rawValue)
        }
    }

    /**
     * The same assertion applies here: a null result from the error lookup throws.
     */
    override fun getSensorError(): SensorState.SensorError = SensorState.getSensorError(
        sharedPref.getString(SENSOR_ERROR_KEY, "")
    )!!
    override fun setSensorError(value: SensorState.SensorError) {
        sharedPref.apply {
            this.putString(SENSOR_ERROR_KEY, value.rawValue)
        }
    }

    /**
     * Null is the fallback, so a missing key stays distinguishable from any stored id;
     * getFullSensorState relies on this to decide whether a sensor state exists.
     */
    override fun getSensorId(): String? = sharedPref.getString(SENSOR_ID_KEY, null)
    override fun setSensorId(value: String?) {
        sharedPref.apply {
            this.putString(SENSOR_ID_KEY, value)
        }
    }

    /**
     * A missing key reads as raw value 1, which fromRawValue then maps.
     */
    override fun getSensorLifeState(): SensorLifeState = SensorLifeState.fromRawValue(sharedPref.getInt(SENSOR_LIFE_KEY, 1))
    override fun setSensorLifeState(value: SensorLifeState) {
        sharedPref.apply {
            this.putInt(SENSOR_LIFE_KEY, value.rawValue)
        }
    }

    /**
     * Reads -1 when never written, like the warm-up and remaining-wear values below.
     */
    override fun getEsaCheck(): Int = sharedPref.getInt(SENSOR_ESA_CHECK_KEY, -1)
    override fun setEsaCheck(value: Int) {
        sharedPref.apply {
            this.putInt(SENSOR_ESA_CHECK_KEY, value)
        }
    }

    override fun getRemainingWarmup(): Int = sharedPref.getInt(SENSOR_WARMUP_KEY, -1)
    override fun setRemainingWarmup(value: Int) {
        sharedPref.apply {
            this.putInt(SENSOR_WARMUP_KEY, value)
        }
    }

    override fun getRemainingWear(): Int = sharedPref.getInt(SENSOR_REMAINING_WEAR_KEY, -1)
    override fun setRemainingWear(value: Int) {
        sharedPref.apply {
            this.putInt(SENSOR_REMAINING_WEAR_KEY, value)
        }
    }

    override fun isSensorPaired(): Boolean = sharedPref.getBoolean(SENSOR_PAIRED_KEY, false)
    override fun setSensorPaired(value: Boolean) {
        sharedPref.apply {
            this.putBoolean(SENSOR_PAIRED_KEY, value)
        }
    }

    override fun isNaiEnabled(): Boolean = sharedPref.getBoolean(SENSOR_NAI_KEY, false)
    override fun setNaiEnabled(value: Boolean) {
        sharedPref.apply {
            this.putBoolean(SENSOR_NAI_KEY, value)
        }
    }

    /**
     * A missing key reads as 0.
     */
    override fun getBleDisconnectCount(): Int = sharedPref.getInt(SENSOR_BLE_DISCONNECT_COUNT_KEY, 0)
    override fun setBleDisconnectCount(value: Int) {
        sharedPref.apply {
            this.putInt(SENSOR_BLE_DISCONNECT_COUNT_KEY, value)
        }
    }

    /**
     * Returns null when no sensor id is stored, whatever the other keys hold. Otherwise each field
     * comes from its own getter, and the tenth constructor argument is always passed as null.
     */
    override fun getFullSensorState(): SensorState? {
        return sensorId?.let {
            SensorState(
                state = sensorState,
                sensorId = it,
                sensorState = sensorLifeState,
                sensorError = sensorError,
                esaCheck = esaCheck,
                remainingWarmup = remainingWarmup,
                remainingWear = remainingWear,
                paired = isSensorPaired,
                naiEnabled = isNaiEnabled,
                null,
                bleDisconnectCount = bleDisconnectCount,
            )
        }
    }
    /**
     * A null argument writes nothing and keeps the earlier values. A non-null one overwrites the
     * ten stored fields in turn; the field built as null on read has no key and is not stored.
     */
    override fun setFullSensorState(value: SensorState?) {
        value?.let {
            sensorState = it.state
            sensorId = it.sensorId
            sensorLifeState = it.sensorLifeState
            sensorError = it.sensorError
            esaCheck = it.esaCheck
            remainingWarmup = it.remainingWarmup
            remainingWear = it.remainingWear
            isSensorPaired = it.paired
            isNaiEnabled = it.naiEnabled
            bleDisconnectCount = it.bleDisconnectCount
        }
    }

    /**
     * Changing any key string leaves values saved under the old key unread, so getters return
     * their fallbacks.
     */
    companion object {
        private const val APPLICATION_STATUS_KEY = "ACApplicationStatusKey"
        private const val SENSOR_STATE_KEY = "ACSensorState"
        private const val SENSOR_ERROR_KEY = "ACSensorStateError"
        private const val SENSOR_ESA_CHECK_KEY = "ACSensorStateESACheck"
        private const val SENSOR_ID_KEY = "ACSensorStateSensorId"
        private const val SENSOR_LIFE_KEY = "ACSensorStateLifeState"
        private const val SENSOR_WARMUP_KEY = "ACSensorStateRemainingWarmUp"
        private const val SENSOR_REMAINING_WEAR_KEY = "ACSensorStateRemainingWear"
        private const val SENSOR_PAIRED_KEY = "ACSensorStatePaired"
        private const val SENSOR_NAI_KEY = "ACSensorStateNAIEnabled"
        private const val SENSOR_BLE_DISCONNECT_COUNT_KEY = "ACSensorBLEDisconnectCount"
    }
}
