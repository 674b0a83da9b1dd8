package com.renlalio.trident.app.upload.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Pairs each constant with a fixed string that getRawValue returns, so callers write that string,
 * not the constant's name(). For example, SENSOR_PUK_GEN.name() is "SENSOR_PUK_GEN" but its raw
 * value is "puckGen". The constants fall into field keys, sensor and alarm setting keys, alarm
 * state flags, Bluetooth keys, long dotted event type identifiers, and a few display and platform
 * strings. getEntries gives all of them in declaration order.
 */
public enum UploadDataConstants {
    /**
     * These raw values are lowerCamelCase keys, and their spelling and case must match exactly
     * wherever they are compared or written.
     */
    SERVING_SIZE_IN_GRAMS("servingSizeInGrams"),
    INTENSITY("intensity"),
    TEXT("text"),
    DURATION_IN_MINUTES("durationInMinutes"),
    TREND_ARROW("trendArrow"),
    IS_ACTIONABLE("isActionable"),
    IS_FIRST_AFTER_TIME_CHANGE("isFirstAfterTimeChange"),
    IS_VIEWED("isViewed"),
    HIGH_OUT_OF_RANGE("highOutOfRange"),
    LOW_OUT_OF_RANGE("lowOutOfRange"),
    CAN_MERGE("canMerge"),
    ERROR_CODE("errorCode"),
    LINKED_GLUCOSE_RECORD_NUMBER("linkedGlucoseRecordNumber"),
    /**
     * The raw value here differs in spelling from the constant name, so lookups by name() and by
     * raw value give different results.
     */
    SENSOR_PUK_GEN("puckGen"),
    SENSOR_WEAR_DURATION("wearDuration"),
    SENSOR_WARMUP_TIME("warmupTime"),
    SENSOR_MODEL("sensorModel"),
    SENSOR_PRODUCT_TYPE("productType"),
    SENSOR_GMAX("gmax"),
    SENSOR_GMIN("gmin"),
    DATETIME_VALID("dateTimeValid"),
    SENSOR_EXPIRED("sensorExpired"),
    SENSOR_TERMINATED("sensorTerminated"),
    ALARM_SETTINGS_LOW_GLUCOSE_THRESHOLD("lowGlucoseThresholdInMgDl"),
    ALARM_SETTINGS_HIGH_GLUCOSE_THRESHOLD("highGlucoseThresholdInMgDl"),
    ALARM_SETTINGS_IS_LOW_GLUCOSE_ENABLED("isLowGlucoseEnabled"),
    ALARM_SETTINGS_IS_HIGH_GLUCOSE_ENABLED("isHighGlucoseEnabled"),
    ALARM_SETTINGS_IS_SIGNAL_LOSS_ALARM_ENABLED("isSignalLossAlarmEnabled"),
    ALARM_SETTINGS_IS_ALARM_SOUND_ENABLED("isAlarmSoundEnabled"),
    ALARM_ISF_LOW_GLUCOSE_ALARM("lowGlucoseAlarm"),
    ALARM_ISF_FIXED_LOW_GLUCOSE_ALARM("fixedLowGlucoseAlarm"),
    ALARM_ISF_HIGH_GLUCOSE_ALARM("highGlucoseAlarm"),
    ALARM_ISF_SIGNAL_LOSS_ALARM("signalLossAlarm"),
    /**
     * Unlike most other keys, the alarm state raw values start with an uppercase letter, and that
     * case is part of the value.
     */
    ALARM_ISF_STATE_IS_PRESENTED("IsPresented"),
    ALARM_ISF_STATE_IS_CLEARED("IsCleared"),
    ALARM_ISF_STATE_IS_IN_EPISODE("IsInEpisode"),
    ALARM_ISF_STATE_IS_DISMISSED("IsDismissed"),
    ALARM_ISF_STATE_IS_USER_DISMISSED("IsUserDismissed"),
    ALARM_ISF_STATE_IS_AUTO_DISMISSED("IsAutoDismissed"),
    ALARM_ISF_STATE_IS_USER_CLEARED("IsUserCleared"),
    /**
     * These raw values contain a dot as part of a single string; the enum does not split them into
     * parts.
     */
    BLUETOOTH_RSSI("bluetooth.rssi"),
    BLUETOOTH_DISCONNECT_TIME("bluetooth.disconnectTime"),
    LINKED_BLE_DISCONNECT_RECORD_NUMBER("linkedBLEDisconnectRecordNumber"),
    /**
     * The GENERIC_ raw values are full dotted reverse-domain style identifiers, not short keys.
     * Note that GENERIC_SENSOR_END uses "sensorEnd" in mixed case while GENERIC_SENSOR_START uses
     * lowercase "sensorstart".
     */
    GENERIC_EXERCISE("com.abbottdiabetescare.informatics.exercise"),
    GENERIC_NOTE("com.abbottdiabetescare.informatics.customnote"),
    GENERIC_ALARM_LOW("com.abbottdiabetescare.informatics.ondemandalarm.low"),
    GENERIC_ALARM_HIGH("com.abbottdiabetescare.informatics.ondemandalarm.high"),
    GENERIC_ALARM_PROJECTED_LOW("com.abbottdiabetescare.informatics.ondemandalarm.projectedlow"),
    GENERIC_ALARM_PROJECTED_HIGH("com.abbottdiabetescare.informatics.ondemandalarm.projectedhigh"),
    GENERIC_SENSOR_START("com.abbottdiabetescare.informatics.sensorstart"),
    GENERIC_ERROR("com.abbottdiabetescare.informatics.error"),
    GENERIC_SENSOR_END("com.abbottdiabetescare.informatics.sensorEnd"),
    GENERIC_ALARM_ISF_GLUCOSE("com.abbottdiabetescare.informatics.isfGlucoseAlarm"),
    GENERIC_ALARM_SETTINGS("com.abbottdiabetescare.informatics.alarmSetting"),
    GENERIC_BLE_DISCONNECT("com.abbottdiabetescare.informatics.bleDisconnect"),
    GENERIC_BLE_RECONNECT("com.abbottdiabetescare.informatics.bleReconnect"),
    /**
     * Short tokens for the 12- and 24-hour clock formats.
     */
    TEXT12HOUR("12hr"),
    TEXT24HOUR("24hr"),
    /**
     * OS_TYPE's raw value is the platform name itself.
     */
    OS_TYPE("Android");

    private static final EnumEntries<UploadDataConstants> $ENTRIES = EnumEntriesKt.enumEntries(values());
    /**
     * Set once in the constructor and never reassigned, so a constant's raw value is fixed for the
     * life of the process.
     */
    private final String rawValue;

    UploadDataConstants(String rawValue) {
        this.rawValue = rawValue;
    }

    public final String getRawValue() {
        return rawValue;
    }

    /**
     * Built once from values() when the class is initialized, so the list keeps declaration order.
     */
    public static EnumEntries<UploadDataConstants> getEntries() {
        return $ENTRIES;
    }
}
