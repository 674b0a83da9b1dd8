/*
 * Maps each clearable alarm notification between three identifiers: the request code it is posted
 * with, the alarm engine's id, and its notification channel.
 */
package com.renlalio.trident.app.ui.alarm.model

import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys.AlarmTypeKeys
import com.renlalio.trident.app.services.notificationService.NotificationsConstsKt

/**
 * The alarm notifications that the user can clear or dismiss. The serialized value is the code
 * GlucoseAlarmService posts the notification with; the engine constant is the alarm id the engine
 * reports in AMAlarmNotifyEvent.
 */
enum class GlucoseNotificationType(val serializedValue: Int) {
    HIGH_GLUCOSE(NotificationsConstsKt.SEND_CREATE_HIGH_GLUCOSE),
    LOW_GLUCOSE(NotificationsConstsKt.SEND_CREATE_LOW_GLUCOSE),
    FIX_LOW_GLUCOSE(NotificationsConstsKt.SEND_CREATE_FIXED_LOW_GLUCOSE),
    SIGNAL_LOSS(NotificationsConstsKt.SEND_CREATE_SIGNAL_LOSS),
    SENSOR_ENDED(NotificationsConstsKt.SEND_CREATE_SENSOR_ENDED);

    fun toAlarmEngineConstant(): Int = when (this) {
        HIGH_GLUCOSE -> AlarmTypeKeys.HighGlucose.rawValue
        LOW_GLUCOSE -> AlarmTypeKeys.LowGlucose.rawValue
        FIX_LOW_GLUCOSE -> AlarmTypeKeys.FixedLowGlucose.rawValue
        SIGNAL_LOSS -> AlarmTypeKeys.ConnectionLost.rawValue
        // the sensor ended alarm id, as TridentNotificationsManager reads it
        SENSOR_ENDED -> 6
    }

    fun toChannelId(): String = when (this) {
        HIGH_GLUCOSE -> NotificationsConstsKt.HIGH_GLUCOSE_NOTIFICATION_CHANNEL_ID
        LOW_GLUCOSE -> NotificationsConstsKt.LOW_GLUCOSE_NOTIFICATION_CHANNEL_ID
        FIX_LOW_GLUCOSE -> NotificationsConstsKt.FIXED_LOW_NOTIFICATION_CHANNEL_ID
        SIGNAL_LOSS -> NotificationsConstsKt.SIGNAL_LOSS_NOTIFICATION_CHANNEL_ID
        // Sensor ended has no channel of its own and shares the errors channel.
        SENSOR_ENDED -> NotificationsConstsKt.ERRORS_NOTIFICATION_CHANNEL_ID
    }

    companion object {
        @JvmStatic
        fun deserialize(serializedValue: Int): GlucoseNotificationType? =
            values().firstOrNull { it.serializedValue == serializedValue }

        @JvmStatic
        fun fromGlucoseAlarmServiceRequestCode(requestCode: Int): GlucoseNotificationType? = deserialize(requestCode)
    }
}
