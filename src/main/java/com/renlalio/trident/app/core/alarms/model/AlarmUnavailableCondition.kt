/*
 * Models the checks that decide whether alarms can run, each as a subtype that renders diagnostic
 * text through infoText. Per-channel checks pair a channel name with a Boolean. Each bucket
 * collects those entries in insertion order and prints them under a header, one per line. The
 * failure-based checks take an optional AlarmConditionFailure: null means the check passed, and a
 * non-null value must be the matching failure subtype or construction throws. Callers build the
 * objects, fill any buckets, then read infoText.
 */
package com.renlalio.trident.app.core.alarms.model

import com.renlalio.trident.app.util.NotificationUtils

sealed class AlarmUnavailableCondition {

    /**
     * Computed on every read, so a bucket's text reflects exactly the entries added up to that
     * moment.
     */
    abstract val infoText: String

    /**
     * One channel's enabled flag rendered as "name: flag", e.g. a channel named Alerts with
     * enabled false gives "Alerts: false".
     */
    class ChannelEnabled(private val channelName: String, private val enabled: Boolean) : AlarmUnavailableCondition() {
        override val infoText: String
            get() = "$channelName: $enabled"
    }

    class ChannelEnabledBucket : AlarmUnavailableCondition() {

        /**
         * Entries keep insertion order and duplicates are not filtered, so adding the same channel
         * twice prints it twice.
         */
        private val notificationChannelEnabledList: ArrayList<ChannelEnabled> = arrayListOf()

        fun addChannelEnabled(channelEnabled: ChannelEnabled) {
            notificationChannelEnabledList.add(channelEnabled)
        }

        /**
         * With no entries this yields only the header and one newline; with two entries it yields
         * three lines, each ending in '\n', including the last.
         */
        override val infoText: String
            get() {
                val builder = StringBuilder()
                builder.append("Channel Enable Status:").append('\n')
                notificationChannelEnabledList.forEach { channelEnabled ->
                    builder.append(channelEnabled.infoText).append('\n')
                }
                return builder.toString()
            }
    }

    /**
     * Same "name: flag" shape as ChannelEnabled, with lock-screen visibility as the flag.
     */
    class ChannelLockScreen(private val channelName: String, private val visibleOnLockScreen: Boolean) : AlarmUnavailableCondition() {
        override val infoText: String
            get() = "$channelName: $visibleOnLockScreen"
    }

    class ChannelLockScreenBucket : AlarmUnavailableCondition() {

        private val channelLockScreenList: ArrayList<ChannelLockScreen> = arrayListOf()

        fun addChannelLockScreen(channelLockScreen: ChannelLockScreen) {
            channelLockScreenList.add(channelLockScreen)
        }

        override val infoText: String
            get() {
                val builder = StringBuilder()
                builder.append("Channel Visible on Screen Lock::").append('\n')
                channelLockScreenList.forEach { channelLockScreen ->
                    builder.append(channelLockScreen.infoText).append('\n')
                }
                return builder.toString()
            }
    }

    class ChannelSoundOn(private val channelName: String, private val soundOn:Boolean) : AlarmUnavailableCondition() {
        override val infoText: String
            get() = "$channelName: $soundOn"
    }

    /**
     * Collects ChannelSoundOn entries and prints them with the same header-then-lines layout as
     * the other buckets.
     */
    class ChannelSoundOnBucket : AlarmUnavailableCondition() {

        private val channelSoundOnList = arrayListOf<ChannelSoundOn>()

        fun addChannelSound(channelSoundOn: ChannelSoundOn) {
            channelSoundOnList.add(channelSoundOn)
        }

        override val infoText: String
            get() {
                val builder = StringBuilder()
                builder.append("Channel Sound ON:").append('\n')
                channelSoundOnList.forEach { channelSoundOn ->
                    builder.append(channelSoundOn.infoText).append('\n')
                }
                return builder.toString()
            }
    }

    class ChannelImportanceSetUrgent(private val channelName: String, private val setToUrgent: Boolean) : AlarmUnavailableCondition() {
        override val infoText: String
            get() = "$channelName: $setToUrgent"
    }

    class ChannelImportanceSetUrgentBucket : AlarmUnavailableCondition() {

        private val channelImportanceSetUrgentList:ArrayList<ChannelImportanceSetUrgent> = arrayListOf()

        /**
         * Appends without any check, so the order of calls sets the order of the printed lines.
         */
        fun addChannelSetUrgent(channelSetUrgent: ChannelImportanceSetUrgent) {
            channelImportanceSetUrgentList.add(channelSetUrgent)
        }

        override val infoText: String
            get() {
                val builder = StringBuilder()
                builder.append("Channel Set Urgent Status:").append('\n')
                channelImportanceSetUrgentList.forEach { channelSetUrgent ->
                    builder.append(channelSetUrgent.infoText).append('\n')
                }
                return builder.toString()
            }
    }

    /**
     * Takes a plain Boolean and prints it directly, unlike the failure-based checks below.
     */
    class FirstTime(private val userDidVisitAlarms: Boolean) : AlarmUnavailableCondition() {
        override val infoText: String
            get() = "User visited alarms at least once: $userDidVisitAlarms"
    }

    class NoCurrentReadingFiveMinutes (private val sensorSignalFailed: AlarmConditionFailure?) : AlarmUnavailableCondition() {
        /**
         * A null failure means the check passed; any non-null value must be SensorSignalFailed,
         * otherwise construction throws an IllegalArgumentException with no message.
         */
        init {
            if (sensorSignalFailed != null && sensorSignalFailed !is AlarmConditionFailure.SensorSignalFailed) {
                throw IllegalArgumentException()
            }
        }

        /**
         * Prints true only when no failure was given, e.g. a null argument gives "Past five
         * minutes valid reading: true".
         */
        override val infoText: String
            get() = "Past five minutes valid reading: ${sensorSignalFailed == null}"
    }

    class SystemSoundMuted(private val systemSoundMuted: AlarmConditionFailure?) : AlarmUnavailableCondition() {
        init {
            // Same guard pattern: only null or SystemSoundMuted is accepted.
            if (systemSoundMuted != null && systemSoundMuted !is AlarmConditionFailure.SystemSoundMuted) {
                throw IllegalArgumentException()
            }
        }

        /**
         * The text states the passing side, so a null failure prints "System Sound not muted:
         * true".
         */
        override val infoText: String
            get() = "System Sound not muted: ${systemSoundMuted == null}"
    }

    class FixedLowOverrideDnD(private val seriousNotificationDndFailed: AlarmConditionFailure?) : AlarmUnavailableCondition() {
        init {
            // Accepts only null or SeriousNotificationDndFailed.
            if (seriousNotificationDndFailed != null && seriousNotificationDndFailed !is AlarmConditionFailure.SeriousNotificationDndFailed) {
                throw IllegalArgumentException()
            }
        }

        /**
         * The flag printed here comes from NotificationUtils.isFixedLowOverrideDnd() at the time
         * of each read, not from the constructor argument, so two reads can differ.
         */
        override val infoText: String
            get() = "Fixed Low override DND: ${NotificationUtils.isFixedLowOverrideDnd()}"
    }

    class NotificationsOff(private val notificationsOff: AlarmConditionFailure?) : AlarmUnavailableCondition() {
        init {
            // Accepts only null or NotificationsOff.
            if (notificationsOff != null && notificationsOff !is AlarmConditionFailure.NotificationsOff) {
                throw IllegalArgumentException()
            }
        }

        /**
         * A null failure prints "App Notifications ON: true".
         */
        override val infoText: String
            get() = "App Notifications ON: ${notificationsOff == null}"
    }

    class BluetoothEnabled(private val bluetoothFailed: AlarmConditionFailure?) : AlarmUnavailableCondition() {
        init {
            // Accepts only null or BluetoothFailed.
            if (bluetoothFailed != null && bluetoothFailed !is AlarmConditionFailure.BluetoothFailed) {
                throw IllegalArgumentException()
            }
        }

        override val infoText: String
            get() = "Bluetooth is enabled: ${bluetoothFailed == null}"

    }

    class AlarmsAndRemindersEnabled(private val nearbyDevicesUnavailable: AlarmConditionFailure?) : AlarmUnavailableCondition() {
        init {
            // Accepts only null or NearByDevicesFailed; the text reports Nearby Devices status.
            if (nearbyDevicesUnavailable != null && nearbyDevicesUnavailable !is AlarmConditionFailure.NearByDevicesFailed) {
                throw IllegalArgumentException()
            }
        }

        override val infoText: String
            get() = "Nearby Devices is enabled: ${nearbyDevicesUnavailable == null}"
    }

    class BatteryOptimizationOn(private val batteryOptimizationFailed: AlarmConditionFailure?) : AlarmUnavailableCondition() {
        init {
            // Accepts only null or BatteryOptimizationFailed.
            if (batteryOptimizationFailed != null && batteryOptimizationFailed !is AlarmConditionFailure.BatteryOptimizationFailed) {
                throw IllegalArgumentException()
            }
        }

        /**
         * A null failure prints "Battery optimization ignored: true", so true marks the passing
         * state.
         */
        override val infoText: String
            get() = "Battery optimization ignored: ${batteryOptimizationFailed == null}"
    }

    class ActiveSensor(private val sensorActiveFailed: AlarmConditionFailure?) : AlarmUnavailableCondition() {
        init {
            // Accepts only null or SensorActiveFailed.
            if (sensorActiveFailed != null && sensorActiveFailed !is AlarmConditionFailure.SensorActiveFailed) {
                throw IllegalArgumentException()
            }
        }

        override val infoText: String
            get() = "Sensor is Active: ${sensorActiveFailed == null}"
    }
}
