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
import app.glucose3.SensorState2 as SensorLifeState
import glucose.EntityGlucoseReading
import glucose.SensorActivatedEvent
import kotlin.Triple as GlucoseReadingsTriple
import java.time.ZonedDateTime
import java.util.Date

/**
 * Holds the current sensor state and updates it from app and mobile-service events. It writes to
 * CorePreferences only when a whole new state is set.
 */
class SensorStateManager(
    private val timeOsFunctions: TimeSource,
    private val appCorePrefs: CorePreferences
) {
    private val TAG: String = SensorStateManager::class.java.getName()

    var sensorState: SensorState? = null
        private set

    /**
     * Loads the stored state with its sensor info refreshed from the database. sensorState stays
     * null when preferences hold none.
     */
    init {
        val loadSensorState: SensorState? = loadSensorState()

        if (loadSensorState != null) {
            val sensorId: String? = loadSensorState.sensorId
            val stringBuilder = StringBuilder()
            stringBuilder.append("init: ")
            stringBuilder.append(sensorId)
        }

        this.sensorState = loadSensorState
    }

    /**
     * Returns null when no sensor id is known, when the sensor is not in the database, or when the
     * stored reading count is at least half of wearDuration. Otherwise it returns (true, count /
     * wearDuration, id). The id comes from the in-memory state first and from preferences when
     * that yields null.
     */
    private fun checkBLEDataLessThanFiftyPercent(): GlucoseReadingsTriple<Boolean?, Double?, String?>? {
        val sensorState: SensorState? = this.sensorState
        val sensorId: String? =
            sensorState?.sensorId ?: this.appCorePrefs.getSensorId()

        if (sensorId == null) {
            return null
        }

        val findSensorBySerial: SensorEntity? = SensorManager.findSensorBySerial(sensorId)
        var glucoseReadingsTriple: GlucoseReadingsTriple<Boolean?, Double?, String?>? = null

        if (findSensorBySerial != null) {
            val wearDuration: Int = findSensorBySerial.wearDuration
            val size: Int = GlucoseDataManager.getReadingsBySensor(sensorId).size

            // Integer division: a wearDuration of 21 gives a threshold of 10. With a wearDuration
            // of 0 the test is never true, so the ratio never divides by zero. Example:
            // wearDuration 20160 and 9000 readings give 9000 < 10080 and a ratio of about 0.446.
            if (size < wearDuration / 2) {
                glucoseReadingsTriple = GlucoseReadingsTriple<Boolean?, Double?, String?>(
                    true,
                    java.lang.Double.valueOf(size.toDouble() / wearDuration), sensorId
                )
            }
        }
        return glucoseReadingsTriple
    }

    /**
     * Returns before the disconnect check when the reading-count check gives null. A high
     * disconnect count is therefore logged only for a sensor that also has few readings.
     */
    private fun checkBleCharacterization() {
        val checkBLEDataLessThanFiftyPercent: GlucoseReadingsTriple<Boolean?, Double?, String?> =
            checkBLEDataLessThanFiftyPercent()
                ?: return

        val ratio: String? = checkBLEDataLessThanFiftyPercent.second.toString()
        val sensorId: String? = checkBLEDataLessThanFiftyPercent.third
        // The first element is only ever built as true, so !! cannot throw and this branch always
        // runs once reached.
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

        val checkNumBLEDisconnects: Int = checkNumBLEDisconnects()

        // The comparison is strict: five disconnects log nothing, and six log BleDisconnectsHigh.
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
     * The in-memory state's count wins whenever a state exists. Preferences are read only when
     * there is none.
     */
    private fun checkNumBLEDisconnects(): Int {
        val sensorState: SensorState? = this.sensorState

        if (sensorState != null) {
            return sensorState.bleDisconnectCount
        }

        return appCorePrefs.getBleDisconnectCount()
    }

    /**
     * The activation date is expressed in the device's time zone as it is at call time, so the
     * same entity can yield a different local time after a zone change.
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

        if (fullSensorState != null) {
            val sensorId: String? = fullSensorState.sensorId
            val state: SensorState.SensorStateValue? = fullSensorState.state
            val sensorLifeState: SensorLifeState? = fullSensorState.sensorLifeState
            val sensorError: SensorState.SensorError? = fullSensorState.sensorError
            val esaCheck: Int = fullSensorState.esaCheck
            val remainingWarmup: Int = fullSensorState.remainingWarmup
            val remainingWear: Int = fullSensorState.remainingWear
            val paired: Boolean = fullSensorState.paired
            val naiEnabled: Boolean = fullSensorState.naiEnabled

            val stringBuilder = StringBuilder()
            stringBuilder.append("UserDefault fetch -\n sensorId: ")
            stringBuilder.append(sensorId)
            stringBuilder.append("\n state: ")
            stringBuilder.append(state)
            stringBuilder.append("\n sensorState: ")
            stringBuilder.append(sensorLifeState)
            stringBuilder.append("\n sensorError: ")
            stringBuilder.append(sensorError)
            stringBuilder.append("\n esaCheck: ")
            stringBuilder.append(esaCheck)
            stringBuilder.append("\n remainingWarmup: ")
            stringBuilder.append(remainingWarmup)
            stringBuilder.append("\n remainingWear: ")
            stringBuilder.append(remainingWear)
            stringBuilder.append("\n paired: ")
            stringBuilder.append(paired)
            stringBuilder.append("\n naiEnabled: ")
            stringBuilder.append(naiEnabled)
            stringBuilder.append("\n")
        }

        return fullSensorState
    }

    /**
     * Only a non-null state is written to preferences, and it is stored before it becomes current.
     * Passing null clears the in-memory state but leaves the stored one, so the next
     * loadSensorState brings it back.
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
     * Returns null when preferences hold no state. If the serial is not in the database, the
     * stored state is returned without fresh sensor info. Otherwise its sensor info is rebuilt
     * from the database row.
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
     * Public entry to setSensorState. A non-null value is also stored in preferences.
     */
    fun sensorState(sensorState: SensorState?) {
        setSensorState(sensorState)
    }

    /**
     * Only SensorActivatedEvent replaces and stores the state. Every other branch changes fields
     * of the current object and does nothing to it when no state exists.
     */
    fun update(event: Event) {
        val stringBuilder = StringBuilder()
        stringBuilder.append("update: ")
        stringBuilder.append(event)

        var findSensorBySerial: SensorEntity? = null

        if (event is SensorActivatedEvent) {
            val activatedEvent: SensorActivatedEvent = event
            val serialNumber: String? = activatedEvent.serialNumber
            val stringBuilder2 = StringBuilder()
            stringBuilder2.append("update DBSensorActivatedEvent: event.serialNumber ")
            stringBuilder2.append(serialNumber)
            findSensorBySerial =
                SensorManager.findSensorBySerial(activatedEvent.serialNumber)

            // An activation for a serial not in the database exits update entirely, with no state
            // change and no trailing state summary.
            if (findSensorBySerial == null) {
                return
            }
            // Whole minutes between now and the event's activation time. The millisecond date is
            // divided by 1000 to match currentTimeSeconds. Division truncates toward zero, and abs
            // makes a future activation count as elapsed. Example: now 1,000,000 s and activation
            // 999,100,000 ms give 900 s, so 15 minutes.
            val minutesSinceActivation: Int = Math.abs(
                (
                        (
                                AppClock.currentTimeSeconds()
                                        - activatedEvent.activationDateUTC.time / 1000
                                ) / 60
                        ).toInt()
            )
            val activationDateUTC: Date? = findSensorBySerial.activationDateUTC
            val time: Long = findSensorBySerial.activationDateUTC.time
            val stringBuilder3 = StringBuilder()
            stringBuilder3.append("update currentLifeCount: ")
            stringBuilder3.append(minutesSinceActivation)
            stringBuilder3.append(" sensorEntity.activationDate ")
            stringBuilder3.append(activationDateUTC)
            stringBuilder3.append("  sensorEntity.activationDate.time ")
            stringBuilder3.append(time)

            // These setters act on the previous state object. The new SensorState built below
            // replaces it, so these changes do not carry into the new state.
            val sensorState: SensorState? = this.sensorState

            if (sensorState != null) {
                sensorState.paired = true
            }

            val sensorState2: SensorState? = this.sensorState

            if (sensorState2 != null) {
                sensorState2.sensorId = activatedEvent.serialNumber
            }

            var sensorLifeState = SensorLifeState.WARMUP
            var sensorError = SensorState.SensorError.SENSOR_IN_WARMUP
            var sensorStateValue = SensorState.SensorStateValue.SENSOR_WARMUP

            // Warmup counts as done at exactly getWarmupDuration minutes. sensorStateValue stays
            // SENSOR_WARMUP here and only changes on expiry.
            if (minutesSinceActivation >= activatedEvent.warmupDuration) {
                sensorLifeState = SensorLifeState.READY
                sensorError = SensorState.SensorError.SENSOR_NO_ERROR
            }

            // Expiry uses the stored entity's wearDuration and a strict comparison, so at exactly
            // wearDuration minutes the sensor is not expired. Remaining wear below uses the
            // event's wear duration instead.
            if (minutesSinceActivation > findSensorBySerial.wearDuration) {
                val sensorState3: SensorState? = this.sensorState

                if (sensorState3 != null) {
                    sensorState3.sensorLifeState = SensorLifeState.EXPIRED
                }
                sensorStateValue = SensorState.SensorStateValue.SENSOR_ENDED
                sensorLifeState = SensorLifeState.EXPIRED
                sensorError = SensorState.SensorError.SENSOR_EXPIRED
                val sensorState4: SensorState? = this.sensorState

                if (sensorState4 != null) {
                    sensorState4.paired = false
                }
            }

            // Remaining warmup is zero once warmup has passed. Remaining wear is not clamped, so
            // it goes negative after the wear duration. Example: warmup 60, wear 20160 and 15
            // minutes elapsed give 45 and 20145.
            val sensorState5 = SensorState(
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
            setSensorState(sensorState5)

            // This runs after setSensorState and keeps the current object's error equal to the
            // error chosen above.
            val sensorState6: SensorState? = this.sensorState

            if (sensorState6 != null) {
                sensorState6.sensorError = sensorError
            }
        } else if (event is EntityGlucoseReading) {
            val sensorState7: SensorState? = this.sensorState

            if (sensorState7 != null) {
                sensorState7.paired = true
            }

            // Pairing is marked on every reading. The error is cleared only for a glucose value
            // above 0.0, so a zero reading keeps the previous error.
            if (event.currentGlucose > 0.0) {
                val sensorState8: SensorState? = this.sensorState

                if (sensorState8 != null) {
                    sensorState8.sensorError = SensorState.SensorError.SENSOR_NO_ERROR
                }
            }
        } else if (event is AMSensorWarmingUpEvent) {
            val remainingMinutes: Int = event.getRemainingMinutes()
            val stringBuilder5 = StringBuilder()
            stringBuilder5.append("AMSensorWarmingUpEvent: ")
            stringBuilder5.append(remainingMinutes)

            val sensorState9: SensorState? = this.sensorState

            if (sensorState9 != null) {
                sensorState9.sensorLifeState = SensorLifeState.WARMUP
            }

            val sensorState10: SensorState? = this.sensorState

            if (sensorState10 != null) {
                sensorState10.remainingWarmup = event.getRemainingMinutes()
            }
        } else if (event is AMSensorWarmupCompleteEvent) {
            val sensorState11: SensorState? = this.sensorState

            if (sensorState11 != null) {
                sensorState11.sensorLifeState = SensorLifeState.READY
            }

            val sensorState12: SensorState? = this.sensorState

            if (sensorState12 != null) {
                sensorState12.remainingWarmup = 0
            }
        } else if (event is AMSensorWearDurationUpdateEvent) {
            val remainingWearDuration: Int = event.getRemainingWearDuration()
            val stringBuilder6 = StringBuilder()
            stringBuilder6.append("AMSensorWearDurationUpdateEvent: ")
            stringBuilder6.append(remainingWearDuration)

            val sensorState13: SensorState? = this.sensorState

            if (sensorState13 != null) {
                sensorState13.remainingWear = event.getRemainingWearDuration()
            }
        } else if (event is AMSensorEndedEvent) {
            val sensorState14: SensorState? = this.sensorState

            if (sensorState14 != null) {
                sensorState14.sensorLifeState = SensorLifeState.EXPIRED
            }

            val sensorState15: SensorState? = this.sensorState

            if (sensorState15 != null) {
                sensorState15.remainingWear = 0
            }

            // Runs after the state is marked expired. This branch leaves the sensor id set, so
            // checkBleCharacterization still finds the sensor.
            ServiceDirectory.INSTANCE.analyticsManager.logEvent("sensor_terminated_expired")
            checkBleCharacterization()
            libre3SensorDriver.runAvgRssiErrorCheck()
        }

        val sensorState16: SensorState? = this.sensorState

        val sensorLifeState: SensorLifeState? =
            if (sensorState16 != null) sensorState16.sensorLifeState else null
        val sensorState17: SensorState? = this.sensorState

        val sensorError: SensorState.SensorError? =
            if (sensorState17 != null) sensorState17.sensorError else null
        val sensorState18: SensorState? = this.sensorState

        val remainingWarmup: Int? =
            if (sensorState18 != null) sensorState18.remainingWarmup else null
        val sensorState19: SensorState? = this.sensorState

        val remainingWear: Int? =
            if (sensorState19 != null) sensorState19.remainingWear else null
        val stringBuilder7 = StringBuilder()
        stringBuilder7.append("sensorState: ")
        stringBuilder7.append(sensorLifeState)
        stringBuilder7.append(" sensorError: ")
        stringBuilder7.append(sensorError)
        stringBuilder7.append(" remainingWarmup: ")
        stringBuilder7.append(remainingWarmup)
        stringBuilder7.append(" remainingWear: ")
        stringBuilder7.append(remainingWear)
    }

    fun update(mSEvent: MSEvent) {
        if (mSEvent is MSLibre3DeviceActivatedEvent) {
            val sensorState: SensorState? = this.sensorState
            if (sensorState != null) {
                sensorState.paired = true
            }
            val sensorState2: SensorState? = this.sensorState
            if (sensorState2 != null) {
                sensorState2.sensorId = mSEvent.getSerialNumber()
            }
            val stringBuilder: StringBuilder = StringBuilder()
            stringBuilder.append("MSLibre3DeviceActivatedEvent: ")
            stringBuilder.append(mSEvent.getSerialNumber())
        } else if (mSEvent is MSLibre3DisconnectEvent) {
            val sensorState3: SensorState? = this.sensorState
            if (sensorState3 != null) {
                sensorState3.paired = false
            }
            val sensorState4: SensorState? = this.sensorState
            if (sensorState4 != null) {
                sensorState4.sensorId = ""
            }
            val sensorState5: SensorState? = this.sensorState
            if (sensorState5 != null) {
                sensorState5.sensorError = SensorState.SensorError.SENSOR_TRANSMISSION_ERROR
            }
            val sensorState6: SensorState? = this.sensorState
            if (sensorState6 != null) {
                // The setter ignores the value and adds one to the count.
                sensorState6.bleDisconnectCount = 1
            }
            val stringBuilder2: StringBuilder = StringBuilder()
            stringBuilder2.append("MSLibre3DisconnectEvent: ")
            stringBuilder2.append(mSEvent.getSerialNumber())
        } else if (mSEvent is MSLibre3SensorErrorEvent) {
            val stringBuilder3: StringBuilder = StringBuilder()
            stringBuilder3.append("MSLibre3SensorErrorEvent: ")
            stringBuilder3.append(mSEvent.getErrorCode())
            val sensorState7: SensorState? = this.sensorState
            if (sensorState7 != null) {
                sensorState7.sensorError = SensorState.Companion.from(mSEvent)
            }
            val sensorState8: SensorState? = this.sensorState
            if (sensorState8 != null) {
                sensorState8.paired = false
            }
            checkBleCharacterization()
            val sensorState9: SensorState? = this.sensorState
            if (sensorState9 != null) {
                sensorState9.sensorId = ""
            }
            val sensorState10: SensorState? = this.sensorState
            if (sensorState10 != null) {
                sensorState10.state = SensorState.SensorStateValue.SENSOR_ENDED
            }
            val sensorState11: SensorState? = this.sensorState
            if (sensorState11 != null) {
                sensorState11.sensorLifeState = SensorLifeState.ENDED
            }
            val sensorState12: SensorState? = this.sensorState
            val sensorLifeState: SensorLifeState? =
                if (sensorState12 != null) sensorState12.sensorLifeState else null
            val stringBuilder4: StringBuilder = StringBuilder()
            stringBuilder4.append("MSLibre3SessionEndEvent: state is - ")
            stringBuilder4.append(sensorLifeState)
            stringBuilder4.append(" ")
        } else if (mSEvent is MSLibre3ESACheckEvent) {
            val stringBuilder5: StringBuilder = StringBuilder()
            stringBuilder5.append("MSLibre3ESACheckEvent: ")
            stringBuilder5.append(mSEvent.getRemainingDurationMinutes())
            val sensorState13: SensorState? = this.sensorState
            if (sensorState13 != null) {
                sensorState13.sensorError = SensorState.SensorError.SENSOR_ESA_CHECK
            }
            val sensorState14: SensorState? = this.sensorState
            if (sensorState14 != null) {
                sensorState14.esaCheck = mSEvent.getRemainingDurationMinutes()
            }
            val sensorState15: SensorState? = this.sensorState
            val esaCheck: Int? = if (sensorState15 != null) sensorState15.esaCheck else null
            val sensorState16: SensorState? = this.sensorState
            val error: SensorState.SensorError? =
                if (sensorState16 != null) sensorState16.sensorError else null
            val stringBuilder6: StringBuilder = StringBuilder()
            stringBuilder6.append("MSLibre3ESACheckEvent: ")
            stringBuilder6.append(esaCheck)
            stringBuilder6.append("  Error: ")
            stringBuilder6.append(error)
            val sensorFromLastEvent: SensorEntity? =
                SensorManager.getSensorFromLastEvent()
            val serialNumber: String? = sensorFromLastEvent?.serialNumber
            // No status event is sent when the last event has no sensor or the sensor has no
            // serial.
            if (serialNumber != null) {
                // Only report once per sensor: skip if an ESA event for this serial already exists
                var notYetReported: Boolean = true
                val iterator = AppEventManager.getRecentEventsByErrorCode(
                    380,
                    AppClock.getCurrentTime()
                ).iterator()
                // Stops at the first recent event whose data equals the serial. An empty list
                // leaves notYetReported true, so the status is sent. The lookup and the
                // StatusEvent below both use 380; keep them equal.
                while (true) {
                    if (!iterator.hasNext()) {
                        break
                    }
                    if (iterator.next().eventData == serialNumber) {
                        notYetReported = false
                        break
                    }
                }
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

    companion object {
        @Volatile
        private var INSTANCE: SensorStateManager? = null

        /**
         * Creation is synchronized, so only one instance is ever made. timeOsFunctions is used
         * only by the first call and ignored afterwards.
         */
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
