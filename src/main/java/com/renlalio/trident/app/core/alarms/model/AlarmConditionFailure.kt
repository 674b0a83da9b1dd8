/*
 * Models the result of checking alarm conditions as a sealed set: one Success object plus failure
 * cases carrying a message, an Int request code or a channel id, so a when over it can be
 * exhaustive.
 */
package com.renlalio.trident.app.core.alarms.model

sealed class AlarmConditionFailure {

    /**
     * Success carries no data and is a singleton, so it compares by identity, while the data-class
     * cases compare by field values.
     */
    object Success : AlarmConditionFailure()
    data class BatteryOptimizationFailed(val msg: String, val requestCode: Int) : AlarmConditionFailure()
    data class DndAccessFailed(val requestCode: Int) : AlarmConditionFailure()
    data class NotificationsOff(val msg: String, val requestCode: Int) : AlarmConditionFailure()
    /**
     * These two cases name the failing notification channel by channelId instead of giving a
     * request code.
     */
    data class SeriousNotificationDndFailed(val channelId: String, val msg: String) : AlarmConditionFailure()
    data class NotificationChannelFailed(val channelId: String, val msg: String) : AlarmConditionFailure()
    data class SystemSoundMuted(val msg: String) : AlarmConditionFailure()
    data class NearByDevicesFailed(val msg: String, val requestCode: Int) : AlarmConditionFailure()
    data class BluetoothFailed(val msg: String, val requestCode: Int) : AlarmConditionFailure()
    data class SensorSignalFailed(val msg: String) : AlarmConditionFailure()
    data class SensorActiveFailed(val msg: String) : AlarmConditionFailure()
}
