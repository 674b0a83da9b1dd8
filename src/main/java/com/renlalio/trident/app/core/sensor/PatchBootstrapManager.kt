/*
 * Restores the last valid sensor at app startup and reports the outcome as a pair of startup state
 * and warmup minutes left. bootStrap does its work once per process: for device type 3 it rebuilds
 * connection parameters from the stored sensor record, starts a connection, loads time zone
 * changes, broadcasts an activation event and starts the Bluetooth service. checkActiveSensor
 * repeats the same checks and event without connecting, loading time zone changes or starting
 * Bluetooth, and can be called any number of times.
 */
package com.renlalio.trident.app.core.sensor

import android.content.Context
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.database.SensorEventHandler
import com.renlalio.trident.app.database.managers.SensorManager
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.frameworks.mobileservices.ServiceAdaptor
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3DeviceActivatedEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.libre3SensorInitParam
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.startup.Bootstrapper
import java.util.Base64

object PatchBootstrapManager {
    private val TAG: String = PatchBootstrapManager::class.java.name

    /**
     * First value of each returned pair; the second value is warmup minutes left, nonzero only
     * with PATCH_WARMUP.
     */
    const val STARTUP_STATE_ALREADY_INITIALIZED: Int = 0
    const val STARTUP_STATE_NO_PATCH: Int = 1
    const val STARTUP_STATE_PATCH_ENDED: Int = 2
    const val STARTUP_STATE_PATCH_WARMUP: Int = 3
    const val STARTUP_STATE_PATCH_ACTIVE: Int = 4

    /**
     * Set before any sensor check, so a second bootStrap call returns ALREADY_INITIALIZED even if
     * the first found no sensor or failed to connect.
     */
    var isInitialized = false

    fun bootStrap(): Pair<Int, Int> {
        if (isInitialized) {
            return Pair(STARTUP_STATE_ALREADY_INITIALIZED, 0)
        }
        isInitialized = true

        // A missing or invalid last sensor ends bootstrap with NO_PATCH.
        val lastSensorEntity = SensorManager.getSensorFromLastEvent()?.takeIf { it.isValid() }
            ?: return Pair(STARTUP_STATE_NO_PATCH, 0)

        // Minutes elapsed since activation; for example, 1200 seconds after activation gives 20.
        val assumedLifeCount =
            (AppClock.currentTimeSeconds() - lastSensorEntity.activationDateUTC.time / 1000) / 60
        // device type 3: Libre 3 sensor
        return if (lastSensorEntity.deviceType == 3) {
            // Rebuilds connection parameters from the stored record; the stored PIN is Base64 text
            // and is decoded to bytes here.
            val params = libre3SensorInitParam().apply {
                firstConnect = false
                activationTime = lastSensorEntity.activationDateUTC
                blePIN = Base64.getDecoder().decode(lastSensorEntity.blePIN)
                serialNumber = lastSensorEntity.serialNumber
                lastLifeCountReceived = lastSensorEntity.currentLifeCount
                lastHistoricLifeCountReceived = lastSensorEntity.lastHistoricLifCount
                lastEventReceived = lastSensorEntity.lastEvent
                securityVersion = lastSensorEntity.securityVersion
                useBLDirectConnect = true
                wearDuration = lastSensorEntity.wearDuration
                // A record without factory data flips firstConnect back to true.
                if (lastSensorEntity.factoryData == null) {
                    firstConnect = true
                }
            }
            // Is there still a pending patch context?
            val patchContext = TridentMainApplication.getInstance().getSharedPreferences(
                "Libre3PatchContext", Context.MODE_PRIVATE
            ).getString("Libre3PatchContext", null)
            // A saved patch context is Base64-decoded into exportedkAuth; without one, that field
            // is not set.
            if (patchContext != null) {
                params.exportedkAuth = Base64.getDecoder().decode(patchContext)
            }
            // A null result aborts with NO_PATCH before any time zone load, event or Bluetooth
            // start.
            ServiceAdaptor.getInstance().initiateConnect(
                3,
                lastSensorEntity.sensorUID,
                "Libre3_Sensor_1", params
            )
                ?: return Pair(STARTUP_STATE_NO_PATCH, 0)

            // Runs only after a connection was started, and before the activation event is sent.
            SensorEventHandler.loadTimeZoneChanges(lastSensorEntity.activationDateUTC)
            // Built from the stored record, reusing the decoded PIN from params.
            val deviceActivatedEvent = MSLibre3DeviceActivatedEvent(
                lastSensorEntity.deviceType, lastSensorEntity.serialNumber,
                lastSensorEntity.sensorUID,
                lastSensorEntity.productType, lastSensorEntity.localization,
                lastSensorEntity.generation, lastSensorEntity.fwVersion,
                lastSensorEntity.activationDateUTC, lastSensorEntity.wearDuration,
                lastSensorEntity.warmupDuration, lastSensorEntity.status,
                lastSensorEntity.receiverID, 1.0, params.blePIN, lastSensorEntity.securityVersion, true
            )
            EventBus.getInstance().sendEvent(deviceActivatedEvent)

            Bootstrapper.startBluetoothService()

            // For example, a warmupDuration of 60 with 20 minutes elapsed leaves 40, giving
            // (PATCH_WARMUP, 40); at 60 or more minutes the result is zero or less and the sensor
            // is reported active.
            val warmupMinutesRemaining = lastSensorEntity.warmupDuration - assumedLifeCount.toInt()

            if (warmupMinutesRemaining > 0) {
                return Pair(STARTUP_STATE_PATCH_WARMUP, warmupMinutesRemaining)
            }

            return Pair(STARTUP_STATE_PATCH_ACTIVE, 0)
        } else if (lastSensorEntity.deviceType == 4) {
            return Pair(STARTUP_STATE_PATCH_ACTIVE, 0)
        } else {
            // Any other device type reports NO_PATCH, and isInitialized stays true.
            Logger.error(TAG, "Virtual sensor bootup not supported in this version")
            return Pair(STARTUP_STATE_NO_PATCH, 0)
        }
    }

    /**
     * Ignores isInitialized, so each call rereads the last sensor and sends a fresh activation
     * event.
     */
    fun checkActiveSensor(): Pair<Int, Int> {
        val lastSensorEntity = SensorManager.getSensorFromLastEvent()?.takeIf { it.isValid() }
            ?: return Pair(STARTUP_STATE_NO_PATCH, 0)

        val assumedLifeCount =
            (AppClock.currentTimeSeconds() - lastSensorEntity.activationDateUTC.getTime() / 1000) / 60
        // device type 3: Libre 3 sensor
        if (lastSensorEntity.deviceType == 3) {
            val params = libre3SensorInitParam().apply{
                firstConnect = false
                activationTime = lastSensorEntity.activationDateUTC
                blePIN = Base64.getDecoder().decode(lastSensorEntity.blePIN)
                serialNumber = lastSensorEntity.serialNumber
                lastLifeCountReceived = lastSensorEntity.currentLifeCount
                lastHistoricLifeCountReceived = lastSensorEntity.lastHistoricLifCount
                lastEventReceived = lastSensorEntity.lastEvent
                securityVersion = lastSensorEntity.securityVersion
                useBLDirectConnect = true
                wearDuration = lastSensorEntity.wearDuration
                if (lastSensorEntity.factoryData == null) {
                    firstConnect = true
                }
            }
            // Is there still a pending patch context?
            val patchContext = TridentMainApplication.getInstance().getSharedPreferences(
                "Libre3PatchContext", Context.MODE_PRIVATE
            ).getString("Libre3PatchContext", null)
            if (patchContext != null) {
                params.exportedkAuth = Base64.getDecoder().decode(patchContext)
            }

            val deviceActivatedEvent = MSLibre3DeviceActivatedEvent(
                lastSensorEntity.deviceType, lastSensorEntity.serialNumber,
                lastSensorEntity.sensorUID,
                lastSensorEntity.productType, lastSensorEntity.localization,
                lastSensorEntity.generation, lastSensorEntity.fwVersion,
                lastSensorEntity.activationDateUTC, lastSensorEntity.wearDuration,
                lastSensorEntity.warmupDuration, lastSensorEntity.status,
                lastSensorEntity.receiverID, 1.0, params.blePIN, lastSensorEntity.securityVersion, true
            )
            // Sent for every valid type 3 sensor, whatever the warmup outcome.
            EventBus.getInstance().sendEvent(deviceActivatedEvent)

            // Same arithmetic as in bootStrap: this value is positive only while the sensor is
            // still warming up.
            val warmupMinutesRemaining = lastSensorEntity.warmupDuration - assumedLifeCount.toInt()

            if (warmupMinutesRemaining > 0) {
                return Pair(STARTUP_STATE_PATCH_WARMUP, warmupMinutesRemaining)
            }

            return Pair(STARTUP_STATE_PATCH_ACTIVE, 0)
        } else if (lastSensorEntity.deviceType == 4) {
            return Pair(STARTUP_STATE_PATCH_ACTIVE, 0)
        }
        Logger.error(TAG, "Virtual sensor bootup not supported in this version")
        return Pair(STARTUP_STATE_NO_PATCH, 0)
    }
}
