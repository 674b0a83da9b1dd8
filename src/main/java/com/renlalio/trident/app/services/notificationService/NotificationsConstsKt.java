/*
 * Gathers the notification channel id strings and the integer codes for creating or clearing each
 * kind of notification. ALARM_CHANNEL_ID equals the literal extra key that both notification
 * receivers read.
 */
package com.renlalio.trident.app.services.notificationService;

public final class NotificationsConstsKt {
    public static final java.lang.String ALARM_CHANNEL_ID = "Alarm_Channel_Id";
    public static final java.lang.String FIXED_LOW_NOTIFICATION_CHANNEL_ID = "Fixed Low Notification Channel ID";
    public static final java.lang.String HIGH_GLUCOSE_NOTIFICATION_CHANNEL_ID = "High Glucose Notification Channel ID";
    public static final java.lang.String LOW_GLUCOSE_NOTIFICATION_CHANNEL_ID = "Low Glucose Notification Channel ID";
    public static final java.lang.String SIGNAL_LOSS_NOTIFICATION_CHANNEL_ID = "Signal Loss Notification Channel ID";
    public static final java.lang.String SENSOR_SCAN_DUMMY_CHANNEL_ID = "Sensor Scan Dummy Channel ID";
    public static final java.lang.String ERRORS_NOTIFICATION_CHANNEL_ID = "Errors Notification Channel ID";
    public static final java.lang.String SCHEDULED_REMINDER_NOTIFICATION_CHANNEL_ID = "Scheduled Reminder Notification Channel ID";
    
    /**
     * The codes below run from 1010 to 1095 in steps of 5. Each of those eighteen values is used
     * exactly once, so a new code needs a value none of them takes.
     */
    public static final int BASE_NOTIFICATION_ID = 1000;
    public static final int SEND_CREATE_ALARMS_UNAVAILABLE = 1010;
    public static final int SEND_CREATE_FIXED_LOW_GLUCOSE = 1015;
    public static final int SEND_CREATE_LOW_GLUCOSE = 1020;
    public static final int SEND_CREATE_HIGH_GLUCOSE = 1025;
    public static final int SEND_CREATE_SENSOR_ENDED = 1030;
    public static final int SEND_CREATE_SIGNAL_LOSS = 1035;
    public static final int SEND_CREATE_USER_REMINDER = 1040;
    public static final int SEND_CREATE_USER_TIMER = 1045;
    
    public static final int SEND_CLEAR_ALL_NOTIFICATIONS = 1050;
    public static final int SEND_CREATE_SENSOR_READY = 1060;
    public static final int SEND_CREATE_REPLACE_SENSOR = 1065;
    public static final int SEND_CREATE_CHECK_SENSOR = 1070;
    public static final int SEND_CREATE_SENSOR_ENDING = 1075;
    public static final int SEND_CLEAR_HIGH_GLUCOSE = 1080;
    public static final int SEND_CLEAR_LOW_GLUCOSE = 1085;
    /**
     * This entry is out of order in the listing. Its value, 1055, fills the slot between
     * SEND_CLEAR_ALL_NOTIFICATIONS at 1050 and SEND_CREATE_SENSOR_READY at 1060.
     */
    public static final int SEND_CLEAR_ALARMS_UNAVAILABLE = 1055;
    public static final int SEND_CREATE_APP_STOPPED = 1090;
    public static final int SEND_CLEAR_SIGNAL_LOSS = 1095;
}
