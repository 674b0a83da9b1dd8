/*
 * Turns permission checks and system results into tutorial steps that the screen observes.
 * Phone-settings steps go out as SingleUseEvent-wrapped PhoneSettingsTutorialEvent values, while
 * Do Not Disturb and exit steps go out through a LiveEvent of TutorialNavigationEvent. The screen
 * calls checkPhoneSettingsTutorial to pick a step and forwards results for
 * PHONE_PERMISSIONS_REQUEST_CODE. It then calls requestDoNotDisturbAccess,
 * continueIfDoNotDisturbGranted or onTutorialCompleted, each of which can end in
 * goToHomeOrAlarmsConfigScreen choosing Home or alarms config.
 */
package com.renlalio.trident.app.ui.tutorials.alarmsFirstTime.viewModel

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renlalio.trident.app.ui.common.LiveEvent
import com.renlalio.trident.app.ui.common.SingleUseEvent
import com.renlalio.trident.app.util.NotificationUtils
import com.renlalio.trident.app.util.PermissionUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FirstTimeAlarmsTutorialViewModel : ViewModel() {
    /* Next step of the phone settings tutorial */
    sealed class PhoneSettingsTutorialEvent {
        object ShowPermissionRationale : PhoneSettingsTutorialEvent()

        class RequestPhonePermission(val requestCode: Int) : PhoneSettingsTutorialEvent()

        object PhoneSettingsCompleted : PhoneSettingsTutorialEvent()
        object ShowNotificationSettings : PhoneSettingsTutorialEvent()
    }

    private val firstTimePhoneSettingsTutorialLiveEvent =
        MutableLiveData<SingleUseEvent<PhoneSettingsTutorialEvent>>()

    private val firstTimeDoNotDisturbTutorialLiveEvent =
        LiveEvent<TutorialNavigationEvent>()

    sealed class TutorialNavigationEvent {
        object GoToHome : TutorialNavigationEvent()
        object GoToAlarmsConfig : TutorialNavigationEvent()
        class RequestDoNotDisturbAccess(private val requestCode: Int) : TutorialNavigationEvent()

    }

    companion object {
        /**
         * The screen must pass these codes back unchanged. onActivityResult and
         * onRequestPermissionsResult match only PHONE_PERMISSIONS_REQUEST_CODE.
         */
        const val PHONE_PERMISSIONS_REQUEST_CODE = 1013
        const val DO_NOT_DISTURB_REQUEST_CODE = 1014
    }

    fun getDoNotDisturbTutorialEvent(): LiveData<TutorialNavigationEvent> {
        return firstTimeDoNotDisturbTutorialLiveEvent
    }

    fun getPhoneSettingsTutorialEvent(): LiveData<SingleUseEvent<PhoneSettingsTutorialEvent>> {
        return firstTimePhoneSettingsTutorialLiveEvent
    }


    fun onStart() {
    }

    fun onStop() {
        // Nothing
    }

    fun onPause() {
        // Nothing
    }

    fun onDestroy() {
        // Nothing
    }

    /**
     * Reads alarm state on Dispatchers.IO, then resumes on viewModelScope's main dispatcher, where
     * setting LiveData.value is allowed. If the ViewModel is cleared first, the coroutine is
     * cancelled and nothing is sent. Any enabled alarm leads to GoToAlarmsConfig, and none leads
     * to GoToHome.
     */
    private fun goToHomeOrAlarmsConfigScreen() {
        viewModelScope.launch {
            val isAtleastOneAlarmEnabled =
                withContext(Dispatchers.IO) {
                    NotificationUtils.isAnyAlarmEnabled()
                }

            if (isAtleastOneAlarmEnabled) {
                firstTimeDoNotDisturbTutorialLiveEvent.value =
                    TutorialNavigationEvent.GoToAlarmsConfig
            } else {
                firstTimeDoNotDisturbTutorialLiveEvent.value = TutorialNavigationEvent.GoToHome
            }
        }
    }

    private fun isDoNotDisturbAccessGranted(): Boolean {
        return NotificationUtils.isReady()
    }

    /**
     * Returns PermissionUtils.isIgnoringBatteryOptimizations(). checkPhoneSettingsTutorial treats
     * true as the phone settings being done.
     */
    private fun isPhonePermissionGranted(): Boolean {
        return PermissionUtils.isIgnoringBatteryOptimizations()
    }

    /**
     * Unlike requestDoNotDisturbAccess, this sends nothing while access is still missing.
     */
    fun continueIfDoNotDisturbGranted() {
        if (isDoNotDisturbAccessGranted()) {
            goToHomeOrAlarmsConfigScreen()
        }
    }

    /**
     * Emits RequestDoNotDisturbAccess only when access is missing. Otherwise it goes straight to
     * the Home or alarms config choice.
     */
    fun requestDoNotDisturbAccess() {
        if (isDoNotDisturbAccessGranted()) {
            goToHomeOrAlarmsConfigScreen()
        } else {
            firstTimeDoNotDisturbTutorialLiveEvent.value =
                TutorialNavigationEvent.RequestDoNotDisturbAccess(
                    DO_NOT_DISTURB_REQUEST_CODE
                )
        }
    }

    /**
     * resultCode and data are not read, so a cancelled request still completes the step. Other
     * request codes send no event.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            PHONE_PERMISSIONS_REQUEST_CODE -> {
                // Continue whatever the result
                firstTimePhoneSettingsTutorialLiveEvent.value =
                    SingleUseEvent(PhoneSettingsTutorialEvent.PhoneSettingsCompleted)
            }
        }
    }

    // Picks the next step of the phone settings tutorial
    fun checkPhoneSettingsTutorial() {
        // Takes the value of PermissionUtils.hasBlePermissions(). The second branch below can only
        // fire when this is false.
        val shouldProvideRationale =
            PermissionUtils.hasBlePermissions()

        // Branches are tried in order and the first match wins. For example, on Android 13 with
        // notification permission missing and its popup not yet shown, ShowNotificationSettings is
        // sent even if the nearby devices branch would also match.
        when {
            !PermissionUtils.hasNotificationPermission() && !PermissionUtils.isNotificationPermissionPopupShown() &&
                    PermissionUtils.isAndroid13OrAbove() -> {
                firstTimePhoneSettingsTutorialLiveEvent.value =
                    SingleUseEvent(PhoneSettingsTutorialEvent.ShowNotificationSettings)
            }

            !shouldProvideRationale && !PermissionUtils.isNearByDevicesPermissionPopupShown() &&
                    PermissionUtils.isAndroid12OrAbove() -> {
                firstTimePhoneSettingsTutorialLiveEvent.value =
                    SingleUseEvent(PhoneSettingsTutorialEvent.ShowPermissionRationale)
            }

            // This branch and the else branch both reset the two popup-shown flags, which are read
            // only by the first two branches.
            isPhonePermissionGranted() -> {
                // Navigate directly
                PermissionUtils.setNotificationPermissionPopupShown(false)
                PermissionUtils.setNearByDevicesPermissionPopupShown(false)
                firstTimePhoneSettingsTutorialLiveEvent.value =
                    SingleUseEvent(PhoneSettingsTutorialEvent.PhoneSettingsCompleted)
            }

            else -> {
                PermissionUtils.setNotificationPermissionPopupShown(false)
                PermissionUtils.setNearByDevicesPermissionPopupShown(false)
                firstTimePhoneSettingsTutorialLiveEvent.value =
                    SingleUseEvent(
                        PhoneSettingsTutorialEvent.RequestPhonePermission(
                            PHONE_PERMISSIONS_REQUEST_CODE
                        )
                    )
            }
        }
    }

    /**
     * As in onActivityResult, grantResults is not checked, so the step completes whether or not
     * the permission was granted.
     */
    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            PHONE_PERMISSIONS_REQUEST_CODE -> {
                // Continue whatever the result
                firstTimePhoneSettingsTutorialLiveEvent.value =
                    SingleUseEvent(PhoneSettingsTutorialEvent.PhoneSettingsCompleted)
            }
        }
    }

    /**
     * Skips the Do Not Disturb check.
     */
    fun onTutorialCompleted() {
        goToHomeOrAlarmsConfigScreen()
    }
}
