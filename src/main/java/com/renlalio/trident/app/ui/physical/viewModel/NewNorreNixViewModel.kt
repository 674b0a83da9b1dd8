/*
 * Turns sensor-state, warm-up countdown and alarm-service flows from SensorBaseRepository into
 * LiveData for the sensor start-up screens. A WARMUP state triggers a Bluetooth readiness check.
 * Countdown events feed the minute counter until a zero count or a completion alarm finishes
 * warm-up. Finishing warm-up advances the start-up stage, unsubscribes the receiver and resets the
 * session. Separately, navigateToAgreements clears acceptances of updated agreements and posts
 * which agreement screen to show. All collectors run in viewModelScope, so they end when the
 * ViewModel is cleared, and each tracking call launches new ones.
 */
package com.renlalio.trident.app.ui.physical.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renlalio.trident.app.core.AppCoreEvents.ACSensorStateChangeEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMSensorWarmingUpEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMSensorWarmupCompleteEvent
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.repository.SensorBaseRepository
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.agreements.data.AgreementsManager
import com.renlalio.trident.app.ui.common.SingleUseEvent
import com.renlalio.trident.app.ui.libreview.data.LibreViewSettings
import com.renlalio.trident.app.util.AppUtils
import com.renlalio.trident.app.util.BluetoothState
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import applystate.ApplyNavigationState
import featuregate.Libre3FeatureGate
import app.norrenix.StartUpHost
import app.norrenix.StartUpManager
import app.glucose3.SensorLifeState

/**
 * Constructor defaults are the app-wide singletons. Only completeWarmup goes through
 * startUpManager; navigateToAgreements and onWarmUpRequested call StartUpManager.INSTANCE
 * directly, so a substituted host does not see those stage changes.
 */
class NewNorreNixViewModel(
    private val agreementsManager: AgreementsManager = Bootstrapper.agreementsManager,
    private val startUpManager: StartUpHost = StartUpManager.INSTANCE,
    private val libreAccountManager: LibreViewSettings = Bootstrapper.libreAccountManager
) : ViewModel() {

    private val TAG = NewNorreNixViewModel::class.java.name

    /**
     * Fixed receiver id for the countdown and alarm flows, the unsubscribe and the default
     * unregister. initiateSensorEventsTracking uses the caller's id instead.
     */
    private val RECEIVER_ID_PHYSICAL_SENSOR_ACTIVATION_VIEWMODEL =
        "RECEIVER_ID_PHYSICAL_SENSOR_ACTIVATION_VIEWMODEL"
    private var waitingUserActionOnBluetoothDialog = false
    private val eventBus: EventBus = EventBus.getInstance()
    private val _isReadyToWarmUpLiveData =
        MutableLiveData<SingleUseEvent<WarmUpReadiness>>()

    private val _isWarmupCompleted = MutableLiveData<SingleUseEvent<Boolean>>()
    private val _counterLiveData = MutableLiveData<SingleUseEvent<Int>>()
    private val testDataLoadedMutableLiveData = MutableLiveData<SingleUseEvent<Boolean>>()
    val counter: LiveData<SingleUseEvent<Int>> get() = _counterLiveData
    private val _newSensorApplyLiveData = MutableLiveData<ApplyNavigationState>()
    val newSensorApplyLiveData: LiveData<ApplyNavigationState> get() = _newSensorApplyLiveData
    private val _insertDetectionAlarmLiveData = MutableLiveData<SingleUseEvent<Boolean>>()

    val warmupCompleted: LiveData<SingleUseEvent<Boolean>>
        get() = _isWarmupCompleted

    /**
     * Posts NotReady when Bluetooth is off, otherwise Ready. Because it uses postValue, observers
     * get the value on the main thread later, and of several quick posts only the latest is
     * delivered.
     */
    private fun checkReadyToWarmUp() {
        if (!isBluetoothEnabled()) {
            waitingUserActionOnBluetoothDialog = true
            _isReadyToWarmUpLiveData.postValue(
                SingleUseEvent(WarmUpReadiness.NotReady))
        } else {
            _isReadyToWarmUpLiveData.postValue(SingleUseEvent(WarmUpReadiness.Ready))
        }
    }

    /**
     * Clears the stored acceptance only for agreements flagged as updated. Unflagged agreements
     * keep their stored acceptance.
     */
    private fun resetAgreements() {
        if (agreementsManager.termsOfUseAgreementUpdate) {
            agreementsManager.storeHasAcceptedTermsOfUse(false)
        }
        if (agreementsManager.privacyNoticeAgreementUpdate) {
            agreementsManager.storeHasAcceptedPrivacyNotice(false)
        }
        if (agreementsManager.phoneWarningsUpdate) {
            agreementsManager.storeHasAcceptedPhoneWarningsNotice(false)
        }
    }

    fun isSensorFlowEnabled() = Libre3FeatureGate.isEnabled()

    /**
     * Only ACSensorStateChangeEvent with a WARMUP state does anything here, and it runs the
     * Bluetooth check. Other event types and states pass through without effect.
     */
    fun initiateSensorEventsTracking(receiverId: String) {
        SensorBaseRepository.getSensorStateEventsAsFlow(receiverId)
            .onEach { event ->
                if (event is ACSensorStateChangeEvent) {
                    val sensorstate: SensorLifeState = event.sensorState.sensorLifeState
                    when (sensorstate) {
                        SensorLifeState.READY -> {
                        }

                        SensorLifeState.WARMUP -> {
                            checkReadyToWarmUp()
                        }

                        else -> {}
                    }
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Reached either from a zero countdown or from AMSensorWarmupCompleteEvent. The unsubscribe
     * names the fixed receiver id, not the id given to initiateSensorEventsTracking.
     */
    private fun completeWarmup() {
        startUpManager.setStartUpStage(StartUpManager.StartUpStage.NavigateSensorResults)
        _isWarmupCompleted.postValue(SingleUseEvent(true))
        SensorBaseRepository.unsubscribeFromEventBus(
            RECEIVER_ID_PHYSICAL_SENSOR_ACTIVATION_VIEWMODEL
        )
        Bootstrapper.resetSession()
    }

    fun initiateWarmupTracking() {
        val preferencesProvider = AppUtils.PreferencesProvider()
        // Seeds the counter from the stored remaining minutes so the screen has a value before the
        // first countdown event. With nothing stored, the counter starts at 60.
        val initialCounterValue =
            preferencesProvider.getSharedPreferences().getInt("WARMUP_REMAINING_MINUTES", 60)
        _counterLiveData.postValue(SingleUseEvent(initialCounterValue))
        SensorBaseRepository.getWarmupCountDownAsFlow(
            RECEIVER_ID_PHYSICAL_SENSOR_ACTIVATION_VIEWMODEL
        )
            .onEach { event: Any? ->
                if (event is AMSensorWarmingUpEvent) {
                    val remainingMinutes = event.remainingMinutes
                    // A positive count updates the counter; for example, 42 posts 42. Exactly 0
                    // completes warm-up, and negative values are ignored.
                    if (remainingMinutes > 0) {
                        _counterLiveData.postValue(SingleUseEvent(remainingMinutes))
                    } else if (remainingMinutes == 0) {
                        completeWarmup()
                    }
                }
            }
            .launchIn(viewModelScope)

        // A completion alarm ends warm-up even if no countdown event with 0 arrived.
        SensorBaseRepository.getAlarmServiceEventsAsFlow(
            RECEIVER_ID_PHYSICAL_SENSOR_ACTIVATION_VIEWMODEL
        )
            .onEach { event ->
                if (event is AMSensorWarmupCompleteEvent) {
                    completeWarmup()
                }
            }
            .launchIn(viewModelScope)
    }

    fun isBluetoothEnabled() = BluetoothState.isEnabled()

    fun isLibreAccountConnected() = libreAccountManager.isLoggedIn()

    /**
     * Resets flagged acceptances, then routes to the first pending update in a fixed order: terms
     * of use, then privacy notice, then phone warnings. Each branch records the step in the
     * feature gate, the agreements stage and the start-up stage, marks the account as not having
     * accepted, and posts the matching state. For example, with privacy and phone warnings both
     * flagged, both acceptances are cleared but only PrivacyNoticeNavigationState is posted. With
     * nothing flagged, nothing is posted.
     */
    fun navigateToAgreements() {
        resetAgreements()
        if (agreementsManager.termsOfUseAgreementUpdate) {
            Libre3FeatureGate.setEvent(Libre3FeatureGate.AgreementsUpdateStep.NavigateTermsOfUseNotice)
            agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateTermsOfUseNotice)
            StartUpManager.INSTANCE.setStartUpStage(StartUpManager.StartUpStage.NavigateAgreements)
            libreAccountManager.setUserAcceptedAgreements(false)
            _newSensorApplyLiveData.postValue(ApplyNavigationState.TermsOfUseNavigationState)
        } else if (agreementsManager.privacyNoticeAgreementUpdate) {
            Libre3FeatureGate.setEvent(Libre3FeatureGate.AgreementsUpdateStep.NavigatePrivacyNotice)
            agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigatePrivacyNotice)
            StartUpManager.INSTANCE.setStartUpStage(StartUpManager.StartUpStage.NavigateAgreements)
            libreAccountManager.setUserAcceptedAgreements(false)
            _newSensorApplyLiveData.postValue(ApplyNavigationState.PrivacyNoticeNavigationState)
        } else if (agreementsManager.phoneWarningsUpdate) {
            Libre3FeatureGate.setEvent(Libre3FeatureGate.AgreementsUpdateStep.NavigatePhoneWarningsNotice)
            agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigatePhoneWarningsNotice)
            StartUpManager.INSTANCE.setStartUpStage(StartUpManager.StartUpStage.NavigateAgreements)
            libreAccountManager.setUserAcceptedAgreements(false)
            _newSensorApplyLiveData.postValue(ApplyNavigationState.PhoneWarningsNavigationState)
        }
    }

    /**
     * Sets the same start-up stage that completeWarmup sets, and marks the feature-gate step as
     * WarmUp.
     */
    fun onWarmUpRequested() {
        StartUpManager.INSTANCE.setStartUpStage(StartUpManager.StartUpStage.NavigateSensorResults)
        Libre3FeatureGate.setEvent(Libre3FeatureGate.AgreementsUpdateStep.WarmUp)
    }

    /**
     * Covers only the fixed id. To drop a different id, such as one passed to
     * initiateSensorEventsTracking, call unregisterReceiver with that id.
     */
    fun unregisterDefaultReceiver() {
        unregisterReceiver(RECEIVER_ID_PHYSICAL_SENSOR_ACTIVATION_VIEWMODEL)
    }

    fun unregisterReceiver(receiverId: String) {
        eventBus.unRegisterReceiver(receiverId)
    }

    /**
     * Outcome posted by checkReadyToWarmUp; NotReady means Bluetooth was off when checked.
     */
    sealed class WarmUpReadiness {
        object Ready : WarmUpReadiness()
        object NotReady : WarmUpReadiness()
    }
}
