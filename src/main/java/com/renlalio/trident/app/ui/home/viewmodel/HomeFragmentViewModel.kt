/*
 * Turns sensor, phone-state and alarm events into banner-and-graph states for the home screen and
 * exposes them as LiveData. The three collect methods subscribe to repository flows under one
 * receiver ID. Each event either builds a BannerReading straight from its own data or calls
 * refreshBannerAndGraphState, which re-checks permissions and BLE and then reloads the latest
 * stored reading on the IO dispatcher. Nearly every path ends in updateBannerAndGraph, which looks
 * up whether a note exists and posts a BannerReadingState; the expired, warmup and
 * insertion-failure states are set directly instead. State is shared through AppCore.sensorState
 * and the BannerState object, which holds the current home reading, the last banner reading and
 * the visibility and masked flags.
 */
package com.renlalio.trident.app.ui.home.viewmodel

import android.os.Build
import android.util.Log
import androidx.core.content.edit
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renlalio.trident.app.core.AppCoreEvents.ACCurrentReadingChangeEvent
import com.renlalio.trident.app.core.AppCoreEvents.ACPhoneStateChangeEvent
import com.renlalio.trident.app.core.AppCoreEvents.ACSensorStateChangeEvent
import com.renlalio.trident.app.core.sensor.SensorState
import com.renlalio.trident.app.core.state.phone.PhoneState
import com.renlalio.trident.app.database.managers.GlucoseDataManager
import com.renlalio.trident.app.database.managers.NotesManager
import com.renlalio.trident.app.database.managers.SensorManager
import com.renlalio.trident.app.entities.GlucoseReadingEntity
import com.renlalio.trident.app.frameworks.alarms.events.AMNoMeasurementEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMSensorWearDurationUpdateEvent
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.repository.SensorBaseRepository
import com.renlalio.trident.app.ui.common.LiveEvent
import com.renlalio.trident.app.ui.common.SingleUseEvent
import com.renlalio.trident.app.util.AppUtils
import com.renlalio.trident.app.util.PermissionUtils
import com.renlalio.trident.app.util.TimeProvider
import com.renlalio.trident.app.util.ViewUtils
import banner.BannerError
import banner.BannerReading
import banner.BannerState
import glucose.DBHistoricalRecordsAvailableEvent
import app.event.StatusEvent
import app.glucose2.GlucoseRecord
import app.glucose2.GlucoseRecord.RangeStatus
import app.glucose2.GlycemicAlarmStatus
import app.glucose3.ErrorCategory
import app.glucose3.TrendArrow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Date
import java.util.TimeZone

class HomeFragmentViewModel : ViewModel() {
    private val TAG = HomeFragmentViewModel::class.java.name
    /**
     * One ID is used to register all three flows and to unregister them, so
     * unregisterEventReceiver stops every subscription this ViewModel made.
     */
    private val RECEIVER_ID_HOME_FRAGMENT_VIEW_MODEL = "RECEIVER_ID_HOME_FRAGMENT_VIEW_MODEL"
    /**
     * These descriptions go out with event codes 10 and 11 whenever a reading's DQ flag matches
     * the hot or cold pattern.
     */
    private val TEMP_HIGH_ERROR_DESC = "TEMP_HIGH"
    private val TEMP_LOW_ERROR_DESC = "TEMP_LOW"
    private val appCore = AppCore

    // Events that update the banner and graph state
    private val bannerAndGraphEvent = LiveEvent<BannerAndGraphState>()
    /**
     * Read-only view of bannerAndGraphEvent. updateBannerAndGraph posts to it from the IO
     * dispatcher, and refreshBannerAndGraphState sets the error and warmup states on it directly.
     */
    val bannerAndGraph: LiveData<BannerAndGraphState> get() = bannerAndGraphEvent

    /**
     * Only BannerReadingState carries data: the reading to show, the time used for the banner and
     * graph, and whether the add-note option applies. The two objects need no data.
     */
    sealed class BannerAndGraphState {
        //  Banner shows the given reading
        class BannerReadingState(val bannerReading: BannerReading, val realTimeUTC: Date, val addNote: Boolean,
        ) : BannerAndGraphState()

        //  Banner shows the sensor error state
        object BannerErrorState : BannerAndGraphState()

        //  Banner shows the sensor warmup state
        object BannerWarmupState : BannerAndGraphState()
    }

    /**
     * Each historical-records event makes the banner rebuild from the database. The event's counts
     * are only logged.
     */
    fun collectHistoricalRecordsAvailableState() {
        SensorBaseRepository.getDBHistoricalRecordsAvailableEventAsFlow(
            RECEIVER_ID_HOME_FRAGMENT_VIEW_MODEL,
        ).onEach {
            // The cast assumes the flow emits only DBHistoricalRecordsAvailableEvent. Any other
            // type would throw ClassCastException inside the collector.
            val event = it as DBHistoricalRecordsAvailableEvent
            val initialLifeCount = event.initialLifeCount
            val totalReadings = event.totalReadings
            Log.d(
                TAG,
                "getDBHistoricalRecordsAvailableEventState initialLifeCount $initialLifeCount " +
                    "totalReadings $totalReadings",
            )
            // The banner is rebuilt from stored data, not from the event, so newly available
            // history can change the latest reading shown.
            refreshBannerAndGraphState()
        }.launchIn(viewModelScope)
    }

    /**
     * Current-reading events build a banner directly from the event. Phone-state events, and
     * sensor-state events during an ESA check, trigger a full refresh. Other event types fall
     * through the when and are ignored.
     */
    fun collectBannerAndGraphUpdates() {
        SensorBaseRepository.getBannerAndGraphEventsAsFlow(RECEIVER_ID_HOME_FRAGMENT_VIEW_MODEL).onEach { aCEvent ->
            when (aCEvent) {
                is ACCurrentReadingChangeEvent -> {
                    Log.d(
                        TAG,
                        "getBannerAndGraphUpdateState aCEvent ACCurrentReadingChangeEvent lc " +
                            "${aCEvent.lifeCount} currentGlucose ${aCEvent.currentGlucose}",
                    )
                    val bannerReading = buildBannerReading(aCEvent)
                    // The reading's own UTC time is passed on, not the current time, so the graph
                    // places the reading where it was measured.
                    updateBannerAndGraph(bannerReading, aCEvent.readingTimeUTC)
                }

                is ACPhoneStateChangeEvent -> {
                    Log.d(TAG, "getBannerAndGraphUpdateState aCEvent ACPhoneStateChangeEvent")
                    refreshBannerAndGraphState()
                }

                is ACSensorStateChangeEvent -> {
                    // Only a sensor state that is in an ESA check causes a refresh here. Every
                    // other sensor-state change is ignored by this collector.
                    if (appCore.sensorState != null && appCore.sensorState!!.sensorError ==
                        SensorState.SensorError.SENSOR_ESA_CHECK
                    ) {
                        Log.d(TAG, "getBannerAndGraphUpdateState aCEvent ACSensorStateChangeEvent sensorState ${appCore.sensorState}")
                        refreshBannerAndGraphState()
                    }
                }
            }
        }.launchIn(viewModelScope)
    }

    /**
     * The collector runs in viewModelScope, so it is cancelled when the ViewModel is cleared, in
     * addition to any unregistering through unregisterEventReceiver.
     */
    fun collectSignalLossAndAlarmState() {
        SensorBaseRepository.getSensorSignalLossAndAlarmServiceEventAsFlow(RECEIVER_ID_HOME_FRAGMENT_VIEW_MODEL).onEach {
            when (it) {
                is AMNoMeasurementEvent -> {
                    Log.d(TAG, "getSignalLossAndAlarmServiceState AMNoMeasurementEvent")
                    // A no-measurement event has no reading, so the banner shows why nothing
                    // arrived: missing permissions, BLE off, or otherwise signal loss.
                    val bannerReading = buildDefaultBannerReading()
                    // The alarm's notify time becomes the banner and graph time.
                    updateBannerAndGraph(bannerReading, it.notifyTime)
                }

                is AMSensorWearDurationUpdateEvent -> {
                    Log.d(
                        TAG,
                        "getSignalLossAndAlarmServiceState AMSensorWearDurationUpdateEvent " +
                            "remainingWearDuration ${it.remainingWearDuration}",
                    )
                    // postValue is used because the value may be set off the main thread. The
                    // SingleUseEvent wrapper lets an observer consume each remaining duration
                    // once.
                    _wearDurationLiveData.postValue(SingleUseEvent(it.remainingWearDuration))
                }
            }
        }.launchIn(viewModelScope)
    }

    /**
     * Same priority as at the top of buildBannerReading and refreshBannerAndGraphState. The
     * permission check applies only above Android R (API 30), and BLE being off is checked only
     * when the permission check passes.
     */
    private fun buildDefaultBannerReading(): BannerReading {
        return  if (!PermissionUtils.hasBlePermissions() && Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            BannerReading(otherError = BannerError.AppPermissionsRequired)
        } else if (appCore.phoneState.getPhoneServiceState(PhoneState.PhoneService.BLE) == PhoneState.PhoneServiceState.DISABLE) {
            BannerReading(otherError = BannerError.BleOff)
        } else {
            BannerReading(otherError = BannerError.SignalLoss)
        }
    }

    /**
     * Checks run in a fixed priority: permissions, BLE, staleness, a running ESA check, then the
     * reading's DQ flag. The first match wins, so a stale reading shows signal loss whatever its
     * DQ flag.
     */
    private fun buildBannerReading(aCEvent: ACCurrentReadingChangeEvent): BannerReading {
        var bannerReading: BannerReading
        val latestReadingDqFlag = aCEvent.dqFlag

        //  Check to see if the required permissions are on... else indicate error
        if (!PermissionUtils.hasBlePermissions() && Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            bannerReading = BannerReading(otherError = BannerError.AppPermissionsRequired)
        } else if (appCore.phoneState.getPhoneServiceState(PhoneState.PhoneService.BLE) == PhoneState.PhoneServiceState.DISABLE) {
            bannerReading = BannerReading(otherError = BannerError.BleOff)
        } else if (AppClock.currentTimeMillis() - aCEvent.readingTimeUTC.time > 300000L) {
            bannerReading = BannerReading(otherError = BannerError.SignalLoss)
            // Check to see if the sensor ESA check is currently occurring.  If so, send ESA check banner reading
        } else if (appCore.sensorState != null &&
            appCore.sensorState!!.sensorError == SensorState.SensorError.SENSOR_ESA_CHECK
        ) {
            // The null checks here repeat the guard above, so the ESA branch always passes the
            // current esaCheck and SENSOR_ESA_CHECK.
            bannerReading = BannerReading(
                aCEvent,
                if (appCore.sensorState != null) appCore.sensorState!!.esaCheck else 0,
                if (appCore.sensorState != null) appCore.sensorState?.sensorError!! else SensorState.SensorError.INVALID_DATA,
            )
        } else if (latestReadingDqFlag == 2) { //  If the latest reading DQ Flag is 00000000 00000010 then invalid
            bannerReading = BannerReading(
                isActionable = aCEvent.actionable,
                error = SensorState.SensorError.INVALID_DATA,
                otherError = BannerError.ZeroReading,
            )
        } else if (latestReadingDqFlag == 0b1010000000000000) {
            // A status event is sent for every hot-flagged reading that reaches this branch, not
            // only the first one.
            sendSensorErrorEvent(10, TEMP_HIGH_ERROR_DESC)
            bannerReading = BannerReading(
                isActionable = aCEvent.actionable,
                error = SensorState.SensorError.SENSOR_HOT,
            )
        } else if (latestReadingDqFlag == 0b1100000000000000) {
            sendSensorErrorEvent(11, TEMP_LOW_ERROR_DESC)
            bannerReading = BannerReading(
                isActionable = aCEvent.actionable,
                error = SensorState.SensorError.SENSOR_COLD,
            )
        } else if (latestReadingDqFlag in 32768..65535) {
            bannerReading = BannerReading(
                isActionable = aCEvent.actionable,
                error = SensorState.SensorError.INVALID_DATA,
                otherError = BannerError.ZeroReading,
            )
        } else {
            bannerReading = BannerReading(
                aCEvent,
                if (appCore.sensorState != null) appCore.sensorState!!.esaCheck else 0,
                if (appCore.sensorState != null) appCore.sensorState?.sensorError!! else SensorState.SensorError.INVALID_DATA,
            )
        }

        return bannerReading
    }

    /**
     * Builds a displayable StatusEvent in the sensor-exception category and sends it through the
     * shared EventBus. The DQ-flag checks here and logReadingDqFlag use it.
     */
    private fun sendSensorErrorEvent(
        eventCode: Int,
        description: String,
    ) {
        val event = StatusEvent(
            eventDescription = description,
            eventCode = eventCode,
            eventType = ErrorCategory.SensorException.rawValue,
            display = true,
        )
        EventBus.getInstance().sendEvent(event)
    }

    /**
     * Removes the receiver ID that all three collect methods registered with.
     */
    fun unregisterEventReceiver() {
        // Remove listeners
        EventBus.getInstance().unRegisterReceiver(
            RECEIVER_ID_HOME_FRAGMENT_VIEW_MODEL,
        )
    }

    /**
     * Every BannerReadingState goes through here. The note lookup runs on the IO dispatcher, so
     * the result is posted rather than set.
     */
    private fun updateBannerAndGraph(bannerReading: BannerReading, realTimeUTC: Date) {
        Log.d(TAG, "updateBannerAndGraph lc ${bannerReading.lifeCount}")
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // addNote is true only when no note matches the latest glucose reading.
                val addNote = NotesManager.getNoteMatchingLatestGlucose() == null
                bannerAndGraphEvent.postValue(BannerAndGraphState.BannerReadingState(bannerReading, realTimeUTC, addNote))
            }
        }
    }

    /**
     * Both properties read the shared BannerState flags on each access, so they reflect changes
     * made elsewhere.
     */
    val isHomeScreen: Boolean get() = BannerState.homeFragmentVisible
    val isMaskedMode: Boolean get() = BannerState.maskedMode

    /**
     * Rebuilds the banner from current state rather than from an event. Permissions and BLE are
     * checked first. After that the sensor's error decides between an immediate error or warmup
     * state and a database reload on the IO dispatcher.
     */
    private fun refreshBannerAndGraphState() {
        if (!PermissionUtils.hasBlePermissions() && Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            updateBannerAndGraph(BannerReading(otherError = BannerError.AppPermissionsRequired), AppClock.getCurrentTime())
        } else if (appCore.phoneState.getPhoneServiceState(PhoneState.PhoneService.BLE) == PhoneState.PhoneServiceState.DISABLE) {
            updateBannerAndGraph(BannerReading(otherError = BannerError.BleOff), AppClock.getCurrentTime())
        } else {
            // The sensor state is read once, so the when and the check after it see the same
            // snapshot even if AppCore replaces it meanwhile.
            val sensorState = appCore.sensorState
            var latestReadingBannerReading: BannerReading? = null
            var realTimeUTC = AppClock.getCurrentTime()
            if (sensorState != null) {
                when (sensorState.sensorError) {
                    // setValue is safe here because the collectors that call this method run in
                    // viewModelScope, whose dispatcher is the main thread.
                    SensorState.SensorError.SENSOR_EXPIRED -> bannerAndGraphEvent.setValue(BannerAndGraphState.BannerErrorState)

                    SensorState.SensorError.SENSOR_IN_WARMUP -> bannerAndGraphEvent.setValue(BannerAndGraphState.BannerWarmupState)

                    SensorState.SensorError.SENSOR_INSERTION_FAILURE -> bannerAndGraphEvent.setValue(BannerAndGraphState.BannerErrorState)

                    // Only these two states reload data. Every other sensor error leaves the
                    // banner unchanged.
                    SensorState.SensorError.SENSOR_NO_ERROR,
                    SensorState.SensorError.SENSOR_ESA_CHECK,
                    -> {
                        // The reload runs on IO. latestReadingBannerReading and realTimeUTC are
                        // captured locals, and the block posts its own result at its end.
                        viewModelScope.launch {
                            withContext(Dispatchers.IO) {
                                val sensor =
                                    SensorManager.getSensorFromLastEvent()
                                // With no sensor, or no stored reading for it,
                                // latestReadingBannerReading stays null and nothing is posted.
                                if (sensor != null) {
                                    val latestReading =
                                        GlucoseDataManager.getLatestReadingForSensor(
                                            sensor,
                                        )
                                    if (latestReading != null) {
                                        // The stored reading's time becomes the banner time,
                                        // unless a stale branch below replaces it.
                                        realTimeUTC = latestReading.timestampUTC
                                        //  The latest reading is stale when it is more than 5 minutes old
                                        val now = AppClock.currentTimeMillis()

                                        if (now - latestReading.timestampUTC.time > 300000L) {
                                            //  Look up the stored reading matching the life count of the in-memory banner reading
                                            val sensorSn = sensor.serialNumber
                                            val latestReading2 =
                                                GlucoseDataManager.findReading(
                                                    sensorSn,
                                                    BannerState.homeBannerReading.lifeCount,
                                                )

                                            if (latestReading2 != null) {
                                                //  Show the in-memory reading only if it is newer than now
                                                if (latestReading2.timestampUTC.time > now) {
                                                    Log.d(TAG, "Showing in memory reading (not stale)")
                                                    realTimeUTC = latestReading2.timestampUTC
                                                    latestReadingBannerReading = BannerState.homeBannerReading
                                                } else {
                                                    Log.d(TAG, "Showing stale state")
                                                    realTimeUTC = Date(now)
                                                    latestReadingBannerReading =
                                                        BannerReading(
                                                            otherError = BannerError.SignalLoss,
                                                        )
                                                }
                                            } else {
                                                Log.d(TAG, "Get homeBannerReading == null, showing stale state")
                                                realTimeUTC = Date(now)
                                                latestReadingBannerReading =
                                                    BannerReading(
                                                        otherError = BannerError.SignalLoss,
                                                    )
                                            }
                                        } else {
                                            // A nonzero esaCheck takes priority over the reading's
                                            // DQ flag, and the banner shows the ESA check with
                                            // that duration.
                                            val esaCheck = sensorState.esaCheck
                                            if (esaCheck != 0) {
                                                latestReadingBannerReading = BannerReading(
                                                    esaDuration = appCore.sensorState!!.esaCheck,
                                                    error = SensorState.SensorError.SENSOR_ESA_CHECK,
                                                )
                                            } else {
                                                // The DQ flag branches match buildBannerReading, and
                                                // the exact hot and cold values come before the
                                                // range test here too. The stored actionable field
                                                // is an int, where 1 means actionable.
                                                val lastReadingDqFlag = latestReading.dqFlag
                                                if (lastReadingDqFlag == 2) { //  If the latest reading DQ Flag is 00000000 00000010 then invalid
                                                    latestReadingBannerReading = BannerReading(
                                                        isActionable = latestReading.actionable == 1,
                                                        error = SensorState.SensorError.INVALID_DATA,
                                                        otherError = BannerError.ZeroReading,
                                                    )
                                                } else if (lastReadingDqFlag == 0b1010000000000000) {
                                                    sendSensorErrorEvent(10, TEMP_HIGH_ERROR_DESC)
                                                    latestReadingBannerReading =
                                                        BannerReading(
                                                            isActionable = latestReading.actionable == 1,
                                                            error = SensorState.SensorError.SENSOR_HOT,
                                                        )
                                                } else if (lastReadingDqFlag == 0b1100000000000000) {
                                                    sendSensorErrorEvent(11, TEMP_LOW_ERROR_DESC)
                                                    latestReadingBannerReading =
                                                        BannerReading(
                                                            isActionable = latestReading.actionable == 1,
                                                            error = SensorState.SensorError.SENSOR_COLD,
                                                        )
                                                } else if (lastReadingDqFlag in 32768..65535) {
                                                    latestReadingBannerReading =
                                                        BannerReading(
                                                            isActionable = latestReading.actionable == 1,
                                                            error = SensorState.SensorError.INVALID_DATA,
                                                            otherError = BannerError.ZeroReading,
                                                        )
                                                } else {
                                                    // When the sensor state is null this falls back to
                                                    // INVALID_DATA. Otherwise it uses the current sensor
                                                    // error.
                                                    val bannerErrSensor =
                                                        if (appCore.sensorState != null) {
                                                            appCore.sensorState?.sensorError!!
                                                        } else {
                                                            SensorState.SensorError.INVALID_DATA
                                                        }
                                                    latestReadingBannerReading =
                                                        BannerReading(
                                                            latestReading,
                                                            esaCheck,
                                                            bannerErrSensor,
                                                        )
                                                }
                                            }
                                        }
                                    }
                                }
                                // Posts only if one of the branches above produced a reading.
                                latestReadingBannerReading?.let {
                                    updateBannerAndGraph(it, realTimeUTC)
                                }
                            }
                        }
                    }

                    else -> {
                        // No action needed here
                    }
                }

                // This runs right after the launch, not after the IO block finishes. For any state
                // except SENSOR_NO_ERROR, it posts latestReadingBannerReading if that is already
                // non-null when this line runs.
                if (sensorState.sensorError != SensorState.SensorError.SENSOR_NO_ERROR) {
                    latestReadingBannerReading?.let {
                        updateBannerAndGraph(it, realTimeUTC)
                    }
                }
            }
        }
    }

    /**
     * The flag goes both to the in-memory BannerState and to the preferences under
     * USER_IS_HOME_SCREEN. The core-ktx edit block writes it with apply by default.
     */
    fun setUserIsHomeScreen(isHomeScreen: Boolean) {
        BannerState.homeFragmentVisible = isHomeScreen
        AppUtils.PreferencesProvider().getPreferences().edit {
            putBoolean("USER_IS_HOME_SCREEN", isHomeScreen)
        }
    }

    /**
     * Returns the shared BannerState.homeReading object itself. Changes made through it or through
     * setReadingTime are seen by every reader of BannerState.
     */
    val reading: GlucoseRecord
        get() {
            val reading = BannerState.homeReading
            Log.d(
                TAG,
                "getReading lc ${reading.lifeCount} mgdl ${reading.glucoseValueMgdL} utc ${reading.timestampUTC}",
            )
            return reading
        }

    /**
     * Mutates the shared home reading in place instead of replacing it.
     */
    fun setReadingTime(readingTimeUTC: Date) {
        BannerState.homeReading.timestampUTC = readingTimeUTC
        Log.d(
            TAG,
            "setReading lc ${BannerState.homeReading.lifeCount} mgdl " +
                "${BannerState.homeReading.glucoseValueMgdL} " +
                "utc ${BannerState.homeReading.timestampUTC}",
        )
    }

    private val testDataLoadedMutableLiveData = MutableLiveData<SingleUseEvent<Boolean>>()

    /**
     * Carries the remaining wear duration from AMSensorWearDurationUpdateEvent. Each value is
     * wrapped so it can be consumed once.
     */
    private val _wearDurationLiveData = MutableLiveData<SingleUseEvent<Int>>()
    val wearDurationLiveData: LiveData<SingleUseEvent<Int>> get() = _wearDurationLiveData

    /**
     * Maps a stored entity onto a GlucoseRecord and stores it as BannerState.homeReading. A null
     * entity yields a placeholder record with zero glucose, undetermined trend and alarm status,
     * below range, and the current time in the default time zone.
     */
    fun updateReadingFromEntity(readingIn: GlucoseReadingEntity?) {
        val reading: GlucoseRecord
        if (readingIn != null) {
            Log.d(TAG, "setReading lc ${readingIn.lifeCount} mgdl ${readingIn.currentGlucose} utc ${readingIn.timestampUTC}")
            val timeZone =
                TimeProvider.toZonedDateTime(readingIn.timeZone, readingIn.timestampUTC)
            reading = GlucoseRecord(
                readingIn.id.toLong(),
                readingIn.sensor?.serialNumber ?: "serialNumber",
                timeZone,
                readingIn.currentGlucose,
                true,
                TrendArrow.fromValue(readingIn.trend)!!,
                readingIn.actionable == 1,
                readingIn.lifeCount,
                readingIn.alarmPresentFlag,
                readingIn.alarmRemoveFlag,
                readingIn.alarmEpisodeFlag,
                GlycemicAlarmStatus.fromValue(readingIn.glycemicAlarmStatus)!!,
                readingIn.uncappedGlucose,
                readingIn.historicGlucose,
                readingIn.viewed,
                readingIn.extendedUDOflag,
                RangeStatus.values()[
                    if (readingIn.resultRange < RangeStatus.aboveRange.rawValue) {
                        readingIn.resultRange
                    } else {
                        RangeStatus.values().size - 1
                    },
                ],
                true,
                RangeStatus.values()[
                    if (readingIn.userResultRange < RangeStatus.aboveRange.rawValue) {
                        readingIn.userResultRange
                    } else {
                        RangeStatus.values().size - 1
                    },
                ],
            )
        } else {
            // The placeholder's time comes from AppClock, interpreted in the device's default time
            // zone.
            val date = TimeProvider.toZonedDateTime(TimeZone.getDefault().id, AppClock.getCurrentTime())
            reading = GlucoseRecord(
                0L,
                "serialNumber",
                date,
                0.0,
                true,
                TrendArrow.NOT_DETERMINED,
                false,
                0,
                0,
                0,
                0,
                GlycemicAlarmStatus.ALARM_NOT_DETERMINED,
                0.0,
                0.0,
                false,
                0,
                RangeStatus.belowRange,
                true,
                RangeStatus.belowRange,
            )
        }
        // The new record replaces the shared object, so earlier holders of the old reading keep
        // the old instance.
        BannerState.homeReading = reading
    }

    /**
     * Only readings with a nonzero DQ flag are reported. Each call sends one status event with
     * code 373, even for a reading that was already reported.
     */
    fun logReadingDqFlag(observerReading: GlucoseReadingEntity?) {
        if (observerReading != null && observerReading.dqFlag != 0) {
            val latestReadingDqFlag = observerReading.dqFlag
            // The event description comes from ViewUtils.firstFlaggedLetter applied to the flag,
            // not from the raw number.
            val firstFlaggedLetter = ViewUtils.firstFlaggedLetter(latestReadingDqFlag)
            sendSensorErrorEvent(
                373, // DQ flag event code
                firstFlaggedLetter,
            )
            Log.d(TAG, "UpdateAppEventLog called for reading ${observerReading.lifeCount}, dqFlag $latestReadingDqFlag, dqString $firstFlaggedLetter")
        }
    }
}
