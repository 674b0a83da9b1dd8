/*
 * Drives the glucose unit-of-measure step of onboarding. It reads stored unit settings from
 * AppConfig, chooses where the tour starts, and pushes UI state through four event streams, each a
 * private mutable LiveEvent exposed as read-only LiveData. Navigation requests go to
 * UnitOfMeasureTourManager, and the next onboarding stage is handed to StartUpManager when the
 * tour ends. Showing the fixed tour or saving a unit resets the alarm engine on an IO coroutine
 * and blocks the caller until that finishes, so reset progress is posted from the background
 * thread while other events are set directly. Call loadUserUomInitialValue before
 * saveSelectedGlucoseUnit, because the loaded value selects the reset path.
 */
package com.renlalio.trident.app.ui.tutorials.units.viewModel

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.common.LiveEvent
import com.renlalio.trident.app.ui.libreview.data.LibreAccountManager
import com.renlalio.trident.app.ui.settings.data.UnitSettings

import app.norrenix.StartUpManager
import app.units.GlucoseUnit

import tour.UnitOfMeasureTourManager
import tour.CountryUnitInfo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class UnitOfMeasureTourViewModel : ViewModel() {
    private val TAG: String = UnitOfMeasureTourViewModel::class.java.getName()
    private val unitOfMeasureTourManager: UnitOfMeasureTourManager = UnitOfMeasureTourManager
    private val startUpManager: StartUpManager = StartUpManager.INSTANCE
    private val libreAccountManager: LibreAccountManager = LibreAccountManager
    private val settingsUiManager: UnitSettings by lazy { UnitSettings }

    /**
     * Where the unit tour starts. emitEntryPoint only ever sends EntryPointUnitPicker or
     * EntryPointCompletedTour.
     */
    sealed class UnitOfMeasureTourEntryPoint {
        object EntryPointIdle : UnitOfMeasureTourEntryPoint()
        object EntryPointUnitPicker : UnitOfMeasureTourEntryPoint()
        object EntryPointCompletedTour : UnitOfMeasureTourEntryPoint()
    }

    private val _unitOfMeasureTourEntryPointLiveEvent: LiveEvent<UnitOfMeasureTourEntryPoint> =
        LiveEvent()
    val unitOfMeasureTourEntryPointLiveEvent: LiveData<UnitOfMeasureTourEntryPoint>
        get() = _unitOfMeasureTourEntryPointLiveEvent

    sealed class FixedUnitOfMeasureTourEvent {
        class FixedTourShown(val unitOfMeasurementInfo: CountryUnitInfo) :
            FixedUnitOfMeasureTourEvent()

        object FixedTourDismissed : FixedUnitOfMeasureTourEvent()
    }

    private val _fixedUnitOfMeasureTourLiveEvent: LiveEvent<FixedUnitOfMeasureTourEvent> =
        LiveEvent()

    val fixedUnitOfMeasureTourLiveEvent: LiveData<FixedUnitOfMeasureTourEvent>
        get() = _fixedUnitOfMeasureTourLiveEvent

    /**
     * SelectTourEngineResetStarted, SelectTourEngineReset and SelectTourClosing are posted from
     * the IO coroutine in resetAlarmEngine, while SelectTourSelected is set from the caller's
     * thread by emitSelectTour.
     */
    sealed class SelectUnitOfMeasureTourEvent {
        object SelectTourOpening : SelectUnitOfMeasureTourEvent()

        object SelectTourSelected : SelectUnitOfMeasureTourEvent()

        object SelectTourClosing : SelectUnitOfMeasureTourEvent()

        // Engine reset handling
        object SelectTourEngineResetStarted : SelectUnitOfMeasureTourEvent()
        object SelectTourEngineReset : SelectUnitOfMeasureTourEvent()
    }

    private val _selectUnitOfMeasureTourLiveEvent: LiveEvent<SelectUnitOfMeasureTourEvent> =
        LiveEvent()

    val selectUnitOfMeasureTourLiveEvent: LiveData<SelectUnitOfMeasureTourEvent>
        get() = _selectUnitOfMeasureTourLiveEvent

    sealed class CarbohydratesTourEvent {
        object CarbohydratesTourReady : CarbohydratesTourEvent()
    }

    private val carbohydratesTourLiveEvent: LiveEvent<CarbohydratesTourEvent> = LiveEvent()

    val carbohydratesTourLiveEventWrapper: LiveData<CarbohydratesTourEvent>
        get() = carbohydratesTourLiveEvent

    /**
     * Stays null until loadUserUomInitialValue runs, or after it if the stored value is missing or
     * not a String, since the safe cast then yields null.
     */
    private var userUOMInitialValue: String? = null

    /**
     * Config values recognised by resolveUnitOfMeasureKey; any other stored value is reported as
     * MMOL_MG_CONFIG_VALUE.
     */
    private val MG_PER_DECILITER_CONFIG_KEY: String = "mg"
    private val MMOL_PER_LITER_CONFIG_KEY: String = "mmol"
    private val MMOL_MG_CONFIG_VALUE: String = "both"

    fun loadUserUomInitialValue() {
        userUOMInitialValue =
            AppConfig.retrieveConfigurationForKey("UserGlucoseUnit") as? String
    }

    fun emitEntryPoint() {
        val key = resolveUnitOfMeasureKey()
        // For example, a stored "mmol" resolves to "mmol" and opens the unit picker, while "both"
        // or any unrecognised value resolves to "both" and skips straight to the completed tour.
        if (key == MMOL_MG_CONFIG_VALUE) {
            _unitOfMeasureTourEntryPointLiveEvent.value = UnitOfMeasureTourEntryPoint.EntryPointCompletedTour
        } else {
            _unitOfMeasureTourEntryPointLiveEvent.value = UnitOfMeasureTourEntryPoint.EntryPointUnitPicker
        }
    }

    fun emitFixedTourDismiss() {
        _fixedUnitOfMeasureTourLiveEvent.value = FixedUnitOfMeasureTourEvent.FixedTourDismissed
    }

    fun emitSelectTour() {
        _selectUnitOfMeasureTourLiveEvent.value = SelectUnitOfMeasureTourEvent.SelectTourSelected
    }

    /**
     * Order matters: it navigates first, then resets the alarm engine, which blocks, and only then
     * sets FixedTourShown, so observers see that event after the reset job has finished.
     */
    fun showFixedUnitOfMeasureTour() {
        unitOfMeasureTourManager.navigate(UnitOfMeasureTourManager.UnitOfMeasureTourStage.NavigateUnitOfMeasurementTutorialFixedFragment)
        val uomInformation = CountryUnitInfo(
            settingsUiManager.userName,
            settingsUiManager.glucoseUnitLabel
        )

        resetAlarmEngine()

        _fixedUnitOfMeasureTourLiveEvent.value =
            FixedUnitOfMeasureTourEvent.FixedTourShown(
                uomInformation
            )
    }

    private fun resolveUnitOfMeasureKey(): String {
        // The unchecked cast throws if the key is missing or holds a non-String value; only String
        // values reach the mapping below.
        val unitOfMeasureKey =
            AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.UnitOfMeasure.toString()) as String
        var key: String
        // Maps "mg" to "mg" and "mmol" to "mmol"; every other string, such as "both" or "",
        // becomes "both".
        when (unitOfMeasureKey) {
            MG_PER_DECILITER_CONFIG_KEY -> {
                key = "mg"
            }

            MMOL_PER_LITER_CONFIG_KEY -> {
                key = "mmol"
            }

            else -> {
                key = MMOL_MG_CONFIG_VALUE
            }
        }
        return key
    }

    fun navigateToUnitOfMeasurementSelect() {
        unitOfMeasureTourManager.navigate(UnitOfMeasureTourManager.UnitOfMeasureTourStage.NavigateUnitOfMeasurementTutorialSelectFragment)
    }

    fun navigateToCarbohydratesTour() {
        unitOfMeasureTourManager.navigate(UnitOfMeasureTourManager.UnitOfMeasureTourStage.NavigateCarbohydratesTourFragment)
    }

    fun navigateAfterTour() {
        // After completing the units tour, set next onboarding state

        libreAccountManager.completeUnitsOfMeasure()
        // Picks the next onboarding stage in priority order: safety information wins over alarms,
        // and the sensor results stage is the fallback when neither is enabled.
        if (libreAccountManager.isSafetyInformationEnabled()) {
            startUpManager.setStartUpStage(StartUpManager.StartUpStage.NavigateTutorialGlucoseReading)
        } else if (libreAccountManager.isAlarmsEnabled()) {
            startUpManager.setStartUpStage(StartUpManager.StartUpStage.NavigateTutorialAlarms)
        } else {
            startUpManager.setStartUpStage(StartUpManager.StartUpStage.NavigateSensorResults)
        }

        // Set after the start-up stage is chosen, so observers react only once the next stage is
        // in place.
        carbohydratesTourLiveEvent.value = CarbohydratesTourEvent.CarbohydratesTourReady
    }

    // Resets the alarm engine on a background job and blocks until it has finished
    private fun resetAlarmEngine(
        checkPatchBootstrap: Boolean = false,
        userUOMInitialValue: String? = null
    ) {
        // Taking this branch depends on the reset flag being set, which saveSelectedGlucoseUnit
        // does whenever an initial unit was loaded; observers then get
        // SelectTourEngineResetStarted followed by SelectTourEngineReset.
        if (Bootstrapper.isAlarmEngineReset()) {
            val job = GlobalScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.IO) {
                    _selectUnitOfMeasureTourLiveEvent.postValue(
                        SelectUnitOfMeasureTourEvent.SelectTourEngineResetStarted
                    )
                    Bootstrapper.getAlarmManager().resetEngine()
                    _selectUnitOfMeasureTourLiveEvent.postValue(
                        SelectUnitOfMeasureTourEvent.SelectTourEngineReset
                    )
                }
            }
            // Joining inside runBlocking makes the calling thread wait for the IO job, so the
            // caller only continues after the engine reset.
            runBlocking {
                job.join()
            }
        } else {
            // Otherwise the flag is set first, so the next call takes the branch above. With
            // default arguments, as from showFixedUnitOfMeasureTour, only one reset runs and no
            // event is posted.
            val job = GlobalScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.IO) {
                    Bootstrapper.setAlarmEngineReset(true)
                    Bootstrapper.getAlarmManager().resetEngine()
                    // True only when called from saveSelectedGlucoseUnit, which adds a second
                    // resetEngine call bracketed by progress events.
                    if (checkPatchBootstrap) {
                        Log.d(
                            TAG,
                            "resetAlarmEngine (!Bootstrapper.isAlarmEngineReset) " +
                                    "checkPatchBootstrap calling resetEngine() userUOMInitialValue " + userUOMInitialValue
                        )
                        // With no initial unit loaded, event subscription is turned off before the
                        // second reset, and SelectTourClosing is posted afterwards instead of
                        // SelectTourEngineReset. Example: a null initial value gives
                        // SelectTourEngineResetStarted and then SelectTourClosing.
                        if (userUOMInitialValue == null) {
                            Bootstrapper.getAlarmManager().setSubscribedEvents(false)
                        }
                        _selectUnitOfMeasureTourLiveEvent.postValue(
                            SelectUnitOfMeasureTourEvent.SelectTourEngineResetStarted
                        )
                        Bootstrapper.getAlarmManager()
                            .resetEngine()
                        if (userUOMInitialValue == null) {
                            _selectUnitOfMeasureTourLiveEvent.postValue(
                                SelectUnitOfMeasureTourEvent.SelectTourClosing
                            )
                        }
                    }
                }
            }
            runBlocking {
                job.join()
            }
        }
    }

    // Save selected glucose unit and reset the alarm engine
    fun saveSelectedGlucoseUnit(glucoseUnit: GlucoseUnit) {
        Log.d(TAG, "saveSelectedGlucoseUnit called with glucoseUnit: $glucoseUnit")
        settingsUiManager.setGlucoseUnit(glucoseUnit)
        // A loaded initial unit forces the flag on, so the reset below takes its first branch;
        // with a null value the branch depends on the flag's current state.
        if (userUOMInitialValue != null) {
            Bootstrapper.setAlarmEngineReset(true)
        }
        resetAlarmEngine(true, userUOMInitialValue)
    }

}
