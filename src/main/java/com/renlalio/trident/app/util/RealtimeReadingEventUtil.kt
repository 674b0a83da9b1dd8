/*
 * Maps glucose alarm types and notification types onto bits of an integer alarm flag set, and
 * records a user's alarm state change for upload. The three public checks and the private
 * isAlarmFlagSet all read the same bit layout: low is 1, high is 2, fixed low is 4 and signal loss
 * is 8. handleAlarmDismissAndClearState reads the episode and remove flag sets of
 * AppCore.currentReading, stores an alarm detail entity through AlarmDetailManager and posts its
 * id on the EventBus. That work runs on the IO dispatcher while the calling thread waits.
 */
package com.renlalio.trident.app.util

import com.renlalio.trident.app.database.RealmDatabaseSetup
import com.renlalio.trident.app.database.managers.AlarmDetailManager
import com.renlalio.trident.app.database.managers.AlarmType
import com.renlalio.trident.app.entities.EventType
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.ui.alarm.model.GlucoseNotificationType
import com.renlalio.trident.app.upload.libreView.LVDataUploadEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

object RealtimeReadingEventUtil {

    /**
     * Tests the alarm type's bit, and ALARM_NONE yields false. For example, a flag set of 5
     * (binary 0101) reports ALARM_LOW and ALARM_FIXED_LOW as enabled, but not ALARM_HIGH or
     * ALARM_SIGNAL_LOSS.
     */
    fun isAlarmEnabled(alarmType: AlarmType, alarmFlagSet: Int): Boolean {
        return when (alarmType) {
            AlarmType.ALARM_LOW -> (alarmFlagSet and 1) > 0
            AlarmType.ALARM_FIXED_LOW -> (alarmFlagSet and 4) > 0
            AlarmType.ALARM_HIGH -> (alarmFlagSet and 2) > 0
            AlarmType.ALARM_SIGNAL_LOSS -> (alarmFlagSet and 8) > 0
            AlarmType.ALARM_NONE -> {
                false
            }
        }
    }

    /**
     * Uses the same bit for each type as isAlarmEnabled, so both return the same answer for equal
     * inputs.
     */
    fun isAlarmActive(alarmType: AlarmType, alarmFlagSet: Int): Boolean {
        return when (alarmType) {
            AlarmType.ALARM_LOW -> (alarmFlagSet and 1) > 0
            AlarmType.ALARM_FIXED_LOW -> (alarmFlagSet and 4) > 0
            AlarmType.ALARM_HIGH -> (alarmFlagSet and 2) > 0
            AlarmType.ALARM_SIGNAL_LOSS -> (alarmFlagSet and 8) > 0
            AlarmType.ALARM_NONE -> {
                false
            }
        }
    }

    /**
     * Differs from isAlarmEnabled only for ALARM_NONE, which counts as true here.
     */
    fun isAlarmEnabledOrNone(alarmType: AlarmType, alarmFlagSet: Int): Boolean {
        return when (alarmType) {
            AlarmType.ALARM_LOW -> (alarmFlagSet and 1) > 0
            AlarmType.ALARM_FIXED_LOW -> (alarmFlagSet and 4) > 0
            AlarmType.ALARM_HIGH -> (alarmFlagSet and 2) > 0
            AlarmType.ALARM_SIGNAL_LOSS -> (alarmFlagSet and 8) > 0
            AlarmType.ALARM_NONE -> {
                true
            }
        }
    }

    // Checks whether the alarm bit belonging to the notification type is set in the flag set.
    private fun isAlarmFlagSet(glucoseNotificationType: GlucoseNotificationType?, alarmFlagSet: Int): Boolean {
        // SENSOR_ENDED and null have no bit, so they give false for any flag set.
        return when (glucoseNotificationType) {
            GlucoseNotificationType.HIGH_GLUCOSE -> (alarmFlagSet and 2) > 0
            GlucoseNotificationType.LOW_GLUCOSE -> (alarmFlagSet and 1) > 0
            GlucoseNotificationType.FIX_LOW_GLUCOSE -> (alarmFlagSet and 4) > 0
            GlucoseNotificationType.SIGNAL_LOSS -> (alarmFlagSet and 8) > 0
            GlucoseNotificationType.SENSOR_ENDED -> false
            null -> false
        }
    }

    /**
     * Converts a notification type to the stored AlarmType raw value. SENSOR_ENDED and null reach
     * ALARM_NONE through the else branch.
     */
    private fun toAlarmTypeRawValue(glucoseNotificationType: GlucoseNotificationType?): Int {
        return when (glucoseNotificationType) {
            GlucoseNotificationType.HIGH_GLUCOSE -> {
                AlarmType.ALARM_HIGH.rawValue
            }

            GlucoseNotificationType.LOW_GLUCOSE -> {
                AlarmType.ALARM_LOW.rawValue
            }

            GlucoseNotificationType.FIX_LOW_GLUCOSE -> {
                AlarmType.ALARM_FIXED_LOW.rawValue
            }

            GlucoseNotificationType.SIGNAL_LOSS -> {
                AlarmType.ALARM_SIGNAL_LOSS.rawValue
            }

            else -> {
                AlarmType.ALARM_NONE.rawValue
            }
        }
    }

    /**
     * The calling thread is held until the record is written and the event is sent, because
     * runBlocking joins the launched job.
     */
    fun handleAlarmDismissAndClearState(
        newIsPresented: Boolean,
        isUserCleared: Boolean,
        isDismissed: Boolean,
        glucoseNotificationType: GlucoseNotificationType
    ) {
        val job = GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.IO) {

                // With no current reading both flag sets default to 0, so both checks are false.
                val isAlarmEpisodeFlag =
                    isAlarmFlagSet(glucoseNotificationType, AppCore.currentReading?.alarmEpisodeFlag ?: 0)

                val isAlarmClearFlag =
                    isAlarmFlagSet(glucoseNotificationType, AppCore.currentReading?.alarmRemoveFlag ?: 0)

                // With no current reading nothing is stored or sent. The entity takes the
                // reading's lifeCount, the current clock time, the AlarmStateChanged event code as
                // its record number, the two bit checks, the caller's flags, and the reading's raw
                // remove and episode flag sets.
                AppCore.currentReading?.let { realtimeReading ->
                    val appAlarmDetail = AlarmDetailManager.createAlarmDetailEntity(
                        lifeCount = realtimeReading.lifeCount,
                        recordNumber = EventType.AlarmStateChanged.rawValue.toLong(),
                        timestampUTC = AppClock.getCurrentTime(),
                        alarmType = toAlarmTypeRawValue(glucoseNotificationType),
                        isAlarmClearFlag, isDismissed, isAlarmEpisodeFlag, newIsPresented, isUserCleared,
                        isDismissed, false, 0,
                        realtimeReading.alarmRemoveFlag, realtimeReading.alarmEpisodeFlag
                    )

                    // Announces the new row by its id and the ALARM_DETAIL table name, so
                    // listeners for LVDataUploadEvent can handle it.
                    EventBus.getInstance().sendEvent(
                        LVDataUploadEvent(
                            appAlarmDetail.id,
                            RealmDatabaseSetup.RealmTableName.ALARM_DETAIL
                        )
                    )
                }
            }
        }
        // The method returns only after the IO job has finished.
        runBlocking {
            job.join()
        }
    }
}
