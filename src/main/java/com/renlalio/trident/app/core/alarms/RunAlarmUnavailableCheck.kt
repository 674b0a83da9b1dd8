/*
 * Verifies alarm permissions and publishes the outcome. The first failure, or Success when there
 * is none, goes to _alarmsUnavailableLiveEvent and missedNotificationHandler. The failure's type
 * then picks a branch that calls postAuNotification or handleNewAuConditions. lastAuFailedList
 * keeps the previous failure list between calls, so repeated checks notify only about new
 * failures.
 */
package com.renlalio.trident.app.core.alarms

import com.renlalio.trident.app.core.alarms.model.AlarmConditionFailure
import com.renlalio.trident.app.core.alarms.model.PostNotificationRule
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.util.AlarmUnavailableHelper
import compatibility.CompatibilityStatus

//------------------------------------------------------------------------------------------------------------//

internal suspend fun TridentMainViewModel.runAlarmUnavailableCheck(postNotificationRule: PostNotificationRule) {
    // Returns without any check unless the user is signed in or at least one alarm is enabled.
    if (!(libreAccountManager.isSignedInUser() || notificationUtils.isAnyAlarmEnabled())) return
    // An INCOMPATIBLE status skips everything and posts no event.
    if (CompatibilityStatus.getRawValue() != CompatibilityStatus.INCOMPATIBLE) {
        if (notificationUtils.isNoAlarmEnabled()) {
            _alarmsUnavailableLiveEvent.postValue(AlarmConditionFailure.Success)
            if (isAlarmUnavailablePresent()) {
                postAuNotification(true)
            }
            return
        }
        val alarmConditionFailures: List<AlarmConditionFailure> =
            alarmPermissionHandler.verifyAlarmsPermissions()

        // Only the first failure decides the outcome, and an empty list gives Success; for
        // example, [SensorSignalFailed, other] yields SensorSignalFailed.
        val currentAlarmConditionFailure: AlarmConditionFailure? =
            alarmConditionFailures.getOrNull(0)
        val newAlarmCondition =
            currentAlarmConditionFailure ?: AlarmConditionFailure.Success

        _alarmsUnavailableLiveEvent.postValue(newAlarmCondition)
        missedNotificationHandler.onAlarmConditionCheck(newAlarmCondition)
        // This value is computed for every result, but only the PostIfChangeFromLastCheck branch
        // uses it.
        val notPostingAUDueToDND = checkAlarmUnavailableDND()

        // Both Success paths empty lastAuFailedList, so any later failure counts as new.
        if (newAlarmCondition == AlarmConditionFailure.Success) {
            if (!isAlarmUnavailablePresent()) {
                // don't take any action
                lastAuFailedList = listOf()
            }
            else {
                postAuNotification(true)
                lastAuFailedList = listOf()
            }
        } else if (newAlarmCondition is AlarmConditionFailure.SensorSignalFailed) {
            AlarmUnavailableHelper.logAlarmFailureChanges(Logger, "TridentMainViewModel", lastAuFailedList, alarmConditionFailures)
            // In this branch the list is stored only when it holds new failures.
            if (AlarmUnavailableHelper.hasNewAlarmFailures(lastAuFailedList, alarmConditionFailures)) {
                // Post A&U immediately when new failures occur with SensorSignalFailed
                postAuNotification(true)
                lastAuFailedList = alarmConditionFailures
            }
        } else if (newAlarmCondition is AlarmConditionFailure.NearByDevicesFailed) {
            // Posts with false only if no A&U is present, and leaves lastAuFailedList as it was.
            if (!isAlarmUnavailablePresent()) {
                // Post A&U immediately.
                postAuNotification(false)
            }
        } else {
            AlarmUnavailableHelper.logAlarmFailureChanges(Logger, "TridentMainViewModel", lastAuFailedList, alarmConditionFailures)
            // Any other rule only logs, so nothing is posted and lastAuFailedList keeps its old
            // value.
            when(postNotificationRule) {
                PostNotificationRule.PostIfChangeFromLastCheck -> {
                    if (AlarmUnavailableHelper.hasNewAlarmFailures(lastAuFailedList, alarmConditionFailures)) {
                        handleNewAuConditions(notPostingAUDueToDND)
                    }
                    lastAuFailedList = alarmConditionFailures
                }
                else -> {}
            }
        }
    }
}
