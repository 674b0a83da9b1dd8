/*
 * Holds at most one missed notification. It is delivered at once through a LiveEvent when
 * something observes it; otherwise it is saved in preferences until pop or activityStart replays
 * it. A single preference key is used, so a newer notification overwrites an unread one.
 * onAlarmConditionCheck discards the stored entry for any condition except NotificationsOff.
 */
package com.renlalio.trident.app.core.alarms

import androidx.lifecycle.LiveData

import com.renlalio.trident.app.core.alarms.model.AlarmConditionFailure
import com.renlalio.trident.app.frameworks.storage.preference.PreferenceService
import com.renlalio.trident.app.frameworks.storage.preference.set
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.ui.common.LiveEvent

class MissedNotificationHandler {

    /**
     * The lazy delegate defers the service directory lookup until preferences are first used.
     */
    private val preferences: PreferenceService by lazy { ServiceDirectory.INSTANCE.storageService.preferences }
    private val _missNotificationLiveEvent = LiveEvent<MissedNotificationInfo>()

    val missNotificationLiveEvent: LiveData<MissedNotificationInfo>
        get() = _missNotificationLiveEvent

    fun activityStart() {
        pop()
    }

    fun addMissedNotification(channelId: String, title: String, message: String, smallIcon: Int) {
        set(MissedNotificationInfo(channelId, title, message, smallIcon))
    }

    fun onAlarmConditionCheck(alarmConditionFailure: AlarmConditionFailure) {
        // a stored missed notification is only kept while notifications are off
        if (alarmConditionFailure !is AlarmConditionFailure.NotificationsOff) {
            preferences.put(PREF_KEY_MISSED_NOTIFICATION, null as MissedNotificationInfo?)
        }
    }

    /**
     * The key is cleared before emitting, so the same notification is not replayed on the next
     * start. With nothing stored, the method returns without emitting.
     */
    fun pop() {
        val notificationInfo = preferences.read<MissedNotificationInfo>(
            PREF_KEY_MISSED_NOTIFICATION, MissedNotificationInfo::class.java, null
        ) ?: return

        preferences.put<MissedNotificationInfo?>(PREF_KEY_MISSED_NOTIFICATION, null)
        _missNotificationLiveEvent.setValue(notificationInfo)
    }

    fun set(missedNotificationInfo: MissedNotificationInfo) {
        if (_missNotificationLiveEvent.hasObservers()) {
            // do not store it if someone listens to the live-event anyway.
            _missNotificationLiveEvent.setValue(missedNotificationInfo)
        } else {
            // store notification
            preferences.set(PREF_KEY_MISSED_NOTIFICATION, missedNotificationInfo)
        }
    }

    companion object {
        private const val PREF_KEY_MISSED_NOTIFICATION = "PREF_KEY_MISSED_NOTIFICATION"
    }
}
