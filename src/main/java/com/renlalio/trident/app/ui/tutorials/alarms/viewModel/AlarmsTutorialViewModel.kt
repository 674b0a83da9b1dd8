/*
 * Drives the alarms onboarding tour: each public method reads alarm, permission and account
 * settings, records the next tour stage in the injected TourStageHolder, and emits an event on one
 * of five LiveData streams for the screens to react to. The flows are the choice of first step
 * (resolveInitialPhoneSettingsStep, showAlarmsTutorialStep), the phone-settings permission cascade
 * (checkDoNotDisturbState, onActivityResult, onDoNotDisturbAccessChecked), and the do-not-disturb
 * and enforced do-not-disturb screens, which emit request-code events and check access again on
 * result or resume. Every path that ends the tour goes through one of three goToHomeScreen
 * helpers. As with LiveData, methods that use setValue expect the main thread, while postValue can
 * be called from any thread.
 */
package com.renlalio.trident.app.ui.tutorials.alarms.viewModel

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dnd.DndPreferences
import app.norrenix.StartUpHost
import app.norrenix.StartUpManager.StartUpStage
import app.tour.TourStageHolder
import app.tour.TourStageStore.TourStage
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.common.LiveEvent
import com.renlalio.trident.app.ui.common.SingleUseEvent
import com.renlalio.trident.app.ui.libreview.data.LibreViewSettings
import com.renlalio.trident.app.util.NotificationUtils
import com.renlalio.trident.app.util.PermissionUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Defaults come from Bootstrapper, so a test can pass its own TourStageHolder, LibreViewSettings
 * and StartUpHost instead.
 */
class AlarmsTutorialViewModel(
    private val alarmsTourManager: TourStageHolder = Bootstrapper.alarmsTourManager,
    private val libreAccountManager: LibreViewSettings = Bootstrapper.libreAccountManager,
    val startUpManager: StartUpHost = Bootstrapper.startUpManager
) : ViewModel() {
    sealed class AlarmsTutorialEvent {
        object TrendArrowEvent : AlarmsTutorialEvent()
        object NonActionableEvent : AlarmsTutorialEvent()
        object SensorMismatchEvent : AlarmsTutorialEvent()
        object VitaminCEvent : AlarmsTutorialEvent()
    }

    sealed class HeadphoneAwareEvent {
        object HeadphoneAwareStartEvent : HeadphoneAwareEvent()
        object HeadphoneAwareShowEvent : HeadphoneAwareEvent()
    }

    sealed class DoNotDisturbTutorialEvent {
        object DoNotDisturbTutorialShownEvent : DoNotDisturbTutorialEvent()
        object DoNotDisturbTutorialDoneEvent : DoNotDisturbTutorialEvent()
        object DoNotDisturbTutorialHomeEvent : DoNotDisturbTutorialEvent()
        /**
         * Carries the request code; requestDoNotDisturbTutorial always sends 1003, and
         * onDoNotDisturbTutorialResult reacts only to that value.
         */
        class DoNotDisturbTutorialRequestCodeEvent(val requestCode: Int) :
            DoNotDisturbTutorialEvent()
    }

    sealed class DoNotDisturbEnforcedTutorialEvent {

        /**
         * Only requestDoNotDisturbEnforcedAccess creates this event in this class, always with
         * 1012.
         */
        class RequestCodeEvent(val requestCode: Int) : DoNotDisturbEnforcedTutorialEvent()

        object DoNotDisturbEnforcedDoneEvent : DoNotDisturbEnforcedTutorialEvent()
        object DoNotDisturbEnforcedDismissedEvent : DoNotDisturbEnforcedTutorialEvent()
    }

    sealed class PhoneSettingsTutorialEvent {
        object PhoneSettingsIntroEvent : PhoneSettingsTutorialEvent()
        object PhoneSettingsHeadphoneEvent : PhoneSettingsTutorialEvent()
        object PhoneSettingsSensorEvent : PhoneSettingsTutorialEvent()
        object PhoneSettingsDndEvent : PhoneSettingsTutorialEvent()
        object PhoneSettingsDndEnforcedEvent : PhoneSettingsTutorialEvent()
        object PhoneSettingsNavigateEvent : PhoneSettingsTutorialEvent()
        object PhoneSettingsGlucoseEvent : PhoneSettingsTutorialEvent()
        object PhoneSettingsNonActionableEvent : PhoneSettingsTutorialEvent()
        object PhoneSettingsSensorMismatchEvent : PhoneSettingsTutorialEvent()
        object PhoneSettingsVitaminCEvent : PhoneSettingsTutorialEvent()
        object PhoneSettingsNoAccessEvent : PhoneSettingsTutorialEvent()
    }

    private val alarmsTutorialLiveEvent = LiveEvent<AlarmsTutorialEvent>()
    private val headphoneAwareLiveEvent = LiveEvent<HeadphoneAwareEvent>()
    /**
     * Unlike the other streams, this one wraps each event in SingleUseEvent, so observers receive
     * the wrapper rather than the bare event.
     */
    private val phoneSettingsTutorialLiveEvent =
        MutableLiveData<SingleUseEvent<PhoneSettingsTutorialEvent>>()
    private val doNotDisturbTutorialLiveEvent = LiveEvent<DoNotDisturbTutorialEvent>()
    private val doNotDisturbEnforcedTutorialLiveEvent =
        LiveEvent<DoNotDisturbEnforcedTutorialEvent>()

    /**
     * Read once, on first access, and then kept for the life of the ViewModel, so a change to the
     * fixed-low setting after that point does not alter showDoNotDisturbTutorial or
     * onDoNotDisturbTutorialResult.
     */
    private val isFixedLowAlarmEnabled: Boolean by lazy {
        NotificationUtils.isFixedLowEnabled()
    }

    val alarmsTutorialEvents: LiveData<AlarmsTutorialEvent>
        get() = alarmsTutorialLiveEvent

    val headphoneAwareEvents: LiveData<HeadphoneAwareEvent>
        get() = headphoneAwareLiveEvent

    val phoneSettingsTutorialEvents: LiveData<SingleUseEvent<PhoneSettingsTutorialEvent>>
        get() = phoneSettingsTutorialLiveEvent

    val doNotDisturbTutorialEvents: LiveData<DoNotDisturbTutorialEvent>
        get() = doNotDisturbTutorialLiveEvent

    val doNotDisturbEnforcedTutorialEvents: LiveData<DoNotDisturbEnforcedTutorialEvent>
        get() = doNotDisturbEnforcedTutorialLiveEvent

    /**
     * Whether PermissionUtils reports battery optimizations as ignored; the do-not-disturb
     * tutorial steps branch on that.
     */
    private fun isIgnoringBatteryOptimizations(): Boolean {
        return PermissionUtils.isIgnoringBatteryOptimizations()
    }

    /**
     * Delegates to NotificationUtils.isReady; every do-not-disturb access check in this class
     * (request, resume and result) goes through here.
     */
    private fun isNotificationPolicyGranted(): Boolean {
        return NotificationUtils.isReady()
    }

    private fun goToHomeScreenFromDoNotDisturbEnforcedTutorialScreen() {
        // The start-up stage and the tutorial-completed flag are updated before the dismissed
        // event is set, so the screen reacting to it acts after both updates have been issued; the
        // block is tied to viewModelScope and is dropped if the ViewModel is cleared first.
        viewModelScope.launch(Dispatchers.Main) {
            startUpManager.setStartUpStage(StartUpStage.NavigateSensorResults)
            libreAccountManager.completeAlarmsTutorial()
            doNotDisturbEnforcedTutorialLiveEvent.value =
                DoNotDisturbEnforcedTutorialEvent.DoNotDisturbEnforcedDismissedEvent
        }
    }

    /**
     * Same steps and order as the enforced variant, but the closing event goes to the
     * do-not-disturb tutorial stream.
     */
    private fun goToHomeScreenFromDoNotDisturbTutorialScreen() {
        viewModelScope.launch(Dispatchers.Main) {
            startUpManager.setStartUpStage(StartUpStage.NavigateSensorResults)
            libreAccountManager.completeAlarmsTutorial()
            doNotDisturbTutorialLiveEvent.setValue(DoNotDisturbTutorialEvent.DoNotDisturbTutorialHomeEvent)
        }
    }

    /**
     * Same steps as the other two exits, but ends by emitting PhoneSettingsSensorEvent on the
     * phone-settings stream.
     */
    private fun goToHomeScreenFromPhoneSettingScreen() {
        viewModelScope.launch(Dispatchers.Main) {
            startUpManager.setStartUpStage(StartUpStage.NavigateSensorResults)
            libreAccountManager.completeAlarmsTutorial()
            phoneSettingsTutorialLiveEvent.setValue(SingleUseEvent(PhoneSettingsTutorialEvent.PhoneSettingsSensorEvent))
        }
    }

    /**
     * Picks the first phone-settings step. With any alarm enabled it is always the headphone step.
     * With none enabled, the account flags are checked in priority order: vitamin C, then sensor
     * mismatch, then non-actionable, falling back to the intro. For example, with no alarms and
     * both mismatch and non-actionable enabled, the stage becomes
     * NavigateGlucoseSensorDoesNotMatchTreatmentDecisions. In every branch the stage is cached
     * before the event is posted, so it is already stored when the observer runs.
     */
    fun resolveInitialPhoneSettingsStep() {
        when {
            !NotificationUtils.isAnyAlarmEnabled() -> {
                when {
                    libreAccountManager.isVitaminCWarningActivationEnabled() -> {
                        alarmsTourManager.setAlarmsTourManagerStageCache(TourStage.NavigateVitaminCTutorial)
                        phoneSettingsTutorialLiveEvent.postValue(
                            SingleUseEvent(
                                PhoneSettingsTutorialEvent.PhoneSettingsVitaminCEvent
                            )
                        )
                    }

                    libreAccountManager.isSymptomsDoNotMatchEnabled() -> {
                        alarmsTourManager.setAlarmsTourManagerStageCache(TourStage.NavigateGlucoseSensorDoesNotMatchTreatmentDecisions)
                        phoneSettingsTutorialLiveEvent.postValue(
                            SingleUseEvent(
                                PhoneSettingsTutorialEvent.PhoneSettingsSensorMismatchEvent
                            )
                        )
                    }

                    libreAccountManager.isNonActionableIconEnabled() -> {
                        alarmsTourManager.setAlarmsTourManagerStageCache(TourStage.NavigateGlucoseNonActionableTreatmentDecisions)
                        phoneSettingsTutorialLiveEvent.postValue(
                            SingleUseEvent(
                                PhoneSettingsTutorialEvent.PhoneSettingsNonActionableEvent
                            )
                        )
                    }

                    else -> {
                        alarmsTourManager.setAlarmsTourManagerStageCache(TourStage.NavigateGlucoseTrendArrow)
                        phoneSettingsTutorialLiveEvent.postValue(
                            SingleUseEvent(
                                PhoneSettingsTutorialEvent.PhoneSettingsIntroEvent
                            )
                        )
                    }
                }
            }

            else -> {
                alarmsTourManager.setAlarmsTourManagerStageCache(TourStage.NavigateHeadPhoneAwareTutorial)
                phoneSettingsTutorialLiveEvent.postValue(
                    SingleUseEvent(
                        PhoneSettingsTutorialEvent.PhoneSettingsHeadphoneEvent
                    )
                )
            }
        }
    }

    /**
     * Only request code 1002 is handled; any other code leaves state untouched. The branch is
     * chosen from the alarm settings as they are when the result arrives.
     */
    fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // No alarm enabled finishes the tour; otherwise the screen is told to move on to the next
        // phone-settings step.
        if (requestCode == 1002) {

            if (!NotificationUtils.isAnyAlarmEnabled()) {
                goToHomeScreenFromPhoneSettingScreen()
            } else {
                phoneSettingsTutorialLiveEvent.setValue(
                    SingleUseEvent(
                        PhoneSettingsTutorialEvent.PhoneSettingsNavigateEvent
                    )
                )
            }
        }
    }

    /**
     * A cascade in which the first matching branch wins. Android 13+ without notification
     * permission and without its popup shown gives the glucose event. Android 12+ without BLE
     * permission, no alarm and neither nearby popup nor dialog shown gives the enforced event.
     * Without BLE permission, nearby popup not shown and an alarm enabled, it gives the DND event.
     * Otherwise the battery-optimization state decides. Example: Android 12, BLE missing, an alarm
     * on and the popup not yet shown gives PhoneSettingsDndEvent.
     */
    fun checkDoNotDisturbState() {
        // Read once so the second and third branches test the same snapshot.
        val hasBlePermissions = PermissionUtils.hasBlePermissions()
        if (!PermissionUtils.hasNotificationPermission() &&
            !PermissionUtils.isNotificationPermissionPopupShown() &&
            PermissionUtils.isAndroid13OrAbove()
        ) {
            phoneSettingsTutorialLiveEvent.setValue(SingleUseEvent(PhoneSettingsTutorialEvent.PhoneSettingsGlucoseEvent))

        } else if (!hasBlePermissions && !NotificationUtils.isAnyAlarmEnabled() &&
            !PermissionUtils.isNearByDevicesPermissionPopupShown() && !PermissionUtils.hasShownNearbyDialog() &&
            PermissionUtils.isAndroid12OrAbove()
        ) {
            phoneSettingsTutorialLiveEvent.setValue(SingleUseEvent(PhoneSettingsTutorialEvent.PhoneSettingsDndEnforcedEvent))

        } else if (!hasBlePermissions && !PermissionUtils.isNearByDevicesPermissionPopupShown() &&
            NotificationUtils.isAnyAlarmEnabled() && PermissionUtils.isAndroid12OrAbove()
        ) {
            phoneSettingsTutorialLiveEvent.setValue(SingleUseEvent(PhoneSettingsTutorialEvent.PhoneSettingsDndEvent))

        } else if (isIgnoringBatteryOptimizations()) {
            // Both popup-shown flags are cleared in the two final branches, so the permission
            // prompts can come up again on a later pass.
            PermissionUtils.setNotificationPermissionPopupShown(false)
            PermissionUtils.setNearByDevicesPermissionPopupShown(false)

            // Below Android 12 with no alarm enabled, this takes the navigate branch rather than
            // finishing the tour.
            if (!NotificationUtils.isAnyAlarmEnabled() && PermissionUtils.isAndroid12OrAbove()) {
                goToHomeScreenFromPhoneSettingScreen()
            } else {
                alarmsTourManager.setAlarmsTourManagerStageCache(TourStage.NavigateDoNotDisturbFragment)
                phoneSettingsTutorialLiveEvent.setValue(
                    SingleUseEvent(
                        PhoneSettingsTutorialEvent.PhoneSettingsNavigateEvent
                    )
                )
            }

        } else {
            PermissionUtils.setNearByDevicesPermissionPopupShown(false)
            PermissionUtils.setNotificationPermissionPopupShown(false)
            phoneSettingsTutorialLiveEvent.setValue(SingleUseEvent(PhoneSettingsTutorialEvent.PhoneSettingsNoAccessEvent))
        }
    }

    /**
     * A shorter form of the final two branches of checkDoNotDisturbState: there is no Android
     * version check, and the navigate branch does not set a tour stage before emitting.
     */
    fun onDoNotDisturbAccessChecked() {
        if (isIgnoringBatteryOptimizations()) {
            if (!NotificationUtils.isAnyAlarmEnabled()) {
                goToHomeScreenFromPhoneSettingScreen()
            } else
                phoneSettingsTutorialLiveEvent.setValue(SingleUseEvent(PhoneSettingsTutorialEvent.PhoneSettingsNavigateEvent))
        } else
            phoneSettingsTutorialLiveEvent.setValue(SingleUseEvent(PhoneSettingsTutorialEvent.PhoneSettingsNoAccessEvent))
    }

    fun navigatePhoneSettings() {
        alarmsTourManager.setAlarmsTourManagerStageCache(TourStage.NavigatePhoneSettingsTutorial)
    }

    /**
     * Uses the cached fixed-low flag: when it is set, the tutorial is shown; when it is not, the
     * tour finishes at once.
     */
    fun showDoNotDisturbTutorial() {
        if (isFixedLowAlarmEnabled) {
            doNotDisturbTutorialLiveEvent.value =
                DoNotDisturbTutorialEvent.DoNotDisturbTutorialShownEvent
        } else {
            goToHomeScreenFromDoNotDisturbTutorialScreen()
        }
    }

    fun showHeadphoneAwareTutorial() {
        headphoneAwareLiveEvent.value = HeadphoneAwareEvent.HeadphoneAwareShowEvent
    }

    /**
     * Caches NavigatePhoneSettingsTutorial, the same stage navigatePhoneSettings sets, before
     * posting the done event.
     */
    fun startDoNotDisturbTutorial() {
        alarmsTourManager.setAlarmsTourManagerStageCache(TourStage.NavigatePhoneSettingsTutorial)
        doNotDisturbTutorialLiveEvent.postValue(DoNotDisturbTutorialEvent.DoNotDisturbTutorialDoneEvent)
    }

    fun startDoNotDisturbEnforcedTutorial() {
        alarmsTourManager.setAlarmsTourManagerStageCache(TourStage.NavigateDoNotDisturbFragment)
        doNotDisturbEnforcedTutorialLiveEvent.postValue(
            DoNotDisturbEnforcedTutorialEvent.DoNotDisturbEnforcedDoneEvent
        )
    }

    /**
     * When access is already granted, the screen is closed without any request; otherwise the
     * screen is given code 1012 to start the request.
     */
    fun requestDoNotDisturbEnforcedAccess() {
        if (isNotificationPolicyGranted()) {
            goToHomeScreenFromDoNotDisturbEnforcedTutorialScreen()
        } else {
            doNotDisturbEnforcedTutorialLiveEvent.value =
                DoNotDisturbEnforcedTutorialEvent.RequestCodeEvent(
                    1012
                )
        }
    }

    /**
     * Checks again on resume, so access granted outside the app moves the tour on; if access is
     * still missing, nothing is emitted and the screen stays.
     */
    fun onDoNotDisturbEnforcedTutorialResumed() {
        if (isNotificationPolicyGranted()) {
            goToHomeScreenFromDoNotDisturbEnforcedTutorialScreen()
        }
    }

    fun navigateDoNotDisturbFragment() {
        alarmsTourManager.setAlarmsTourManagerStageCache(TourStage.NavigateDoNotDisturbFragment)
    }

    /**
     * Handles only code 1003, the one sent by requestDoNotDisturbTutorial. When fixed low is set
     * but access is still missing, the shown event is emitted again so the tutorial reappears;
     * when fixed low is not set, the tour finishes whatever the access state.
     */
    fun onDoNotDisturbTutorialResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        if (requestCode == 1003) {
            if (isFixedLowAlarmEnabled) {
                if (isNotificationPolicyGranted()) {
                    goToHomeScreenFromDoNotDisturbTutorialScreen()
                } else {
                    doNotDisturbTutorialLiveEvent.value =
                        DoNotDisturbTutorialEvent.DoNotDisturbTutorialShownEvent
                }
            } else {
                goToHomeScreenFromDoNotDisturbTutorialScreen()
            }
        }
    }

    fun requestDoNotDisturbTutorial() {
        if (isNotificationPolicyGranted()) {
            goToHomeScreenFromDoNotDisturbTutorialScreen()
        } else {
            doNotDisturbTutorialLiveEvent.value =
                DoNotDisturbTutorialEvent.DoNotDisturbTutorialRequestCodeEvent(
                    1003
                )
        }
    }

    /**
     * Same flag checks as the alarm-less path of resolveInitialPhoneSettingsStep, but here
     * non-actionable comes before sensor mismatch. With both enabled, this picks
     * NonActionableEvent, while resolveInitialPhoneSettingsStep picks the mismatch step. Each
     * branch caches the stage before posting.
     */
    fun showAlarmsTutorialStep() {
        when {
            libreAccountManager.isVitaminCWarningActivationEnabled() -> {
                alarmsTourManager.setAlarmsTourManagerStageCache(TourStage.NavigateVitaminCTutorial)
                alarmsTutorialLiveEvent.postValue(AlarmsTutorialEvent.VitaminCEvent)
            }

            libreAccountManager.isNonActionableIconEnabled() -> {
                alarmsTourManager.setAlarmsTourManagerStageCache(TourStage.NavigateGlucoseNonActionableTreatmentDecisions)
                alarmsTutorialLiveEvent.postValue(AlarmsTutorialEvent.NonActionableEvent)
            }

            libreAccountManager.isSymptomsDoNotMatchEnabled() -> {
                alarmsTourManager.setAlarmsTourManagerStageCache(TourStage.NavigateGlucoseSensorDoesNotMatchTreatmentDecisions)
                alarmsTutorialLiveEvent.postValue(AlarmsTutorialEvent.SensorMismatchEvent)
            }

            else -> {
                alarmsTourManager.setAlarmsTourManagerStageCache(TourStage.NavigateGlucoseTrendArrow)
                alarmsTutorialLiveEvent.postValue(AlarmsTutorialEvent.TrendArrowEvent)
            }
        }
    }

    fun glucoseAlarmsTutorialStart() {
        // Dispatchers.Main (not Main.immediate) queues this block, so when the method is called on
        // the main thread, the stage cache below is set before the preference is written.
        viewModelScope.launch(Dispatchers.Main) {
            DndPreferences.setGlucoseAlarmsTutorialStarted(true)
        }
        alarmsTourManager.setAlarmsTourManagerStageCache(TourStage.NavigateGlucoseAlarmsTutorial)
    }

    /**
     * Caches the same stage as glucoseAlarmsTutorialStart but writes no preference, and posts the
     * start event for the headphone-aware screen.
     */
    fun onGlucoseAlarmsTutorialStarted() {
        alarmsTourManager.setAlarmsTourManagerStageCache(TourStage.NavigateGlucoseAlarmsTutorial)
        headphoneAwareLiveEvent.postValue(HeadphoneAwareEvent.HeadphoneAwareStartEvent)
    }
}
