/*
 * Turns queued work intents into posted or cancelled notifications. sendNotificationOnChannel
 * packs a request code and an optional event bundle into an intent and enqueues it. onHandleWork
 * reads the code back and handles the clear codes directly against NotificationManager and
 * MediaSoundManager. For any other code it builds a NotificationData through notificationData,
 * looks up the alarm config, chooses the sound, and hands everything to NotificationPostHelper
 * inside runBlocking. Both managers are cached in fields on first use. Masked mode, read once from
 * BannerState, blanks glucose messages and mutes alarm sounds.
 */
package com.renlalio.trident.app.services

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.core.app.JobIntentService
import com.renlalio.trident.app.core.appConfig.AlarmConfig
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.frameworks.alarms.events.AMSensorEndingEvent
import com.renlalio.trident.app.services.notificationEvents.NMAlarmsUnavailableEvent
import com.renlalio.trident.app.services.notificationEvents.NMFixedLowGlucoseEvent
import com.renlalio.trident.app.services.notificationEvents.NMHighGlucoseEvent
import com.renlalio.trident.app.services.notificationEvents.NMLowGlucoseEvent
import com.renlalio.trident.app.services.notificationEvents.NMSignalLossEvent
import com.renlalio.trident.app.services.notificationEvents.NMUserReminderEvent
import com.renlalio.trident.app.services.notificationEvents.NMUserTimerEvent
import com.renlalio.trident.app.services.notificationService.NotificationsConstsKt
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.alarm.model.GlucoseNotificationType
import com.renlalio.trident.app.util.NotificationUtils
import com.renlalio.trident.app.util.SoundFileCopier
import com.freestylelibre3.app.de.R
import kotlinx.coroutines.runBlocking
import app.branorex.Loader

/**
 * A JobIntentService that posts the app's notifications: the glucose and signal loss alarms with
 * their sound, the sensor, alarms-unavailable, reminder and app-stopped notifications, and takes
 * them down again. The notification id is the request code it was sent with (a reminder's own id
 * for reminders and timers).
 */
class GlucoseAlarmService : JobIntentService() {

    /**
     * Cached from Bootstrapper on the first onHandleWork call and reused for later work on the
     * same service instance.
     */
    private var mediaSoundManager: MediaSoundManager? = null

    /**
     * The id passed to NotificationPostHelper for the work item being handled. It is overwritten
     * on every onHandleWork call, so it only holds for the current item.
     */
    private var mNotificationId = 0

    private var originalDndValue: Boolean? = null

    private var notificationManager: NotificationManager? = null

    private var TERMINATION_ALARM_NORMAL = 0

    /**
     * Prefix for the serious-low, sensor-terminated and sensor-transmission titles. It is built
     * once, on first use, by GlucoseAlarmServiceWarningSignEmoji.
     */
    private val warningSignEmoji: String by lazy(GlucoseAlarmServiceWarningSignEmoji)

    init {
        `$xuywzfrcxt$E696dc2b7`(this, `$xuywzfrcxt$B696dc2b7`())
    }

    /**
     * Rebuilt on each notificationData call, and every non-alarm entry takes it as its sound.
     * onHandleWork passes any sound on only when an enabled alarm config applies.
     */
    private fun getSilenceNotificationSound(): Uri = SoundFileCopier.getRawResourceUri(this, R.raw.silent)

    /**
     * Takes down a glucose alarm's notification (its id is the type's request code) and its sound.
     */
    private fun notificationDismiss(title: String, type: GlucoseNotificationType) {
        log { "notificationDismiss $title" }
        // NotificationManager.cancel does nothing when no notification with that id is showing.
        // The sound is still stopped and the channel still forgotten in that case.
        notificationManager?.cancel(type.serializedValue)
        mediaSoundManager?.stopChannel(type.toChannelId())
        NotificationUtils.removePostedChannel(type)
    }

    /**
     * Puts back the alarm's Do Not Disturb override as it was (1 on, 0 off); null leaves it.
     */
    private fun revertConfigDNDOverrides(config: AlarmConfig, originalValue: Int?) {
        if (originalValue != null) {
            // Any nonzero value counts as on, so 2 or -1 also set overrideDND to true.
            config.overrideDND = originalValue != 0
        }
    }

    /**
     * An alarm sounds while it is switched on, unless masked mode keeps the app quiet.
     */
    private fun shouldPlayAlarmSound(config: AlarmConfig): Boolean = config.enabled == true && !maskedMode

    /**
     * JobIntentService calls this on a background thread, one intent at a time. Clear codes return
     * early. Other codes go through notificationData, and a null result (an unknown code, or a
     * bundle without the matching event type) ends the work without posting anything.
     */
    override fun onHandleWork(intent: Intent) {
        // A missing extra reads as 0, and 0 then goes through the when and notificationData like
        // any other code.
        val resultCode = intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0)
        // Caches the system NotificationManager in the field. The local copy shadows the field, so
        // the rest of the method works with a non-null value.
        val notificationManager = notificationManager
            ?: (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).also { notificationManager = it }
        val mediaSoundManager = mediaSoundManager ?: Bootstrapper.mediaSoundManager.also { mediaSoundManager = it }
        // The event is fetched untyped because its class depends on the request code. Each branch
        // of notificationData casts it with as? to the type it expects.
        @Suppress("DEPRECATION")
        val event = intent.extras?.get("Event")
        // Reminders and timers are posted under their own event id, so each one gets its own
        // notification. Every other code uses the request code itself. Example: a reminder event
        // with id 7, sent under SEND_CREATE_USER_REMINDER, posts as notification 7.
        mNotificationId = when (event) {
            is NMUserReminderEvent -> event.id
            is NMUserTimerEvent -> event.id
            else -> resultCode
        }

        // Clear codes are handled here and return before notificationData runs, so no event or
        // alarm config is read for them.
        when (resultCode) {
            NotificationsConstsKt.SEND_CLEAR_ALL_NOTIFICATIONS -> {
                notificationManager.cancelAll()
                mediaSoundManager.stopAllChannels()
                return
            }
            NotificationsConstsKt.SEND_CLEAR_ALARMS_UNAVAILABLE -> {
                // The alarms-unavailable notification was posted under its create code, so that
                // code is the id to cancel.
                notificationManager.cancel(NotificationsConstsKt.SEND_CREATE_ALARMS_UNAVAILABLE)
                return
            }
            NotificationsConstsKt.SEND_CLEAR_HIGH_GLUCOSE -> {
                notificationDismiss(getString(R.string.alarm_high_glucose), GlucoseNotificationType.HIGH_GLUCOSE)
                return
            }
            NotificationsConstsKt.SEND_CLEAR_LOW_GLUCOSE -> {
                notificationDismiss(getString(R.string.alarm_low_glucose), GlucoseNotificationType.LOW_GLUCOSE)
                return
            }
            NotificationsConstsKt.SEND_CLEAR_SIGNAL_LOSS -> {
                notificationDismiss(getString(R.string.alarm_signal_loss), GlucoseNotificationType.SIGNAL_LOSS)
                return
            }
        }

        // A null here means nothing is posted and no sound is touched.
        val notificationData = notificationData(resultCode, event) ?: return
        val glucoseNotificationType = GlucoseNotificationType.fromGlucoseAlarmServiceRequestCode(resultCode)
        // SENSOR_ENDED maps to a type but is excluded here, so a sensor-ended notification gets no
        // alarm config. Codes with no type also leave alarmConfig null, which forces soundUri to
        // null below.
        val alarmConfig = glucoseNotificationType?.takeIf { it != GlucoseNotificationType.SENSOR_ENDED }
            ?.let { AppConfig.retrieveAlarmConfigForType(it.toAlarmEngineConstant()) }
        // Glucose and signal loss alarms sound their tone; everything else posts silently.
        val soundUri = if (alarmConfig != null && shouldPlayAlarmSound(alarmConfig)) notificationData.soundUri else null

        // runBlocking holds the worker thread until sendOnChannel finishes. Returning from
        // onHandleWork is what tells JobIntentService that the work is done.
        runBlocking {
            // A fresh helper is made for each work item and carries the id chosen above.
            // resultCode is passed separately from that id.
            NotificationPostHelper(this@GlucoseAlarmService, notificationManager, mediaSoundManager, mNotificationId)
                .sendOnChannel(
                    notificationData.channelId,
                    soundUri,
                    notificationData.title,
                    notificationData.message,
                    notificationData.drawable,
                    notificationData.dismissable,
                    notificationData.destinationId,
                    alarmConfig,
                    resultCode
                )
        }
    }

    /**
     * What the notification for a request code shows; null for a code that posts nothing.
     */
    private fun notificationData(resultCode: Int, event: Any?): NotificationData? {
        // Both values are computed on every call, even for codes that use neither.
        val silence = getSilenceNotificationSound()
        val sensorChannel = Bootstrapper.tridentNotificationsManager.sensorNotificationChannel.id
        // Each create code pairs a channel, an icon and a dismissable flag. Codes that carry an
        // event read it with as?, so a wrong or missing event yields null instead of throwing.
        return when (resultCode) {
            NotificationsConstsKt.SEND_CREATE_ALARMS_UNAVAILABLE -> (event as? NMAlarmsUnavailableEvent)?.let {
                NotificationData(it.title, silence, it.body, NotificationsConstsKt.ERRORS_NOTIFICATION_CHANNEL_ID,
                    R.drawable.ic_svg_icon_alarm_unavailable, false, null)
            }
            // Serious low uses FIX_LOW_GLUCOSE's tone and its own channel, and puts the warning
            // sign in front of the title.
            NotificationsConstsKt.SEND_CREATE_FIXED_LOW_GLUCOSE -> (event as? NMFixedLowGlucoseEvent)?.let {
                NotificationData("$warningSignEmoji ${getString(R.string.alarm_serious_low_glucose)}",
                    alarmTone(GlucoseNotificationType.FIX_LOW_GLUCOSE), glucoseMessage(it.body),
                    NotificationsConstsKt.FIXED_LOW_NOTIFICATION_CHANNEL_ID, R.drawable.ic_alarms, true, null)
            }
            // The title comes from resources. The event's body goes through glucoseMessage, so
            // masked mode blanks it.
            NotificationsConstsKt.SEND_CREATE_LOW_GLUCOSE -> (event as? NMLowGlucoseEvent)?.let {
                NotificationData(getString(R.string.alarm_low_glucose), alarmTone(GlucoseNotificationType.LOW_GLUCOSE),
                    glucoseMessage(it.body), NotificationsConstsKt.LOW_GLUCOSE_NOTIFICATION_CHANNEL_ID, R.drawable.ic_alarms, true, null)
            }
            NotificationsConstsKt.SEND_CREATE_HIGH_GLUCOSE -> (event as? NMHighGlucoseEvent)?.let {
                NotificationData(getString(R.string.alarm_high_glucose), alarmTone(GlucoseNotificationType.HIGH_GLUCOSE),
                    glucoseMessage(it.body), NotificationsConstsKt.HIGH_GLUCOSE_NOTIFICATION_CHANNEL_ID, R.drawable.ic_alarms, true, null)
            }
            // Signal loss takes its title and body straight from the event, without
            // glucoseMessage, and lets the event decide whether it is dismissable.
            NotificationsConstsKt.SEND_CREATE_SIGNAL_LOSS -> (event as? NMSignalLossEvent)?.let {
                NotificationData(it.title, alarmTone(GlucoseNotificationType.SIGNAL_LOSS), it.body,
                    NotificationsConstsKt.SIGNAL_LOSS_NOTIFICATION_CHANNEL_ID, R.drawable.ic_alarms, it.dismissEnable, null)
            }
            // The sensor codes from here to SENSOR_READY need no event. They share the sensor
            // channel and the silent sound.
            NotificationsConstsKt.SEND_CREATE_SENSOR_ENDED -> NotificationData(getString(R.string.error_sensor_expired_title),
                silence, getString(R.string.error_sensor_expired_msg), sensorChannel, R.drawable.ic_dialog_warning, false, null)
            NotificationsConstsKt.SEND_CREATE_REPLACE_SENSOR -> NotificationData(
                "$warningSignEmoji ${getString(R.string.error_sensor_terminated_title)}", silence,
                getString(R.string.error_sensor_terminated_msg), sensorChannel, R.drawable.ic_dialog_warning, false, null)
            NotificationsConstsKt.SEND_CREATE_CHECK_SENSOR -> NotificationData(
                "$warningSignEmoji ${getString(R.string.error_sensor_transmission_title)}", silence,
                getString(R.string.error_sensor_transmission_msg), sensorChannel, R.drawable.ic_dialog_warning, false, null)
            NotificationsConstsKt.SEND_CREATE_SENSOR_READY -> NotificationData(getString(R.string.continuousReadingsTitle),
                silence, getString(R.string.continuousReadingsDetail), sensorChannel, R.drawable.ic_alarms, false, null)
            NotificationsConstsKt.SEND_CREATE_SENSOR_ENDING -> (event as? AMSensorEndingEvent)?.let {
                val minutes = it.remainingMinutes
                val message = when {
                    // Integer division picks the largest whole unit: 3000 minutes gives 2 days, 90
                    // gives 1 hour, and 45 gives 45 minutes. The same number serves as the plural
                    // quantity and as the format argument, and anything below 60, including 0,
                    // goes to the minutes branch.
                    minutes >= 1440 -> resources.getQuantityString(R.plurals.sensorExpiresInDays, minutes / 1440, minutes / 1440)
                    minutes >= 60 -> resources.getQuantityString(R.plurals.sensorExpiresInHours, minutes / 60, minutes / 60)
                    else -> resources.getQuantityString(R.plurals.sensorExpiresInMins, minutes, minutes)
                }
                NotificationData(getString(R.string.android8_notification_setting3), silence, message, sensorChannel,
                    R.drawable.ic_dialog_warning, false, null)
            }
            // Reminders and timers build identical data. They differ only in the event type and in
            // the id picked in onHandleWork.
            NotificationsConstsKt.SEND_CREATE_USER_REMINDER -> (event as? NMUserReminderEvent)?.let {
                NotificationData(it.title, silence, it.body, NotificationsConstsKt.SCHEDULED_REMINDER_NOTIFICATION_CHANNEL_ID,
                    R.drawable.ic_alarms, false, null)
            }
            NotificationsConstsKt.SEND_CREATE_USER_TIMER -> (event as? NMUserTimerEvent)?.let {
                NotificationData(it.title, silence, it.body, NotificationsConstsKt.SCHEDULED_REMINDER_NOTIFICATION_CHANNEL_ID,
                    R.drawable.ic_alarms, false, null)
            }
            // App-stopped needs no event and reuses the alarms-unavailable channel and icon.
            NotificationsConstsKt.SEND_CREATE_APP_STOPPED -> NotificationData(getString(R.string.alarms_unavailable_title),
                silence, getString(R.string.alarms_unavailable_msg7), NotificationsConstsKt.ERRORS_NOTIFICATION_CHANNEL_ID,
                R.drawable.ic_svg_icon_alarm_unavailable, false, null)
            else -> null
        }
    }

    /**
     * The alarm's tone: the app's own for sound type 0, the phone's notification sound otherwise.
     */
    private fun alarmTone(type: GlucoseNotificationType): Uri {
        // If the config is missing or soundType is null, the value is not 0, so the phone's
        // default notification sound is used.
        val soundType = AppConfig.retrieveAlarmConfigForType(type.toAlarmEngineConstant())?.soundType
        return if (soundType == 0) {
            // Only HIGH_GLUCOSE and SIGNAL_LOSS have their own tones. LOW_GLUCOSE, FIX_LOW_GLUCOSE
            // and every other type share the low tone.
            SoundFileCopier.getRawResourceUri(this, when (type) {
                GlucoseNotificationType.HIGH_GLUCOSE -> R.raw.high_alarm_custom_tone
                GlucoseNotificationType.SIGNAL_LOSS -> R.raw.signal_loss_alarm_custom_tone
                else -> R.raw.low_alarm_custom_tone
            })
        } else {
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        }
    }

    /** Masked mode shows no glucose value. */
    private fun glucoseMessage(body: String): String = if (maskedMode) "" else body

    private inline fun log(message: () -> String) {
        Log.d("GlucoseAlarmService", message())
    }

    /**
     * Holds what one notification shows. notificationData builds it, and onHandleWork passes every
     * field to sendOnChannel, except that soundUri is replaced by null when no enabled alarm
     * config applies. Every entry built here sets destinationId to null.
     */
    class NotificationData(
        val title: String,
        val soundUri: Uri,
        val message: String,
        val channelId: String,
        val drawable: Int,
        val dismissable: Boolean,
        val destinationId: Int?
    )

    companion object {

        init {
            Loader.l(-644352630)
            `$xuywzfrcxt$COI`()
            Loader.l(-2128281658)
        }

        // Hidden constants: they stay unset, and nothing here reads them. Reading either throws
        // UninitializedPropertyAccessException.
        private lateinit var ALARM_NOTIFICATION_CODE: String
        private lateinit var ALARM_NOTIFICATION_DATA: String

        /**
         * Read once through the lazy delegate and then kept for the life of the process.
         */
        private val autoDismissAlarm: Boolean by lazy(GlucoseAlarmServiceCompanionAutoDismissAlarm)
        /**
         * Computed on first use and kept for the life of the process. A later change to
         * BannerState.maskedMode does not affect sounds or messages until the process restarts.
         */
        private val maskedMode: Boolean by lazy(GlucoseAlarmServiceMaskedMode)

        @JvmStatic
        private fun `$xuywzfrcxt$COI`() {}

        @JvmStatic
        private fun `$xuywzfrcxt$B696dc2b7`(): Array<Any?> = arrayOf()

        @JvmStatic
        private fun `$xuywzfrcxt$E696dc2b7`(instance: Any?, values: Any?) {}

        /** The code (and the notification id) travels under the notification-id extra. */
        private const val EXTRA_NOTIFICATION_ID = "com.freestylelibre3.app.de.extras.NOTIFICATION_ID"

        /**
         * Queues a notification: the request code says which, and the bundle carries its event
         * under "Event".
         */
        fun sendNotificationOnChannel(context: Context, id: Int, bundle: Bundle?) {
            // The request code travels as an extra. putExtras merges the bundle's keys into the
            // same intent, so a bundle key with the same name as the id extra would replace it.
            val work = Intent().putExtra(EXTRA_NOTIFICATION_ID, id)
            bundle?.let { work.putExtras(it) }
            // enqueueWork needs the same job id for every call for one service class, so all work
            // shares BASE_NOTIFICATION_ID. The request code inside the intent tells the work items
            // apart.
            enqueueWork(context, GlucoseAlarmService::class.java, NotificationsConstsKt.BASE_NOTIFICATION_ID, work)
        }
    }
}
