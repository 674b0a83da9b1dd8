/*
 * Handles glucose alarm notifications when the activity is created, receives a new intent or
 * starts. A tapped notification's intent carries a channel id and a serialized glucose type: that
 * channel's sound is stopped, and the alarm is dismissed and reading state cleared only if a
 * posted channel for that type is removed. activityStart arms a one-shot flag when a sensor from
 * the last event exists and is not warming up. processOnGoingGlucoseAlarms acts only after that,
 * clearing any posted glucose alarms and then disarming the flag.
 */
package com.renlalio.trident.app.core.alarms

import android.app.NotificationManager
import android.content.Intent
import com.renlalio.trident.app.database.managers.SensorManager
import com.renlalio.trident.app.frameworks.alarms.AlarmManager
import com.renlalio.trident.app.services.MediaSoundManager
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.alarm.model.GlucoseNotificationType
import com.renlalio.trident.app.util.NotificationUtils
import com.renlalio.trident.app.util.RealtimeReadingEventUtil

class PostedAlarmsHandler(private val sensorEntityManager: SensorManager) {
    private val TAG = PostedAlarmsHandler::class.java.name
    private val notificationManager: NotificationManager = Bootstrapper.notificationManager
    private val notificationUtils: NotificationUtils = Bootstrapper.notificationUtils
    private val mediaSoundManager: MediaSoundManager = Bootstrapper.mediaSoundManager
    private val alarmManager: AlarmManager = Bootstrapper.alarmManager
    private var launchIntent: Intent? = null
    /**
     * Set by activityStart and reset by processOnGoingGlucoseAlarms, so ongoing alarms are cleared
     * at most once per start.
     */
    private var shouldCheckOngoingAlarms = false

    private fun handleGlucoseNotifications(type: GlucoseNotificationType) {
        // Dismissal runs only when removePostedChannel returns true, so tapping a type whose
        // channel is already cleared does nothing more.
        if (notificationUtils.removePostedChannel(type)) {
            alarmManager.dismissAlarm(type.toAlarmEngineConstant())
            RealtimeReadingEventUtil.handleAlarmDismissAndClearState(
                false,
                false,
                true, type
            )
        }
    }

    private fun handleSensorEndedNotifications() {
        if (NotificationUtils.isSignalLossAppended()) {
            NotificationUtils.clearSignalLossAppended()
        }
    }

    private fun processNotificationTap(receivedIntent: Intent) {
        val tappedChannelId = receivedIntent.getStringExtra("Alarm_Channel_Id")
        // Intents without the channel id did not come from an alarm notification and are ignored.
        if (tappedChannelId == null) return
        mediaSoundManager.stopChannel(tappedChannelId)
        // A missing extra gives -1; if deserialize returns null, processing ends with only the
        // sound stopped.
        val notificationTypeRaw = receivedIntent.getIntExtra("com.freestylelibre3.app.de.extras.NOTIFICATION_TYPE", -1)
        val notificationType = GlucoseNotificationType.deserialize(notificationTypeRaw) ?: return
        handleGlucoseNotifications(notificationType)
        handleSensorEndedNotifications()
    }

    // Notification ids of the ongoing glucose alarm notifications
    private fun removeAllOnGoingGlucoseNotifications() {
        notificationManager.cancel(1035)
        notificationManager.cancel(1015)
        notificationManager.cancel(1020)
        notificationManager.cancel(1025)
    }

    fun activityOnCreate(intent: Intent) {
        launchIntent = intent
        processNotificationTap(intent)
    }

    fun activityOnNewIntent(intent: Intent) {
        launchIntent = intent
        processNotificationTap(intent)
    }

    fun activityStart() {
        if (sensorEntityManager.getSensorFromLastEvent() != null && !sensorEntityManager.isSensorWarmingUp()) {
            shouldCheckOngoingAlarms = true
        }
    }

    fun processOnGoingGlucoseAlarms() {
        if (!shouldCheckOngoingAlarms) return
        if (NotificationUtils.hasPostedChannels()) {
            // Only one posted glucose type is used to clear state, but all four ongoing
            // notifications are cancelled below.
            NotificationUtils.getPostedGlucoseType()?.let {
                RealtimeReadingEventUtil.handleAlarmDismissAndClearState(
                    false,
                    false,
                    true, it
                )
            }
            removeAllOnGoingGlucoseNotifications()
            NotificationUtils.stopPostedAlarms(mediaSoundManager, alarmManager)
        }
        // Reset even when no channels were posted.
        shouldCheckOngoingAlarms = false
    }
}
