/*
 * Builds the app's notification channels and turns event-bus messages into result codes handed to
 * GlucoseAlarmService.sendNotificationOnChannel. The channel builders look up each channel in the
 * system NotificationManager by a fixed string ID, then create or rebuild it with high importance,
 * lights, vibration, public lockscreen visibility and DND bypass. registerNotificationBusEvents
 * attaches handlers that map each event to a result code, most of them also putting the event into
 * an Intent's extras under "Event". Every send then passes through the private
 * postEventNotification gate. That gate reads NotificationUtils.isAlarmsUnavailableDnd and a
 * first-time flag in TridentMainActivityManager, so creates, clears and the app-stopped notice are
 * all filtered the same way.
 */
package com.renlalio.trident.app.services.notificationService

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.renlalio.trident.app.core.alarms.model.TridentMainActivityManager
import com.renlalio.trident.app.frameworks.alarms.events.AMAlarmNotifyEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMSensorEndingEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMSensorWarmupCompleteEvent
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.services.GlucoseAlarmService
import com.renlalio.trident.app.services.notificationEvents.NMAlarmsUnavailableEvent
import com.renlalio.trident.app.services.notificationEvents.NMClearAllNotificationsForCategoryEvent
import com.renlalio.trident.app.services.notificationEvents.NMFixedLowGlucoseEvent
import com.renlalio.trident.app.services.notificationEvents.NMHighGlucoseEvent
import com.renlalio.trident.app.services.notificationEvents.NMLowGlucoseEvent
import com.renlalio.trident.app.services.notificationEvents.NMSignalLossEvent
import com.renlalio.trident.app.services.notificationEvents.NMUserReminderEvent
import com.renlalio.trident.app.services.notificationEvents.NMUserTimerEvent
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.util.NotificationUtils
import com.renlalio.trident.app.util.SoundFileCopier
import com.freestylelibre3.app.de.R

/**
 * Holds the Context it was built with plus lazily resolved services. The channel-created flag is
 * the only mutable field, and it is public so callers can test it.
 */
class TridentNotificationsManager(private val context: Context) {

    /**
     * Resolved on first use, so registering or unregistering handlers is what first reaches
     * Bootstrapper.getEventBus.
     */
    private val eventBus: EventBus by lazy {
        Bootstrapper.getEventBus()
    }

    /**
     * The !! turns a missing system service into an immediate NullPointerException on first
     * access. Both the sensor channel and isAlarmIdOnNotificationCenter read through this
     * instance.
     */
    val notificationManager: NotificationManager by lazy {
        context.getSystemService(android.app.NotificationManager::class.java)!!
    }

    /**
     * Set to true at the end of createDndNotificationChannels whether or not that call built any
     * channel; nothing in this class resets it.
     */
    var dndNotificationChannelsCreated = false

    /**
     * The application's Sensor notification channel, created on first access if not present.
     */
    val sensorNotificationChannel: NotificationChannel by lazy {

        // Looks the channel up first, so when the system already has it, the stored channel is
        // returned as is and none of the settings below are applied again.
        var notificationChannel = notificationManager.getNotificationChannel(SENSOR_STATUS_NOTIFICATION_CHANNEL_ID)

        if(notificationChannel == null) {
            val notificationChannelName: String = context.getString(R.string.android8_notification_setting2)

            "----------------------------------".log()
            "Creating NotificationChannel: $notificationChannelName".log()
            "----------------------------------".log()

            // Unlike the alarm channels, this one gets no explicit sound, so the platform's
            // default channel sound applies.
            notificationChannel = NotificationChannel(
                    SENSOR_STATUS_NOTIFICATION_CHANNEL_ID,
                    notificationChannelName,
                    NON_DND_CHANNEL_IMPORTANCE
            ).apply {
                name = notificationChannelName
                enableLights(true)
                lightColor = 10
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                enableVibration(true)
                setShowBadge(false)
                setBypassDnd(true)
            }

            // The lazy delegate caches whichever channel object results here, so later reads never
            // query the system again, even if the channel is edited or deleted in the meantime.
            notificationManager.createNotificationChannel(notificationChannel)
        }

        notificationChannel
    }

    /**
     * Only attaches the bus handlers; channels are built through the two create methods or on the
     * sensor channel's first read.
     */
    fun applicationStart(){
        registerNotificationBusEvents()
    }

    /**
     * Builds the four alarm channels, each with the raw resource named silent as its sound and
     * notification-usage sonification attributes. With forceRecreate set, every one of them is
     * rebuilt regardless of what the system already holds. This method reads its own
     * NotificationManager from the Context instead of using the lazy property.
     */
    fun createDndNotificationChannels(forceRecreate: Boolean=false) {
        val notificationManager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        var notificationChannel: NotificationChannel? = null
        var notificationChannelName: String?

        val soundUri: Uri = SoundFileCopier.getRawResourceUri(context, R.raw.silent)

        // All four channels built in this method share this one attribute set and the sound URI
        // above.
        val audioAttributes = AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .build()

        // ================================ DND ================================

        // Get Signal Loss Notification Channel and recreate it if already present
        notificationChannel = notificationManager.getNotificationChannel("Signal Loss Notification Channel ID")
        // This test differs from the three below. Without forceRecreate, the Signal Loss channel
        // is rebuilt only when the system already has it. On a fresh install, a call with
        // forceRecreate=false leaves it absent until createNonDndNotificationChannels adds it.
        if (notificationChannel != null || forceRecreate) {

            notificationChannelName = context.getString(R.string.alarm_signal_loss)

            " Creating DND NotificationChannel: $notificationChannelName".log()

            // Creating a channel under an ID the system already holds updates that channel rather
            // than adding a second one.
            notificationChannel = NotificationChannel(
                "Signal Loss Notification Channel ID", notificationChannelName,
                NON_DND_CHANNEL_IMPORTANCE
            ).apply {
                 name = notificationChannelName
                 enableLights(true)
                 lightColor = 10
                 lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                 enableVibration(true)
                 setShowBadge(false)
                 setBypassDnd(true)
                 setSound(soundUri, audioAttributes)
            }

            notificationManager.createNotificationChannel(notificationChannel)
        }

        // Get Low Glucose Notification Channel and add if not present
        notificationChannel = notificationManager.getNotificationChannel("Low Glucose Notification Channel ID")
        // Low and High Glucose follow the add-if-missing rule: an existing channel is left
        // untouched unless forceRecreate is true.
        if (notificationChannel == null || forceRecreate) {

            notificationChannelName = context.getString(R.string.alarm_low_glucose)

            "----------------------------------".log()
            "Creating NotificationChannel: $notificationChannelName".log()
            "----------------------------------".log()

            notificationChannel = NotificationChannel(
                "Low Glucose Notification Channel ID",
                notificationChannelName,
                NON_DND_CHANNEL_IMPORTANCE
            ).apply {
                name = notificationChannelName
                enableLights(true)
                lightColor = 10
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                enableVibration(true)
                setShowBadge(false)
                setBypassDnd(true)
                setSound(soundUri, audioAttributes)
            }

            notificationManager.createNotificationChannel(notificationChannel)
        }

        // Get High Glucose Notification Channel and add if not present
        notificationChannel = notificationManager.getNotificationChannel("High Glucose Notification Channel ID")
        if (notificationChannel == null || forceRecreate) {

            notificationChannelName = context.getString(R.string.alarm_high_glucose)

            "----------------------------------".log()
            "Creating NotificationChannel: $notificationChannelName".log()
            "----------------------------------".log()

            notificationChannel = NotificationChannel(
                "High Glucose Notification Channel ID", notificationChannelName,
                NON_DND_CHANNEL_IMPORTANCE
            ).apply {
                name = notificationChannelName
                enableLights(true)
                lightColor = 10
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                enableVibration(true)
                setShowBadge(false)
                setBypassDnd(true)
                setSound(soundUri, audioAttributes)
            }

            notificationManager.createNotificationChannel(notificationChannel)
        }

        // Get Fixed Low Glucose Notification Channel and add if not present
        notificationChannel = notificationManager.getNotificationChannel("Fixed Low Notification Channel ID")
        // Read once per call. With the setting off and no force flag, the Fixed Low channel is not
        // added, and an existing one is kept as is.
        val isFixedLowEnabled = NotificationUtils.isFixedLowEnabled()
        // Example: with the channel absent and fixed low disabled, the test is (true && false) ||
        // false, so nothing is built; the same state with forceRecreate=true builds it.
        if ((notificationChannel == null && isFixedLowEnabled) || forceRecreate) {

            notificationChannelName = context.getString(R.string.alarm_serious_low_glucose)

            "----------------------------------".log()
            "Creating NotificationChannel: $notificationChannelName".log()
            "----------------------------------".log()

            notificationChannel = NotificationChannel(
                "Fixed Low Notification Channel ID", notificationChannelName,
                NON_DND_CHANNEL_IMPORTANCE
            ).apply {
                name = notificationChannelName
                enableLights(true)
                lightColor = 10
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                enableVibration(true)
                setShowBadge(false)
                setBypassDnd(true)
                setSound(soundUri, audioAttributes)
            }

            notificationManager.createNotificationChannel(notificationChannel)
        }

        // Marks the call as done for callers that check the flag, however many of the four blocks
        // ran.
        dndNotificationChannelsCreated = true
    }

    /**
     * Adds the Signal Loss, Scheduled Reminder and Errors channels when they are missing, or
     * rebuilds all three when forceRecreate is true. Signal Loss shares its ID with the channel in
     * createDndNotificationChannels, so both methods act on the same system channel.
     */
    fun createNonDndNotificationChannels(forceRecreate: Boolean=false) {
        val notificationManager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        var notificationChannel: NotificationChannel?
        var notificationChannelName: String?

        // ================================= Non DND ================================

        // Get Signal Loss Notification Channel and add if not present
        notificationChannel = notificationManager.getNotificationChannel("Signal Loss Notification Channel ID")
        // Here Signal Loss is added when missing, the opposite test from the rebuild-if-present
        // check in the DND method.
        if (notificationChannel == null || forceRecreate) {

            notificationChannelName = context.getString(R.string.alarm_signal_loss)

            "Creating NotificationChannel: $notificationChannelName".log()

            // Sound URI and attributes are built inside the branch, so nothing is resolved when
            // the channel exists and no force is requested.
            val soundUri: Uri = SoundFileCopier.getRawResourceUri(context, R.raw.silent)

            val audioAttributes = AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build()

            notificationChannel = NotificationChannel(
                "Signal Loss Notification Channel ID", notificationChannelName,
                NON_DND_CHANNEL_IMPORTANCE
            ).apply {
                name = notificationChannelName
                enableLights(true)
                lightColor = 10
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                enableVibration(true)
                setShowBadge(false)
                setBypassDnd(true)
                setSound(soundUri, audioAttributes)
            }

            notificationManager.createNotificationChannel(notificationChannel)
        }

        // Get Create Reminder Notification Channel and add if not present
        notificationChannel = notificationManager.getNotificationChannel("Scheduled Reminder Notification Channel ID")
        // The reminder and error channels set no sound, so the platform default channel sound
        // applies to them.
        if (notificationChannel == null || forceRecreate) {

            notificationChannelName = context.getString(R.string.android8_notification_setting1)

            "----------------------------------".log()
            "Creating NotificationChannel: $notificationChannelName".log()
            "----------------------------------".log()

            notificationChannel = NotificationChannel(
                    "Scheduled Reminder Notification Channel ID", notificationChannelName,
                    NON_DND_CHANNEL_IMPORTANCE
            ).apply {
                name = notificationChannelName
                enableLights(true)
                lightColor = 10
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                enableVibration(true)
                setShowBadge(false)
                setBypassDnd(true)
            }

            notificationManager.createNotificationChannel(notificationChannel)
        }

        // Get Errors Notification Channel and add if not present
        notificationChannel = notificationManager.getNotificationChannel("Errors Notification Channel ID")
        if (notificationChannel == null || forceRecreate) {

            notificationChannelName = context.getString(R.string.android8_notification_setting3)

            "----------------------------------".log()
            "Creating NotificationChannel: $notificationChannelName".log()
            "----------------------------------".log()

            notificationChannel = NotificationChannel(
                    "Errors Notification Channel ID", notificationChannelName,
                    NON_DND_CHANNEL_IMPORTANCE
            ).apply {
                name = notificationChannelName
                enableLights(true)
                lightColor = 10
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                enableVibration(true)
                setShowBadge(false)
                setBypassDnd(true)
            }

            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    /**
     * Every handler ends in postEventNotification, except the sensor-ended path under DND, which
     * stores its event directly. The event is carried in the extras under "Event" so the
     * SENSOR_ENDING branch of the gate can read it back.
     */
    fun registerNotificationBusEvents(){

        eventBus.registerEvent("NMClearAllNotificationsForCategoryEventID", NMClearAllNotificationsForCategoryEvent::class.java, false) { receivedEvent ->
            receivedEvent as NMClearAllNotificationsForCategoryEvent
            "NMClearAllNotificationsForCategoryEvent: fired from RxEventsBus".log()
            // A fresh Intent with nothing added has no extras bundle, so getExtras returns null
            // and the clear request carries no data.
            postEventNotification(NotificationsConstsKt.SEND_CLEAR_ALL_NOTIFICATIONS, Intent(context, TridentNotificationsManager::class.java).extras)
        }.also {
            "-->NMClearAllNotificationsForCategoryEvent registered with notification manager".log()
        }

        // One event class drives two result codes: cancelPreviousAlarm selects the clear code,
        // otherwise the create code. Either way the event travels in the bundle.
        eventBus.registerEvent("NMAlarmsUnavailableEventID", NMAlarmsUnavailableEvent::class.java, false) { receivedEvent ->
            val event = receivedEvent as NMAlarmsUnavailableEvent
            val intent = Intent(context, TridentNotificationsManager::class.java)
            intent.putExtra("Event", event)
            if (event.cancelPreviousAlarm) {
                "NMAlarmsUnavailableEvent: fired from RxEventsBus SEND_CLEAR_ALARMS_UNAVAILABLE 1055".log()
                postEventNotification(NotificationsConstsKt.SEND_CLEAR_ALARMS_UNAVAILABLE, intent.extras)
            } else {
                "NMAlarmsUnavailableEvent: fired from RxEventsBus SEND_CREATE_ALARMS_UNAVAILABLE 1010".log()
                postEventNotification(NotificationsConstsKt.SEND_CREATE_ALARMS_UNAVAILABLE, intent.extras)
            }
        }.also {
            "-->NMAlarmsUnavailableEvent registered with notification manager".log()
        }

        eventBus.registerEvent("NMFixedLowGlucoseEventID", NMFixedLowGlucoseEvent::class.java, false) { receivedEvent ->
            val event = receivedEvent as NMFixedLowGlucoseEvent
            "NMFixedLowGlucoseEvent: fired from RxEventsBus SEND_CREATE_FIXED_LOW_GLUCOSE 1015".log()
            val intent = Intent(context, TridentNotificationsManager::class.java)
            intent.putExtra("Event", event)
            postEventNotification(NotificationsConstsKt.SEND_CREATE_FIXED_LOW_GLUCOSE, intent.extras)
        }.also {
            "-->NMFixedLowGlucoseEvent registered with notification manager".log()
        }

        eventBus.registerEvent("NMHighGlucoseEventID", NMHighGlucoseEvent::class.java, false) { receivedEvent ->
            val event = receivedEvent as NMHighGlucoseEvent
            "NMHighGlucoseEvent: fired from RxEventsBus SEND_CREATE_HIGH_GLUCOSE 1025".log()
            val intent = Intent(context, TridentNotificationsManager::class.java)
            intent.putExtra("Event", event)
            postEventNotification(NotificationsConstsKt.SEND_CREATE_HIGH_GLUCOSE, intent.extras)
        }.also {
            "-->NMHighGlucoseEvent registered with notification manager".log()
        }

        eventBus.registerEvent("NMLowGlucoseEventID", NMLowGlucoseEvent::class.java, false) { receivedEvent ->
            val event = receivedEvent as NMLowGlucoseEvent
            "NMLowGlucoseEvent: fired from RxEventsBus SEND_CREATE_LOW_GLUCOSE 1020".log()
            val intent = Intent(context, TridentNotificationsManager::class.java)
            intent.putExtra("Event", event)
            postEventNotification(NotificationsConstsKt.SEND_CREATE_LOW_GLUCOSE, intent.extras)
        }.also {
            "-->NMLowGlucoseEvent registered with notification manager".log()
        }

        eventBus.registerEvent("NMSignalLossEventID", NMSignalLossEvent::class.java, false) { receivedEvent ->
            val event = receivedEvent as NMSignalLossEvent
            "NMSignalLossEvent: fired from RxEventsBus SEND_CREATE_SIGNAL_LOSS 1035".log()
            val intent = Intent(context, TridentNotificationsManager::class.java)
            intent.putExtra("Event", event)
            postEventNotification(NotificationsConstsKt.SEND_CREATE_SIGNAL_LOSS, intent.extras)
        }.also {
            "-->NMSignalLossEvent registered with notification manager".log()
        }

        eventBus.registerEvent("NMUserReminderEventID", NMUserReminderEvent::class.java, false) { receivedEvent ->
            val event = receivedEvent as NMUserReminderEvent
            "NMUserReminderEvent: fired from RxEventsBus ${event.id} SEND_CREATE_USER_REMINDER 1040".log()
            val intent = Intent(context, TridentNotificationsManager::class.java)
            intent.putExtra("Event", event)
            postEventNotification(NotificationsConstsKt.SEND_CREATE_USER_REMINDER, intent.extras)
        }.also {
            "-->NMUserReminderEvent registered with notification manager".log()
        }

        eventBus.registerEvent("NMUserTimerEventID", NMUserTimerEvent::class.java, false) { receivedEvent ->
            val event = receivedEvent as NMUserTimerEvent
            "NMUserTimerEvent: fired from RxEventsBus ${event.id} SEND_CREATE_USER_TIMER 1045".log()
            val intent = Intent(context, TridentNotificationsManager::class.java)
            intent.putExtra("Event", event)
            postEventNotification(NotificationsConstsKt.SEND_CREATE_USER_TIMER, intent.extras)
        }.also {
            "-->NMUserTimerEvent registered with notification manager".log()
        }

        // This handler and the two below register under one shared receiver ID, whereas each NM
        // handler has its own. The single call in unregisterNotificationBusEvents therefore covers
        // all three.
        eventBus.registerEvent(RECEIVER_ID_TRIDENT_NOTIFICATION_MANAGER, AMSensorWarmupCompleteEvent::class.java, false) { receivedEvent ->
            receivedEvent as AMSensorWarmupCompleteEvent
            "AMSensorWarmupCompleteEvent: fired from RxEventsBus SEND_CREATE_SENSOR_READY 1060".log()
            // Sensor-ready carries no event data; once the DND filter is past its first request,
            // this only raises a flag in TridentMainActivityManager.
            postEventNotification(NotificationsConstsKt.SEND_CREATE_SENSOR_READY, Intent(context, TridentNotificationsManager::class.java).extras)
        }.also {
            "-->AMSensorWarmupCompleteEvent registered with notification manager".log()
        }

        // The "Event" entry is required here: postEventNotification casts it to
        // AMSensorEndingEvent when DND filtering reaches the SENSOR_ENDING branch.
        eventBus.registerEvent(RECEIVER_ID_TRIDENT_NOTIFICATION_MANAGER, AMSensorEndingEvent::class.java, false) { receivedEvent ->
            val event = receivedEvent as AMSensorEndingEvent
            "AMSensorEndingEvent: fired from RxEventsBus SEND_CREATE_SENSOR_ENDING 1075".log()
            val intent = Intent(context, TridentNotificationsManager::class.java)
            intent.putExtra("Event", event)
            postEventNotification(NotificationsConstsKt.SEND_CREATE_SENSOR_ENDING, intent.extras)
        }.also {
            "-->AMSensorEndingEvent registered with notification manager".log()
        }

        // Unlike the other handlers, this one can post either of two groups of codes and passes no
        // bundle with any of them.
        eventBus.registerEvent(RECEIVER_ID_TRIDENT_NOTIFICATION_MANAGER, AMAlarmNotifyEvent::class.java, false) { receivedEvent ->
            "AMAlarmNotifyEvent: fired from RxEventsBus".log()
            val event = receivedEvent as AMAlarmNotifyEvent

            // Only alarm id 6 with notify type 1 or 2 enters this branch. Example: alarmId 6,
            // notifyType 2, lifeCount 5 and isReplaceSensorError false posts
            // SEND_CREATE_CHECK_SENSOR.
            if (event.alarmId == 6 && (event.notifyType == 1 || event.notifyType == 2 )) {
                // A lifeCount of zero selects the ended path; any other value, negatives included,
                // goes to replace-or-check.
                if(event.lifeCount == 0) {
                    // Repeats the gate's own check. With DND filtering on, the ended event is
                    // stored in TridentMainActivityManager and postEventNotification is not
                    // called, so the first-time flag is not consumed.
                    if(!NotificationUtils.isAlarmsUnavailableDnd()) {
                        "AMAlarmNotifyEvent: fired from RxEventsBus SEND_CREATE_SENSOR_ENDED 1030".log()
                        postEventNotification(NotificationsConstsKt.SEND_CREATE_SENSOR_ENDED)
                    } else {
                        TridentMainActivityManager.setAlarmsUnavailableSensorEnded(event)
                    }
                } else {
                    if (event.isReplaceSensorError) {
                        "AMAlarmNotifyEvent: fired from RxEventsBus SEND_CREATE_REPLACE_SENSOR 1065".log()
                        postEventNotification(NotificationsConstsKt.SEND_CREATE_REPLACE_SENSOR)
                    } else {
                        "AMAlarmNotifyEvent: fired from RxEventsBus SEND_CREATE_CHECK_SENSOR 1070".log()
                        postEventNotification(NotificationsConstsKt.SEND_CREATE_CHECK_SENSOR)
                    }
                }
            }

            // These clear checks run independently of the block above. Alarm id 6 with type 3
            // matches none of them and posts nothing, as does any type other than 1, 2 or 3.
            if (event.notifyType == 3) {
                if(event.alarmId == 3) {
                    postEventNotification(NotificationsConstsKt.SEND_CLEAR_HIGH_GLUCOSE)
                }
                if(event.alarmId == 1) {
                    postEventNotification(NotificationsConstsKt.SEND_CLEAR_LOW_GLUCOSE)
                }
                if(event.alarmId == 4) {
                    postEventNotification(NotificationsConstsKt.SEND_CLEAR_SIGNAL_LOSS)
                }
            }
        }.also {
            "-->AMAlarmNotifyEvent registered with notification manager".log()
        }
    }

    /**
     * Removes handlers by receiver ID; the last call passes the one ID shared by the three AM
     * event handlers.
     */
    fun unregisterNotificationBusEvents() {
        eventBus.unRegisterReceiver("NMClearAllNotificationsForCategoryEventID")
        eventBus.unRegisterReceiver("NMAlarmsUnavailableEventID")
        eventBus.unRegisterReceiver("NMFixedLowGlucoseEventID")
        eventBus.unRegisterReceiver("NMHighGlucoseEventID")
        eventBus.unRegisterReceiver("NMLowGlucoseEventID")
        eventBus.unRegisterReceiver("NMSignalLossEventID")
        eventBus.unRegisterReceiver("NMUserReminderEventID")
        eventBus.unRegisterReceiver("NMUserTimerEventID")
        eventBus.unRegisterReceiver(RECEIVER_ID_TRIDENT_NOTIFICATION_MANAGER)
    }

    /**
     * Goes through the same gate. With alarms-unavailable DND on and the first-time flag already
     * set, this request falls into the ignore branch and is only logged.
     */
    fun showAppStoppedNotification() {
        postEventNotification(NotificationsConstsKt.SEND_CREATE_APP_STOPPED)
    }

    /**
     * Gate for every send to GlucoseAlarmService. With isAlarmsUnavailableDnd false, every request
     * is sent. With it true, the first request while the flag is unset is sent whatever its code,
     * and the flag is set. After that, signal loss is still sent, sensor-ready and sensor-ending
     * update TridentMainActivityManager, and all other codes, clears included, are dropped.
     * Example: with DND on and the flag unset, a low glucose create is sent, and a second one is
     * dropped.
     */
    private fun postEventNotification(resultCode: Int, resultData: Bundle? = null ){

        if(!NotificationUtils.isAlarmsUnavailableDnd()) {
            "postEventNotification !AUDND sending resultCode $resultCode resultData $resultData".log()
            GlucoseAlarmService.sendNotificationOnChannel(context, resultCode, resultData)
        } else {
            // The != true test treats a null flag the same as false, so an unset value still lets
            // one request through.
            if (TridentMainActivityManager.getAlarmsUnavailableDNDFirst() != true) {
                TridentMainActivityManager.setAlarmsUnavailableDNDFirst(true)
                "postEventNotification AUDND alarmsUnavailableDNDFirst sending resultCode $resultCode resultData $resultData".log()
                GlucoseAlarmService.sendNotificationOnChannel(context, resultCode, resultData)
            } else {
                // Reached only when DND filtering is on and one request has already gone out.
                when (resultCode) {
                    // SEND_CREATE_SIGNAL_LOSS
                    NotificationsConstsKt.SEND_CREATE_SIGNAL_LOSS -> {
                            "postEventNotification AUDND !alarmsUnavailableDNDFirst SEND_CREATE_SIGNAL_LOSS sending resultCode $resultCode resultData $resultData".log()
                            GlucoseAlarmService.sendNotificationOnChannel(context, resultCode, resultData)
                        }

                    // SEND_CREATE_SENSOR_READY
                    NotificationsConstsKt.SEND_CREATE_SENSOR_READY -> {
                           // Records that the sensor became ready instead of showing anything.
                           TridentMainActivityManager.setAlarmsUnavailableSensorReadyUpdate(true)
                        }

                    // SEND_CREATE_SENSOR_ENDING
                    NotificationsConstsKt.SEND_CREATE_SENSOR_ENDING -> {
                           // Only 60, 1440 and 4320 remaining minutes are recorded; any other
                           // value matches no branch and is neither sent nor stored. A null bundle
                           // or a missing "Event" entry makes this cast throw, so callers must
                           // pass the event as the sensor-ending handler does.
                           when ((resultData?.get("Event") as AMSensorEndingEvent).remainingMinutes) {
                               60 -> {
                                   TridentMainActivityManager.setAlarmsUnavailableSensorExpires(60)
                                   }

                                   1440 -> {
                                       TridentMainActivityManager.setAlarmsUnavailableSensorExpires(1440)
                                   }

                                   4320 -> {
                                       TridentMainActivityManager.setAlarmsUnavailableSensorExpires(4320)
                                   }
                            }
                        }

                        else -> {
                            "postEventNotification ignores alarm with resultCode $resultCode due to isAlarmsUnavailableDND == true".log()
                        }

                    }
                }
            }
    }

    /**
     * Sends no bundle. Under DND filtering it is sent only as the first request; otherwise it is
     * logged and dropped.
     */
    fun clearAllNotifications() {
        postEventNotification(NotificationsConstsKt.SEND_CLEAR_ALL_NOTIFICATIONS)
    }

    /**
     * Matches on the notification ID alone, ignoring any tag. Returns false when no active
     * notification of this app has that ID, including when there are none.
     */
    fun isAlarmIdOnNotificationCenter(alarmId: Int): Boolean {
        // firstOrNull stops at the first match, so several notifications sharing the ID still
        // yield one true.
        return notificationManager.activeNotifications.firstOrNull{p -> p.id == alarmId } != null
    }

    companion object {
        /**
         * Used only by sensorNotificationChannel; the other channels use inline string IDs.
         */
        private const val SENSOR_STATUS_NOTIFICATION_CHANNEL_ID = "9999_Sensor_Status_Notification_Channel_ID"

        /**
         * Every channel in this class, the DND ones included, is created with this high
         * importance.
         */
        private const val NON_DND_CHANNEL_IMPORTANCE = NotificationManager.IMPORTANCE_HIGH

        /**
         * Shared by the three AM event registrations, so unregistering it removes all of them
         * together.
         */
        private const val RECEIVER_ID_TRIDENT_NOTIFICATION_MANAGER = "ReceiverIdTridentNotificationsManager"

        /**
         * Private to the companion but visible to the outer class; every message is logged at
         * debug level under one fixed tag.
         */
        private fun String.log() = Log.d("TridentNotificationsManager", this)
    }
}
