/*
 * Keeps one in-memory sensor state record, restores it from preferences at construction and
 * attaches the matching database sensor row to it. App events and mobile-service events change
 * that record. A sensor activation builds a fresh record and persists it through setSensorState.
 * Every other event edits the current object in place through safe calls and never calls store.
 * When a sensor ends or reports an error, the manager compares the sensor's stored reading count
 * and BLE disconnect count against thresholds and logs an app event for each one that fails.
 * Callers get the instance from getInstance in the companion.
 */
package com.renlalio.trident.app.core.sensor

import com.renlalio.trident.app.core.state.CorePreferences
import com.renlalio.trident.app.database.managers.AppEventManager
import com.renlalio.trident.app.database.managers.GlucoseDataManager
import com.renlalio.trident.app.database.managers.SensorManager
import com.renlalio.trident.app.entities.EventType
import com.renlalio.trident.app.entities.SensorEntity
import com.renlalio.trident.app.frameworks.alarms.events.AMSensorEndedEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMSensorWarmingUpEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMSensorWarmupCompleteEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMSensorWearDurationUpdateEvent
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.frameworks.eventbus.Event
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.frameworks.mobileservices.MSEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3DeviceActivatedEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3DisconnectEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3ESACheckEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3SensorErrorEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.libre3SensorDriver
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.util.DurationFormatter
import com.renlalio.trident.app.util.TimeProvider
import com.renlalio.trident.app.util.TimeSource
import app.event.StatusEvent
import app.glucose2.ProductType
import app.glucose3.ErrorCategory
import app.glucose3.SensorInfo
import app.glucose3.SensorLifeState
import glucose.EntityGlucoseReading
import glucose.SensorActivatedEvent
import java.time.ZonedDateTime

/**
 * Uses timeOsFunctions only to pick the zone for the activation date in getSensor, and
 * appCorePrefs both as the store for the full state and as the fallback source for the sensor id
 * and disconnect count.
 */
class SensorStateManager(
    private val timeOsFunctions: TimeSource,
    private val appCorePrefs: CorePreferences
) {
    private val TAG: String = SensorStateManager::class.java.getName()

    /**
     * Null when preferences hold no saved state; while it is null, every in-place update in the
     * update methods does nothing, and only setSensorState or sensorState(...) can install a
     * record.
     */
    var sensorState: SensorState? = null
        private set

    init {
        // Loading in init means the saved state and its sensor row are present before the first
        // event arrives.
        val loadSensorState: SensorState? = loadSensorState()

        this.sensorState = loadSensorState
    }

    /**
     * Takes the id from the current state, or from preferences when there is no state, and returns
     * a triple only when the sensor row exists and its reading count is below half its wear
     * duration; otherwise returns null.
     */
    private fun checkBLEDataLessThanFiftyPercent(): Triple<Boolean?, Double?, String?>? {
        val sensorState: SensorState? = this.sensorState
        val sensorId: String? =
            sensorState?.sensorId ?: this.appCorePrefs.getSensorId()

        if (sensorId == null) {
            return null
        }

        val findSensorBySerial: SensorEntity? = SensorManager.findSensorBySerial(sensorId)
        var glucoseReadingsTriple: Triple<Boolean?, Double?, String?>? = null

        if (findSensorBySerial != null) {
            val wearDuration: Int = findSensorBySerial.wearDuration
            val size: Int = GlucoseDataManager.getReadingsBySensor(sensorId).size

            // Integer division: with wearDuration 20160 and 9000 readings, 9000 < 10080, so the
            // triple holds true and 9000/20160 ≈ 0.446; a wear duration of 0 can never pass, so
            // the ratio never divides by zero.
            if (size < wearDuration / 2) {
                glucoseReadingsTriple = Triple<Boolean?, Double?, String?>(
                    true,
                    java.lang.Double.valueOf(size.toDouble() / wearDuration), sensorId
                )
            }
        }
        return glucoseReadingsTriple
    }

    /**
     * The early return also skips the disconnect check, so high disconnects are only logged for a
     * known sensor whose readings fall below half its wear duration.
     */
    private fun checkBleCharacterization() {
        val checkBLEDataLessThanFiftyPercent: Triple<Boolean?, Double?, String?> =
            checkBLEDataLessThanFiftyPercent()
                ?: return

        val ratio: String? = checkBLEDataLessThanFiftyPercent.second.toString()
        val sensorId: String? = checkBLEDataLessThanFiftyPercent.third
        // The first element is only ever built as true, so the non-null assertion holds and the
        // branch below always runs.
        val booleanValue: Boolean = checkBLEDataLessThanFiftyPercent.first!!

        if (booleanValue) {
            val eventCode = EventType.BleDataCountLow.rawValue
            val date = DurationFormatter.currentDateTime(AppCore.timeOsFunctions).toDate()
            val id = TimeProvider.currentTimeZone().id
            val stringBuilder = StringBuilder()
            stringBuilder.append("P Value = ")
            stringBuilder.append(ratio)
            stringBuilder.append(" for sensor = ")
            stringBuilder.append(sensorId)

            AppEventManager.addBlocking(
                eventCode, date, id, "",
                stringBuilder.toString(), false, 0
            )
        }

        // Strictly more than 5: six disconnects log an event, five do not.
        val checkNumBLEDisconnects: Int = checkNumBLEDisconnects()

        if (checkNumBLEDisconnects > 5) {
            val eventCode2 = EventType.BleDisconnectsHigh.rawValue
            val date2 = DurationFormatter.currentDateTime(AppCore.timeOsFunctions).toDate()
            val id2 = TimeProvider.currentTimeZone().id
            val stringBuilder2 = StringBuilder()
            stringBuilder2.append(checkNumBLEDisconnects)
            stringBuilder2.append(" = number of BLE Disconnects,  for sensor = ")
            stringBuilder2.append(sensorId)
            stringBuilder2.append(" ")

            AppEventManager.addBlocking(
                eventCode2,
                date2,
                id2,
                "",
                stringBuilder2.toString(),
                false,
                0
            )
        }
    }

    /**
     * Prefers the live state's counter, falling back to the value kept in preferences when no
     * state is loaded.
     */
    private fun checkNumBLEDisconnects(): Int {
        val sensorState: SensorState? = this.sensorState

        if (sensorState != null) {
            return sensorState.bleDisconnectCount
        }

        return appCorePrefs.getBleDisconnectCount()
    }

    /**
     * Copies the database row field by field into a SensorInfo, passing the raw product type
     * integer rather than the resolved enum.
     */
    private fun getSensor(sensorEntity: SensorEntity): SensorInfo {
        var productType: ProductType? = ProductType.fromRawValue(sensorEntity.productType)

        if (productType == null) {
            productType = ProductType.OTHERS
        }

        val serialNumber: String = sensorEntity.serialNumber
        val sensorUID: String = sensorEntity.sensorUID
        val productType2: Int = sensorEntity.productType
        val localization: Int = sensorEntity.localization
        val generation: Int = sensorEntity.generation
        val hwVersion: String = sensorEntity.hwVersion
        val swVersion: String = sensorEntity.swVersion

        // Re-expresses the stored UTC activation instant in the device's current time zone from
        // timeOsFunctions.
        val activationDate = ZonedDateTime.ofInstant(
            sensorEntity.activationDateUTC.toInstant(),
            this.timeOsFunctions.getCurrentTimeZone().toZoneId()
        )

        val wearDuration: Int = sensorEntity.wearDuration
        val currentLifeCount: Int = sensorEntity.currentLifeCount
        val status: Int = sensorEntity.status

        return SensorInfo(
            serialNumber,
            sensorUID,
            productType2,
            localization,
            generation,
            hwVersion,
            swVersion,
            activationDate,
            wearDuration,
            currentLifeCount,
            status
        )
    }

    private fun loadUserPrefSensorState(): SensorState? {
        val fullSensorState: SensorState? = this.appCorePrefs.getFullSensorState()

        return fullSensorState
    }

    /**
     * Only a non-null state is written to preferences; passing null clears the in-memory state but
     * leaves the stored one.
     */
    private fun setSensorState(sensorState: SensorState?) {
        if (sensorState != null) {
            store(sensorState)
        }
        this.sensorState = sensorState
    }

    private fun store(sensorState: SensorState) {
        this.appCorePrefs.setFullSensorState(sensorState)
    }

    /**
     * Returns the saved state with a freshly built sensor attached when the database knows its
     * serial, or the saved state unchanged when it does not.
     */
    fun loadSensorState(): SensorState? {
        val loadUserPrefSensorState: SensorState = loadUserPrefSensorState()
            ?: return null

        val findSensorBySerial: SensorEntity? =
            SensorManager.findSensorBySerial(loadUserPrefSensorState.sensorId)

        if (findSensorBySerial == null) {
            return loadUserPrefSensorState
        }

        loadUserPrefSensorState.sensor = getSensor(findSensorBySerial)

        return loadUserPrefSensorState
    }

    /**
     * Public entry point that replaces the in-memory state and persists it when it is non-null.
     */
    fun sensorState(sensorState: SensorState?) {
        setSensorState(sensorState)
    }

    /**
     * Dispatches on the event's runtime type; event types not matched below leave the state
     * untouched.
     */
    fun update(event: Event) {
        var findSensorBySerial: SensorEntity? = null

        if (event is SensorActivatedEvent) {
            val activatedEvent: SensorActivatedEvent = event
            findSensorBySerial =
                SensorManager.findSensorBySerial(activatedEvent.serialNumber)

            // An activation for a serial not in the database exits update entirely, with no state
            // change.
            if (findSensorBySerial == null) {
                return
            }
            // Converts the millisecond activation time to seconds, then whole minutes; the
            // absolute value keeps an activation time in the future positive, e.g. 600 s apart
            // gives 10.
            val minutesSinceActivation: Int = Math.abs(
                (
                        (
                                AppClock.currentTimeSeconds()
                                        - activatedEvent.activationDateUTC.time / 1000
                                ) / 60
                        ).toInt()
            )
            // These edits touch the previous state object, which setSensorState replaces a few
            // lines down.
            this.sensorState?.paired = true

            this.sensorState?.sensorId = activatedEvent.serialNumber

            var sensorLifeState = SensorLifeState.WARMUP
            var sensorError = SensorState.SensorError.SENSOR_IN_WARMUP
            var sensorStateValue = SensorState.SensorStateValue.SENSOR_WARMUP

            // Example: warmupDuration 60 and 10 minutes elapsed keeps WARMUP with 50 minutes of
            // warmup left; at 60 or more the life state becomes READY while the state value stays
            // SENSOR_WARMUP.
            if (minutesSinceActivation >= activatedEvent.warmupDuration) {
                sensorLifeState = SensorLifeState.READY
                sensorError = SensorState.SensorError.SENSOR_NO_ERROR
            }

            // The expiry test uses the database row's wear duration, overriding every earlier
            // choice and marking the sensor ended and unpaired.
            if (minutesSinceActivation > findSensorBySerial.wearDuration) {
                this.sensorState?.sensorLifeState = SensorLifeState.EXPIRED
                sensorStateValue = SensorState.SensorStateValue.SENSOR_ENDED
                sensorLifeState = SensorLifeState.EXPIRED
                sensorError = SensorState.SensorError.SENSOR_EXPIRED
                this.sensorState?.paired = false
            }

            // Remaining warmup is clamped at 0, but remaining wear is the event's wear duration
            // minus elapsed minutes and turns negative once that is exceeded.
            val newState = SensorState(
                sensorStateValue,  // State
                activatedEvent.serialNumber,  // Sensor ID
                sensorLifeState,  // Sensor State
                sensorError,  // Sensor Error
                0,  // ESA Check
                if (minutesSinceActivation < activatedEvent.warmupDuration) activatedEvent.warmupDuration - minutesSinceActivation else 0,
                activatedEvent.wearDuration - minutesSinceActivation,
                true,
                false,  // NAI enabled
                getSensor(findSensorBySerial),  // Sensor
                0,
            )
            setSensorState(newState)

            // This runs after setSensorState and keeps the current object's error equal to the
            // error chosen above.
            this.sensorState?.sensorError = sensorError
        } else if (event is EntityGlucoseReading) {
            this.sensorState?.paired = true

            // Pairing is marked on any reading, but the error is cleared only by a positive
            // glucose value.
            if (event.currentGlucose > 0.0) {
                this.sensorState?.sensorError = SensorState.SensorError.SENSOR_NO_ERROR
            }
        } else if (event is AMSensorWarmingUpEvent) {
            this.sensorState?.sensorLifeState = SensorLifeState.WARMUP

            this.sensorState?.remainingWarmup = event.getRemainingMinutes()
        } else if (event is AMSensorWarmupCompleteEvent) {
            this.sensorState?.sensorLifeState = SensorLifeState.READY

            this.sensorState?.remainingWarmup = 0
        } else if (event is AMSensorWearDurationUpdateEvent) {
            this.sensorState?.remainingWear = event.getRemainingWearDuration()
        } else if (event is AMSensorEndedEvent) {
            // Marks expiry before running the BLE checks, which read the sensor id still held in
            // the state.
            this.sensorState?.sensorLifeState = SensorLifeState.EXPIRED

            this.sensorState?.remainingWear = 0

            ServiceDirectory.INSTANCE.analyticsManager.logEvent("sensor_terminated_expired")
            checkBleCharacterization()
            libre3SensorDriver.runAvgRssiErrorCheck()
        }
    }

    /**
     * Handles mobile-service events; each branch edits the current object in place and none
     * persists it.
     */
    fun update(mSEvent: MSEvent) {
        if (mSEvent is MSLibre3DeviceActivatedEvent) {
            this.sensorState?.paired = true
            this.sensorState?.sensorId = mSEvent.getSerialNumber()
        } else if (mSEvent is MSLibre3DisconnectEvent) {
            this.sensorState?.paired = false
            this.sensorState?.sensorId = ""
            this.sensorState?.sensorError = SensorState.SensorError.SENSOR_TRANSMISSION_ERROR
            // The disconnect counter only grows while a state is loaded; with no state the
            // increment is lost.
            this.sensorState?.let { it.bleDisconnectCount += 1 }
        } else if (mSEvent is MSLibre3SensorErrorEvent) {
            this.sensorState?.sensorError = SensorState.Companion.from(mSEvent)
            this.sensorState?.paired = false
            // Runs before the sensor id is cleared, so the reading lookup uses the id of the
            // sensor that just failed.
            checkBleCharacterization()
            this.sensorState?.sensorId = ""
            this.sensorState?.state = SensorState.SensorStateValue.SENSOR_ENDED
            this.sensorState?.sensorLifeState = SensorLifeState.ENDED
        } else if (mSEvent is MSLibre3ESACheckEvent) {
            this.sensorState?.sensorError = SensorState.SensorError.SENSOR_ESA_CHECK
            this.sensorState?.esaCheck = mSEvent.getRemainingDurationMinutes()
            val sensorFromLastEvent: SensorEntity? =
                SensorManager.getSensorFromLastEvent()
            val serialNumber: String? = sensorFromLastEvent?.serialNumber
            if (serialNumber != null) {
                // Only report once per sensor: skip if an ESA event for this serial already exists
                var notYetReported: Boolean = true
                // Scans recent events for code 380, the same code the StatusEvent below sends,
                // matching on the serial stored in eventData.
                val iterator = AppEventManager.getRecentEventsByErrorCode(
                    380,
                    AppClock.getCurrentTime()
                ).iterator()
                while (true) {
                    if (!iterator.hasNext()) {
                        break
                    }
                    if (iterator.next().eventData == serialNumber) {
                        notYetReported = false
                        break
                    }
                }
                // The status event goes out at most once per serial while an earlier one is still
                // returned as recent.
                if (notYetReported) {
                    EventBus.getInstance()
                        .sendEvent(
                            StatusEvent(
                                serialNumber,
                                380,
                                ErrorCategory.SensorException.rawValue,
                                true
                            )
                        )
                }
            }
        }
    }

    /**
     * getInstance locks on the companion, so concurrent first calls build one instance; the
     * TimeSource from the first call is kept and later arguments are ignored.
     */
    companion object {
        @Volatile
        private var INSTANCE: SensorStateManager? = null

        fun getInstance(timeOsFunctions: TimeSource): SensorStateManager {
            synchronized(this) {
                var sensorStateManager = INSTANCE

                if (sensorStateManager == null) {
                    sensorStateManager = SensorStateManager(
                        timeOsFunctions,
                        Bootstrapper.appCorePrefs
                    )

                    INSTANCE = sensorStateManager
                }
                return sensorStateManager
            }
        }
    }
}
