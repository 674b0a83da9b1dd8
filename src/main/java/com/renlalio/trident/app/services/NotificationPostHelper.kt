/*
 * Builds and posts a glucose alarm notification under one fixed ID, then starts or stops its
 * sound. sendOnChannel maps the request code to a notification type and a sound delay. It attaches
 * a delete intent and, when asked, a dismiss action, both aimed at broadcast receivers that get
 * the channel and ID as extras. Playback runs through the shared MediaSoundManager: a sound URI
 * plays on its channel and is stopped after the chosen delay, while a null URI silences any sound
 * still playing.
 */
package com.renlalio.trident.app.services

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.renlalio.trident.app.core.appConfig.AlarmConfig
import com.renlalio.trident.app.frameworks.alarms.AlarmHelpers
import com.renlalio.trident.app.services.notificationReceivers.NotificationClearActionReceiver
import com.renlalio.trident.app.services.notificationReceivers.NotificationDismissActionReceiver
import com.renlalio.trident.app.services.sound.TridentSoundController
import com.renlalio.trident.app.ui.alarm.model.GlucoseNotificationType
import com.renlalio.trident.app.util.CoroutineUtils
import com.renlalio.trident.app.util.NotificationUtils
import com.freestylelibre3.app.de.R

/**
 * notificationId is fixed per instance, so each notify call replaces the notification this helper
 * posted earlier instead of adding another.
 */
class NotificationPostHelper internal constructor(
    private val context: Context,
    private val notificationManager: NotificationManager,
    private val mediaSoundManager: MediaSoundManager,
    private val notificationId: Int
) {
    /**
     * Gives the clear receiver the type's serialized value, the channel and the ID so it can tell
     * which alarm was cleared. It is used as the delete intent only when the request code maps to
     * a known type.
     */
    private fun getClearPendingIntent(context: Context,
                                      requestCode: Int,
                                      channelId: String,
                                      notificationType: GlucoseNotificationType): PendingIntent {

        val clearIntent = Intent(context, NotificationClearActionReceiver::class.java).apply {
            putExtra("com.freestylelibre3.app.de.extras.NOTIFICATION_TYPE", notificationType.serializedValue)
            putExtra("Alarm_Channel_Id", channelId)
            putExtra("com.freestylelibre3.app.de.extras.NOTIFICATION_ID", notificationId)
        }

        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent. Above R
        // (API 30) the intent is also marked immutable, since newer Android versions require
        // mutability to be declared.
        return AlarmHelpers.buildPendingIntent(context,
            clearIntent,
            requestCode,
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Carries the same extras as the clear intent but targets the dismiss receiver; it backs the
     * dismiss button, while the clear intent fires when the notification is deleted.
     */
    private fun getDismissPendingIntent(
        context: Context,
        requestCode: Int,
        channelId: String,
        notificationType: GlucoseNotificationType,
    ): PendingIntent {

        val dismissIntent = Intent(context, NotificationDismissActionReceiver::class.java).apply {
            putExtra("com.freestylelibre3.app.de.extras.NOTIFICATION_TYPE", notificationType.serializedValue)
            putExtra("Alarm_Channel_Id", channelId)
            putExtra("com.freestylelibre3.app.de.extras.NOTIFICATION_ID", notificationId)
        }

        return AlarmHelpers.buildPendingIntent(
            context, dismissIntent, requestCode,
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    suspend fun sendOnChannel(channelId: String,
                      soundUri: Uri?,
                      title: String,
                      message: String,
                      smallIcon: Int,
                      dismissNotification: Boolean,
                      alarmId: Int?,
                      alarmSoundPrefs: AlarmConfig?,
                      requestCode: Int,) {
        // These request codes stop their sound after the shorter delay
        val soundDuration: Long = when (requestCode) {
            // For example, requestCode 1065 takes MILLI_SECONDS_DELAY_BEFORE_STOPPING_SOUND, while
            // 1000 or any other code falls to the alarm-sound delay.
            1030, 1065, 1070 -> {
                TridentSoundController.MILLI_SECONDS_DELAY_BEFORE_STOPPING_SOUND
            }
            else -> TridentSoundController.MILLI_SECONDS_DELAY_BEFORE_STOPPING_ALARM_SOUND
        }
        // Null when the request code has no matching type; then no dismiss button is added and the
        // delete intent has no type extra.
        val notificationType = GlucoseNotificationType.fromGlucoseAlarmServiceRequestCode(requestCode)

        val clearIntent = if (notificationType == null) {
            val clearIntent = Intent(context, NotificationClearActionReceiver::class.java).apply {
                putExtra("com.freestylelibre3.app.de.extras.NOTIFICATION_ID", notificationId)
                putExtra("Alarm_Channel_Id", channelId)
            }

            AlarmHelpers.buildPendingIntent(context, clearIntent, requestCode,
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT)
        } else {
            getClearPendingIntent(context, requestCode, channelId, notificationType)
        }


        val contentIntent = NotificationUtils.getAppLaunchIntentForNotification(channelId, alarmId, notificationType)

        // Grouping by channelId bundles a channel's notifications, auto-cancel removes the
        // notification when tapped, and public visibility shows its full text on the lock screen.
        val builder: NotificationCompat.Builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(smallIcon)
            .setContentTitle(title)
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setContentIntent(contentIntent)
            .setGroup(channelId)
            .setVibrate(NotificationUtils.vibrationPattern)
            .setDeleteIntent(clearIntent)
            .setAutoCancel(true)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

        // The dismiss intent carries the type, so the button needs both the caller's request and a
        // known type.
        if (dismissNotification && notificationType != null) {
                val dismissPendingIntent = getDismissPendingIntent(context, requestCode, channelId, notificationType)

                builder.addAction(NotificationCompat.Action.Builder(
                    R.drawable.delete_icon,
                    context.getString(R.string.dismiss_3d),
                    dismissPendingIntent
                ).build())
        }

        log { "NotificationPostHelper channelId ::>$channelId" + "notificationId::> $notificationId" }

        notificationManager.notify(notificationId, builder.build())

        if (soundUri != null) {
            // overrideDND falls back to false when no sound preferences are given. Only this
            // channel is stopped later, so a sound started afterwards on another channel keeps
            // playing.
            mediaSoundManager.playUri(soundUri, channelId, alarmSoundPrefs?.overrideDND ?: false)

            CoroutineUtils.launchWithDelay(soundDuration) {
                mediaSoundManager.stopChannel(channelId)
            }
        } else if (mediaSoundManager.isAnyPlaying()) {
            mediaSoundManager.stopAllChannels()
        }
    }

    private inline fun log(message: () -> String) {
        Log.d("NotificationPostHelper", message())
    }
}
