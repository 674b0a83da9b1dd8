/*
 * Runs the steps of the glucose-reading tutorial tour and tells the screens which step comes next.
 * Simple steps call GlucoseReadingTourManager.navigate with a stage, then fire a one-shot
 * LiveEvent on the main thread. The process* methods run on Dispatchers.IO. They pick the next
 * event from LibreAccountManager flags, alarm state and permission checks, then post it. When
 * battery optimization is not ignored, they post a request-code-1011 event instead. The view
 * should then start an activity and pass its result back through the matching on*ActivityResult
 * method, which finishes the tour through a handle*SensorResult method.
 */
package com.renlalio.trident.app.ui.tutorials.glucosereadings.viewModel

import android.content.Intent
import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renlalio.trident.app.ui.common.LiveEvent
import com.renlalio.trident.app.ui.libreview.data.LibreAccountManager
import com.renlalio.trident.app.util.AppUtils
import com.renlalio.trident.app.util.NotificationUtils
import com.renlalio.trident.app.util.PermissionUtils
import app.norrenix.StartUpManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import glucosetour.GlucoseReadingTourManager

class WelcomeGlucoseReadingViewModel : ViewModel() {
    /**
     * The object itself is assigned, not a new instance, so the tour stage set here is shared with
     * any other code using GlucoseReadingTourManager.
     */
    private val glucoseReadingTourManager: GlucoseReadingTourManager = GlucoseReadingTourManager
    /**
     * Each tutorial screen has its own LiveEvent channel, and that channel's sealed class limits
     * which events it can carry.
     */
    private val glucoseBackgroundColorTutorialLiveEvent =
        LiveEvent<GlucoseBackgroundColorTutorialEvent>()
    private val continuousGlucoseReadingsTutorialLiveEvent =
        LiveEvent<ContinuousGlucoseReadingsTutorialEvent>()
    private val currentGlucoseReadingTutorialLiveEvent =
        LiveEvent<CurrentGlucoseReadingTutorialEvent>()
    private val trendArrowTutorialLiveEvent = LiveEvent<TrendArrowTutorialEvent>()
    private val treatmentDecisionSymptomsDontMatchTutorialLiveEvent =
        LiveEvent<TreatmentDecisionSymptomsDontMatchTutorialEvent>()
    private val treatmentDecisionNonActionableTutorialLiveEvent =
        LiveEvent<TreatmentDecisionNonActionableTutorialEvent>()
    private val vitaminCTutorialLiveEvent = LiveEvent<VitaminCTutorialEvent>()
    /**
     * Also the object itself, so completion flags written here are seen by every other user of
     * LibreAccountManager.
     */
    private val libreAccountManager = LibreAccountManager
    /**
     * Lazy, so the preferences are not fetched until the first read.
     */
    private val preferences: SharedPreferences by lazy {
        AppUtils.PreferencesProvider().getSharedPreferences()
    }
    fun navigateToWelcomeTutorialFragment() {
        glucoseReadingTourManager.navigate(GlucoseReadingTourManager.GlucoseReadingTourStage.NavigateWelcomeTutorialFragment)
    }

    /** Welcome Glucose Reading starts */
    fun showContinuousGlucoseReadingsTutorial() {
        // Navigates to the same stage navigateToWelcomeTutorialFragment uses, then fires Finished.
        // setValue must run on the main thread, so call this from the UI.
        glucoseReadingTourManager.navigate(GlucoseReadingTourManager.GlucoseReadingTourStage.NavigateWelcomeTutorialFragment)
        continuousGlucoseReadingsTutorialLiveEvent.setValue(ContinuousGlucoseReadingsTutorialEvent.Finished)
    }

    fun navigateToContinuousGlucoseReading() {
        glucoseReadingTourManager.navigate(GlucoseReadingTourManager.GlucoseReadingTourStage.NavigateContinuousGlucoseReading)
    }

    fun showCurrentGlucoseReadingTutorial() {
        // Same pattern: re-navigates to the continuous-reading stage before firing Finished on the
        // current-reading channel.
        glucoseReadingTourManager.navigate(GlucoseReadingTourManager.GlucoseReadingTourStage.NavigateContinuousGlucoseReading)
        currentGlucoseReadingTutorialLiveEvent.setValue(CurrentGlucoseReadingTutorialEvent.Finished)
    }

    fun navigateToCurrentGlucoseReading() {
        glucoseReadingTourManager.navigate(GlucoseReadingTourManager.GlucoseReadingTourStage.NavigateCurrentGlucoseReading)
    }

    /** Welcome Glucose Reading ends */

    fun getContinuousGlucoseReadingsTutorialEvent(): LiveData<ContinuousGlucoseReadingsTutorialEvent> =
        continuousGlucoseReadingsTutorialLiveEvent

    /**
     * The getters return plain LiveData, so observers can watch a channel but only this ViewModel
     * can push events into it.
     */
    fun getCurrentGlucoseReadingTutorialEvent(): LiveData<CurrentGlucoseReadingTutorialEvent> =
        currentGlucoseReadingTutorialLiveEvent

    /** Glucose Background Color Tutorial starts */
    fun showGlucoseBackgroundColorTutorial() {
        // Re-navigates to the current-reading stage, then fires Finished on the background-colour
        // channel.
        glucoseReadingTourManager.navigate(GlucoseReadingTourManager.GlucoseReadingTourStage.NavigateCurrentGlucoseReading)
        glucoseBackgroundColorTutorialLiveEvent.setValue(GlucoseBackgroundColorTutorialEvent.Finished)
    }

    fun navigateToGlucoseBackgroundColorTutorial() {
        glucoseReadingTourManager.navigate(GlucoseReadingTourManager.GlucoseReadingTourStage.NavigateGlucoseBGColorTutorialFragment)
    }

    fun getGlucoseBackgroundColorTutorialEvent(): LiveData<GlucoseBackgroundColorTutorialEvent> =
        glucoseBackgroundColorTutorialLiveEvent
    /** Glucose Background Color Tutorial ends */

    /** Trend Arrow starts */
    fun showTrendArrowTutorial() {
        // This re-navigates to the background color step, the step before, and then fires its event.
        glucoseReadingTourManager.navigate(GlucoseReadingTourManager.GlucoseReadingTourStage.NavigateGlucoseBGColorTutorialFragment)
        // The event travels on the trend-arrow channel, so observers of getTrendArrowTutorialEvent
        // receive GlucoseBgColorEvent.
        trendArrowTutorialLiveEvent.setValue(TrendArrowTutorialEvent.GlucoseBgColorEvent)
    }

    fun navigateToTrendArrow() {
        glucoseReadingTourManager.navigate(GlucoseReadingTourManager.GlucoseReadingTourStage.NavigateGlucoseTrendArrow)
    }

    /**
     * 1011 is the code processTrendArrowTutorial puts in ActivityResultEvent. Any other request
     * code does nothing here.
     */
    fun onTrendArrowActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1011) {
            handleTrendArrowSensorResult()
        }
    }

    /**
     * Shared by the activity-result path (main thread) and by processTrendArrowTutorial (IO
     * thread). It sets the startup stage and both completion flags before the event goes out, so
     * observers that react by going home already see the tour as completed.
     */
    private fun handleTrendArrowSensorResult() {
        StartUpManager.INSTANCE.setStartUpStage(StartUpManager.StartUpStage.NavigateSensorResults)
        libreAccountManager.completeAlarmsTutorial()
        libreAccountManager.completeGlucoseReading()
        // postValue rather than setValue, because this can run on the IO thread where setValue is
        // not allowed.
        trendArrowTutorialLiveEvent.postValue(TrendArrowTutorialEvent.NavigateHomeEvent)
    }

    fun getTrendArrowTutorialEvent(): LiveData<TrendArrowTutorialEvent> =
        trendArrowTutorialLiveEvent
    /** Trend Arrow ends */

    /** Vitamin C starts */
    fun navigateToVitaminCTutorial() {
        glucoseReadingTourManager.navigate(GlucoseReadingTourManager.GlucoseReadingTourStage.NavigateVitaminCTutorial)
    }

    /**
     * Same 1011 contract as onTrendArrowActivityResult, paired with the ActivityResultEvent posted
     * by processVitaminCTutorial.
     */
    fun onVitaminCActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1011) {
            handleVitaminCSensorResult()
        }
    }

    /**
     * The stage, session and completion flag are set before NavigateHomeEvent is posted.
     */
    private fun handleVitaminCSensorResult() {
        StartUpManager.INSTANCE.setStartUpStage(StartUpManager.StartUpStage.NavigateSensorResults)
        libreAccountManager.completeAlarmsTutorial()
        libreAccountManager.completeGlucoseReading()
        vitaminCTutorialLiveEvent.postValue(VitaminCTutorialEvent.NavigateHomeEvent)
    }

    /**
     * Picks the step after vitamin C in a fixed priority. Symptoms-mismatch comes first, then
     * non-actionable, then trend arrow. For example, if both flags are enabled, only the
     * symptoms-mismatch stage is navigated to.
     */
    fun routeVitaminCTutorial() {
        if (libreAccountManager.isSymptomsDoNotMatchEnabled()) {
            glucoseReadingTourManager.navigate(GlucoseReadingTourManager.GlucoseReadingTourStage.NavigateGlucoseSensorDoesNotMatchTreatmentDecisions)
            // The navigate call and the event are kept together so the tour stage and the screen
            // the observer opens name the same step.
            vitaminCTutorialLiveEvent.setValue(VitaminCTutorialEvent.SymptomsMismatchEvent)
        } else if (libreAccountManager.isNonActionableIconEnabled()) {
            glucoseReadingTourManager.navigate(GlucoseReadingTourManager.GlucoseReadingTourStage.NavigateGlucoseNonActionableTreatmentDecisions)
            vitaminCTutorialLiveEvent.setValue(VitaminCTutorialEvent.TreatmentDecisionEvent)
        } else {
            glucoseReadingTourManager.navigate(GlucoseReadingTourManager.GlucoseReadingTourStage.NavigateGlucoseTrendArrow)
            vitaminCTutorialLiveEvent.setValue(VitaminCTutorialEvent.TrendArrowEvent)
        }
    }

    fun getVitaminCTutorialEvent(): LiveData<VitaminCTutorialEvent> = vitaminCTutorialLiveEvent
    /** Vitamin C ends */

    /** Treatment Decisions Non-Actionable starts */
    fun navigateToNonActionableTreatmentDecisions() {
        glucoseReadingTourManager.navigate(GlucoseReadingTourManager.GlucoseReadingTourStage.NavigateGlucoseNonActionableTreatmentDecisions)
    }

    /**
     * Paired with the ActivityResultEvent(1011) posted by
     * processTreatmentDecisionNonActionableTutorial.
     */
    fun onNonActionableActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1011) {
            handleNonActionableSensorResult()
        }
    }

    /**
     * Same order as the other handlers: stage, both completion flags, then a postValue that works
     * from either thread.
     */
    private fun handleNonActionableSensorResult() {
        StartUpManager.INSTANCE.setStartUpStage(StartUpManager.StartUpStage.NavigateSensorResults)
        libreAccountManager.completeAlarmsTutorial()
        libreAccountManager.completeGlucoseReading()
        treatmentDecisionNonActionableTutorialLiveEvent.postValue(TreatmentDecisionNonActionableTutorialEvent.NavigateHomeEvent)
    }

    /**
     * No flag check: this step always goes to the trend arrow, navigating first and then firing
     * TrendArrowEvent on the main thread.
     */
    fun navigateToTrendArrowFromNonActionable() {
        glucoseReadingTourManager.navigate(GlucoseReadingTourManager.GlucoseReadingTourStage.NavigateGlucoseTrendArrow)
        treatmentDecisionNonActionableTutorialLiveEvent.setValue(TreatmentDecisionNonActionableTutorialEvent.TrendArrowEvent)
    }

    fun getTreatmentDecisionNonActionableTutorialEvent(): LiveData<TreatmentDecisionNonActionableTutorialEvent> =
        treatmentDecisionNonActionableTutorialLiveEvent

    /** Treatment Decisions Non-Actionable ends */

    /** Treatment Decisions When Sensor Symptoms Don't Match starts */
    fun navigateToSensorDoesNotMatchTreatmentDecisions() {
        glucoseReadingTourManager.navigate(GlucoseReadingTourManager.GlucoseReadingTourStage.NavigateGlucoseSensorDoesNotMatchTreatmentDecisions)
    }

    /**
     * Paired with the StartActivityForResultEvent(1011) posted by
     * processTreatmentDecisionSymptomsDontMatchTutorial.
     */
    fun onSymptomsDontMatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1011) {
            handleSymptomsDontMatchSensorResult()
        }
    }

    private fun handleSymptomsDontMatchSensorResult() {
        StartUpManager.INSTANCE.setStartUpStage(StartUpManager.StartUpStage.NavigateSensorResults)
        libreAccountManager.completeAlarmsTutorial()
        libreAccountManager.completeGlucoseReading()
        // This channel ends with TutorialCompletedEvent, where the other handlers post
        // NavigateHomeEvent, so its observer must react to that name.
        treatmentDecisionSymptomsDontMatchTutorialLiveEvent.postValue(TreatmentDecisionSymptomsDontMatchTutorialEvent.TutorialCompletedEvent)
    }

    /**
     * Only the non-actionable flag is checked here. When it is off, the tour goes to the trend
     * arrow.
     */
    fun routeSymptomsDontMatchTutorial() {
        if (libreAccountManager.isNonActionableIconEnabled()) {
            glucoseReadingTourManager.navigate(GlucoseReadingTourManager.GlucoseReadingTourStage.NavigateGlucoseNonActionableTreatmentDecisions)
            treatmentDecisionSymptomsDontMatchTutorialLiveEvent.setValue(TreatmentDecisionSymptomsDontMatchTutorialEvent.NonActionableTutorialEvent)
        } else {
            glucoseReadingTourManager.navigate(GlucoseReadingTourManager.GlucoseReadingTourStage.NavigateGlucoseTrendArrow)
            treatmentDecisionSymptomsDontMatchTutorialLiveEvent.setValue(TreatmentDecisionSymptomsDontMatchTutorialEvent.TrendArrowTutorialEvent)
        }
    }

    fun getTreatmentDecisionSymptomsDontMatchTutorialEvent(): LiveData<TreatmentDecisionSymptomsDontMatchTutorialEvent> =
        treatmentDecisionSymptomsDontMatchTutorialLiveEvent
    /** Treatment Decisions When Sensor Symptoms Don't Match ends */


    sealed class ContinuousGlucoseReadingsTutorialEvent {
        object Finished : ContinuousGlucoseReadingsTutorialEvent()
    }

    sealed class CurrentGlucoseReadingTutorialEvent {
        object Finished : CurrentGlucoseReadingTutorialEvent()
    }

    sealed class GlucoseBackgroundColorTutorialEvent {
        object Finished : GlucoseBackgroundColorTutorialEvent()
    }

    /**
     * Events posted by processTrendArrowTutorial and handleTrendArrowSensorResult, plus
     * GlucoseBgColorEvent from showTrendArrowTutorial.
     */
    sealed class TrendArrowTutorialEvent {
        object AlarmsEvent : TrendArrowTutorialEvent()
        object PhoneSettingsEvent : TrendArrowTutorialEvent()
        object NonActionableEvent : TrendArrowTutorialEvent()
        object NavigateHomeEvent : TrendArrowTutorialEvent()
        object VitaminCEvent : TrendArrowTutorialEvent()
        object OnboardingEvent : TrendArrowTutorialEvent()
        object FollowerAccessEvent : TrendArrowTutorialEvent()
        object GlucoseBgColorEvent : TrendArrowTutorialEvent()
        /**
         * Carries the request code the view should start its activity with. The result must come
         * back through onTrendArrowActivityResult with the same code.
         */
        class ActivityResultEvent(val requestCode: Int) : TrendArrowTutorialEvent()
    }

    /**
     * Events fired by routeVitaminCTutorial (main thread) and by processVitaminCTutorial and
     * handleVitaminCSensorResult (posted).
     */
    sealed class VitaminCTutorialEvent {
        object AlarmsEvent : VitaminCTutorialEvent()
        object TrendArrowEvent : VitaminCTutorialEvent()
        object NonActionableEvent : VitaminCTutorialEvent()
        object PhoneSettingsEvent : VitaminCTutorialEvent()
        object TreatmentDecisionEvent : VitaminCTutorialEvent()
        object SymptomsMismatchEvent : VitaminCTutorialEvent()
        object NavigateHomeEvent : VitaminCTutorialEvent()
        class ActivityResultEvent(val requestCode: Int) : VitaminCTutorialEvent()
    }

    /**
     * Events for the non-actionable screen. Its ActivityResultEvent code must match the 1011 check
     * in onNonActionableActivityResult.
     */
    sealed class TreatmentDecisionNonActionableTutorialEvent {
        object AlarmsEvent : TreatmentDecisionNonActionableTutorialEvent()
        object TrendArrowEvent : TreatmentDecisionNonActionableTutorialEvent()
        object PhoneSettingsEvent : TreatmentDecisionNonActionableTutorialEvent()
        object NavigateHomeEvent : TreatmentDecisionNonActionableTutorialEvent()
        object SymptomsMismatchEvent : TreatmentDecisionNonActionableTutorialEvent()
        object VitaminCEvent : TreatmentDecisionNonActionableTutorialEvent()
        class ActivityResultEvent(val requestCode: Int) : TreatmentDecisionNonActionableTutorialEvent()
    }

    /**
     * Events for the symptoms-mismatch screen. Here the request event is
     * StartActivityForResultEvent, not ActivityResultEvent.
     */
    sealed class TreatmentDecisionSymptomsDontMatchTutorialEvent {
        object AlarmsTutorialEvent : TreatmentDecisionSymptomsDontMatchTutorialEvent()
        object TrendArrowTutorialEvent : TreatmentDecisionSymptomsDontMatchTutorialEvent()
        object PhoneSettingsTutorialEvent : TreatmentDecisionSymptomsDontMatchTutorialEvent()
        object TutorialCompletedEvent : TreatmentDecisionSymptomsDontMatchTutorialEvent()
        object NonActionableTutorialEvent : TreatmentDecisionSymptomsDontMatchTutorialEvent()
        object VitaminCTutorialEvent : TreatmentDecisionSymptomsDontMatchTutorialEvent()
        class StartActivityForResultEvent(val requestCode: Int) : TreatmentDecisionSymptomsDontMatchTutorialEvent()
    }

    /**
     * Decides what follows the trend arrow screen. The checks run in a fixed order and the first
     * match wins. The last resort either finishes the tour at once or asks the view for an
     * activity result.
     */
    fun processTrendArrowTutorial() {
        // The flag and permission reads run on the IO dispatcher, so each event below is sent with
        // postValue.
        viewModelScope.launch(Dispatchers.IO) {
            // Non-actionable is checked first. If it and symptoms-mismatch are both enabled, the
            // observer gets VitaminCEvent and the symptoms branch is never reached.
            if (libreAccountManager.isNonActionableIconEnabled()) {
                trendArrowTutorialLiveEvent.postValue(TrendArrowTutorialEvent.VitaminCEvent)
            } else if (libreAccountManager.isSymptomsDoNotMatchEnabled()) {
                trendArrowTutorialLiveEvent.postValue(TrendArrowTutorialEvent.OnboardingEvent)
            } else if (libreAccountManager.isVitaminCWarningActivationEnabled()) {
                trendArrowTutorialLiveEvent.postValue(TrendArrowTutorialEvent.FollowerAccessEvent)
            } else if (NotificationUtils.isAnyAlarmEnabled()) {
                // The glucose-reading flag is set before the event goes out. The alarms tutorial
                // flag is only set in handleTrendArrowSensorResult.
                libreAccountManager.completeGlucoseReading()
                trendArrowTutorialLiveEvent.postValue(TrendArrowTutorialEvent.AlarmsEvent)
            } else {
                // The value comes from hasBlePermissions and feeds the Android 12 clause below.
                val areNotificationsEnabled = PermissionUtils.hasBlePermissions()
                // Either clause sends the user to the settings-style step. For example, on Android
                // 12 but not 13, with BLE permissions granted, the first clause fails on the
                // version and the second on the permission, so control falls to the battery check.
                if ((!PermissionUtils.hasNotificationPermission() && PermissionUtils.isAndroid13OrAbove()) ||
                    (!areNotificationsEnabled && PermissionUtils.isAndroid12OrAbove())) {
                    libreAccountManager.completeGlucoseReading()
                    trendArrowTutorialLiveEvent.postValue(TrendArrowTutorialEvent.NonActionableEvent)
                } else {
                    // If battery optimization is already ignored, no activity is needed and the
                    // tour ends at once through the same handler used for the activity result.
                    if (PermissionUtils.isIgnoringBatteryOptimizations()) {
                        handleTrendArrowSensorResult()
                    } else {
                        // The view is expected to start an activity with code 1011 and return its
                        // result through onTrendArrowActivityResult, which ends the tour.
                        trendArrowTutorialLiveEvent.postValue(
                            TrendArrowTutorialEvent.ActivityResultEvent(1011)
                        )
                    }
                }
            }
        }
    }

    /**
     * A shorter chain than the trend arrow one: no feature-flag checks, only alarms, then
     * permissions, then battery optimization.
     */
    fun processVitaminCTutorial() {
        viewModelScope.launch(Dispatchers.IO) {
            // When any alarm is enabled, the reading is marked complete and the observer goes to
            // alarms without the startup stage being set.
            if (NotificationUtils.isAnyAlarmEnabled()) {
                libreAccountManager.completeGlucoseReading()
                vitaminCTutorialLiveEvent.postValue(VitaminCTutorialEvent.AlarmsEvent)
            } else {
                val areNotificationsEnabled = PermissionUtils.hasBlePermissions()
                if ((!PermissionUtils.hasNotificationPermission() && PermissionUtils.isAndroid13OrAbove()) ||
                    (!areNotificationsEnabled && PermissionUtils.isAndroid12OrAbove())) {
                    libreAccountManager.completeGlucoseReading()
                    vitaminCTutorialLiveEvent.postValue(VitaminCTutorialEvent.NonActionableEvent)
                } else {
                    // Finishes the tour directly, and handleVitaminCSensorResult's postValue keeps
                    // this valid on the IO thread.
                    if (PermissionUtils.isIgnoringBatteryOptimizations()) {
                        handleVitaminCSensorResult()
                    } else {
                        vitaminCTutorialLiveEvent.postValue(
                            VitaminCTutorialEvent.ActivityResultEvent(1011)
                        )
                    }
                }
            }
        }
    }

    /**
     * The same chain for the non-actionable screen, but it starts with symptoms-mismatch, then
     * vitamin C, then alarms.
     */
    fun processTreatmentDecisionNonActionableTutorial() {
        viewModelScope.launch(Dispatchers.IO) {
            // Symptoms-mismatch wins over vitamin C when both flags are enabled.
            if (libreAccountManager.isSymptomsDoNotMatchEnabled()) {
                treatmentDecisionNonActionableTutorialLiveEvent.postValue(TreatmentDecisionNonActionableTutorialEvent.SymptomsMismatchEvent)
            } else if (libreAccountManager.isVitaminCWarningActivationEnabled()) {
                treatmentDecisionNonActionableTutorialLiveEvent.postValue(TreatmentDecisionNonActionableTutorialEvent.VitaminCEvent)
            } else if (NotificationUtils.isAnyAlarmEnabled()) {
                libreAccountManager.completeGlucoseReading()
                treatmentDecisionNonActionableTutorialLiveEvent.postValue(TreatmentDecisionNonActionableTutorialEvent.AlarmsEvent)
            } else {
                val areNotificationsEnabled = PermissionUtils.hasBlePermissions()
                if ((!PermissionUtils.hasNotificationPermission() && PermissionUtils.isAndroid13OrAbove()) ||
                    (!areNotificationsEnabled && PermissionUtils.isAndroid12OrAbove())) {
                    libreAccountManager.completeGlucoseReading()
                    // On this channel the permission case sends PhoneSettingsEvent, where the
                    // trend arrow and vitamin C chains send NonActionableEvent.
                    treatmentDecisionNonActionableTutorialLiveEvent.postValue(TreatmentDecisionNonActionableTutorialEvent.PhoneSettingsEvent)
                } else {
                    if (PermissionUtils.isIgnoringBatteryOptimizations()) {
                        handleNonActionableSensorResult()
                    } else {
                        treatmentDecisionNonActionableTutorialLiveEvent.postValue(
                            TreatmentDecisionNonActionableTutorialEvent.ActivityResultEvent(
                                1011
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * The chain for the symptoms-mismatch screen: vitamin C, then alarms, then permissions, then
     * battery optimization.
     */
    fun processTreatmentDecisionSymptomsDontMatchTutorial() {
        viewModelScope.launch(Dispatchers.IO) {
            if (libreAccountManager.isVitaminCWarningActivationEnabled()) {
                treatmentDecisionSymptomsDontMatchTutorialLiveEvent.postValue(TreatmentDecisionSymptomsDontMatchTutorialEvent.VitaminCTutorialEvent)
            } else if (NotificationUtils.isAnyAlarmEnabled()) {
                libreAccountManager.completeGlucoseReading()
                treatmentDecisionSymptomsDontMatchTutorialLiveEvent.postValue(TreatmentDecisionSymptomsDontMatchTutorialEvent.AlarmsTutorialEvent)
            } else {
                val areNotificationsEnabled = PermissionUtils.hasBlePermissions()
                if ((!PermissionUtils.hasNotificationPermission() && PermissionUtils.isAndroid13OrAbove()) ||
                    (!areNotificationsEnabled && PermissionUtils.isAndroid12OrAbove())) {
                    libreAccountManager.completeGlucoseReading()
                    treatmentDecisionSymptomsDontMatchTutorialLiveEvent.postValue(TreatmentDecisionSymptomsDontMatchTutorialEvent.PhoneSettingsTutorialEvent)
                } else {
                    if (PermissionUtils.isIgnoringBatteryOptimizations()) {
                        handleSymptomsDontMatchSensorResult()
                    } else {
                        // The code 1011 must match the check in onSymptomsDontMatchActivityResult,
                        // or the returned result is ignored and the tour does not finish.
                        treatmentDecisionSymptomsDontMatchTutorialLiveEvent.postValue(
                            TreatmentDecisionSymptomsDontMatchTutorialEvent.StartActivityForResultEvent(1011)
                        )
                    }
                }
            }
        }
    }
}
