/*
 * Runs the checks that decide whether alarms can reach the user; each private verify method
 * returns an AlarmConditionFailure, or null when its check passes. getAlarmUnavailableStatus wraps
 * every result in a fixed-order list of conditions, including passing ones, and adds per-channel
 * buckets built from the companion's channel IDs. verifyAlarmsPermissions runs a different subset
 * on Dispatchers.IO, keeps only the failures, and returns Success when none fail. The only mutable
 * state is lastGlucoseReadingEvent, which must be assigned before checking for a missed
 * measurement to be reported. Failure messages come from the application's string resources.
 */
package com.renlalio.trident.app.core.alarms

import android.app.Application

import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.core.alarms.model.AlarmConditionFailure
import com.renlalio.trident.app.core.alarms.model.AlarmUnavailableCondition
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.IAppConfig
import com.renlalio.trident.app.database.managers.SensorManager
import com.renlalio.trident.app.frameworks.alarms.events.AMNoMeasurementEvent
import com.renlalio.trident.app.frameworks.eventbus.Event
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.util.AlarmUnavailableHelper
import com.renlalio.trident.app.util.BluetoothState
import com.renlalio.trident.app.util.FeatureChecks
import com.renlalio.trident.app.util.PermissionUtils
import com.renlalio.trident.app.util.ReadinessCheck
import com.freestylelibre3.app.de.R

import app.glucose3.AlarmType

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import dnd.DndPreferences

/**
 * Every constructor parameter except notificationUtils has a default: the AppConfig singleton, the
 * application instance and the bootstrapper's readiness check. Passing a value replaces that
 * default.
 */
class AlarmPermissionHandler(
    private val notificationUtils: FeatureChecks,
    private val appConfig: IAppConfig = AppConfig,
    private val application: Application = TridentMainApplication.getInstance(),
    private val sensorEventUtil: ReadinessCheck = Bootstrapper.provideReadinessCheck(),
) {

    // used for checking if current event is a missing measurement one.
    var lastGlucoseReadingEvent: Event? = null

    /**
     * One entry per channel in NotificationChannelIds, flagged when isChannelBlocked is false for
     * that channel. The three buckets below follow the same pattern with
     * isChannelBelowHighImportance, isChannelHiddenOnLockScreen and isChannelSilent.
     */
    private fun getChannelEnableBucket(): AlarmUnavailableCondition.ChannelEnabledBucket =
        AlarmUnavailableCondition.ChannelEnabledBucket().apply {
            // Entries follow the order of NotificationChannelIds, and notificationUtils is queried
            // again on each call, so the bucket reflects settings at call time.
            NotificationChannelIds.forEach { channelId ->
                addChannelEnabled(
                    AlarmUnavailableCondition.ChannelEnabled(
                        channelId,
                        !notificationUtils.isChannelBlocked(channelId)
                    )
                )
            }
        }

    private fun getChannelImportanceSetUrgentBucket(): AlarmUnavailableCondition.ChannelImportanceSetUrgentBucket =
        AlarmUnavailableCondition.ChannelImportanceSetUrgentBucket().apply {
            NotificationChannelIds.forEach { channelId ->
                addChannelSetUrgent(
                    AlarmUnavailableCondition.ChannelImportanceSetUrgent(
                        channelId,
                        !notificationUtils.isChannelBelowHighImportance(channelId)
                    )
                )
            }
        }

    private fun getChannelLockScreenBucket(): AlarmUnavailableCondition.ChannelLockScreenBucket =
        AlarmUnavailableCondition.ChannelLockScreenBucket().apply {
            NotificationChannelIds.forEach { channelId ->
                addChannelLockScreen(
                    AlarmUnavailableCondition.ChannelLockScreen(
                        channelId,
                        !notificationUtils.isChannelHiddenOnLockScreen(channelId)
                    )
                )
            }
        }

    private fun getChannelSoundOnBucket(): AlarmUnavailableCondition.ChannelSoundOnBucket =
        AlarmUnavailableCondition.ChannelSoundOnBucket().apply {
            NotificationChannelIds.forEach { channelId ->
                addChannelSound(
                    AlarmUnavailableCondition.ChannelSoundOn(
                        channelId,
                        !notificationUtils.isChannelSilent(channelId)
                    )
                )
            }
        }

    /**
     * When the check fails, the result carries the turn-off message and code 1006.
     */
    private fun verifyBatteryOptimizationIgnored(): AlarmConditionFailure? =
        if (!PermissionUtils.isIgnoringBatteryOptimizations()) {
            AlarmConditionFailure.BatteryOptimizationFailed(
                application.getString(R.string.battery_optimization_turn_off),
                1006
            )
        } else {
            null
        }

    /**
     * When Bluetooth is off, the result carries the enable message and code 1004.
     */
    private fun verifyBluetoothEnabled(): AlarmConditionFailure? =
        if (!BluetoothState.isEnabled()) {
            AlarmConditionFailure.BluetoothFailed(
                application.getString(R.string.enable_bluetooth_msg_2),
                1004
            )
        } else {
            null
        }

    /**
     * A channel fails if it is blocked, hidden on the lock screen or below high importance. All
     * three are queried before the test. A silent channel is not checked here, unlike in the sound
     * bucket.
     */
    private fun verifyChannelHighImportanceRules(channelId: String): AlarmConditionFailure? {
        val blocked = notificationUtils.isChannelBlocked(channelId)
        val belowHighImportance = notificationUtils.isChannelBelowHighImportance(channelId)
        val hiddenOnLockScreen = notificationUtils.isChannelHiddenOnLockScreen(channelId)
        return if (blocked || hiddenOnLockScreen || belowHighImportance) {
            AlarmConditionFailure.NotificationChannelFailed(
                channelId,
                AlarmUnavailableHelper.buildUnavailableMessage(application)
            )
        } else {
            null
        }
    }

    /**
     * The DnD check only applies while isAnyAlarmOverridingDnd is true. Otherwise it passes, and it
     * fails with 1007 only when some alarm overrides DnD but isReady is false.
     */
    private fun verifyDndAccessGranted(): AlarmConditionFailure? {
        return if (!notificationUtils.isAnyAlarmOverridingDnd()) {
            null
        } else if (!notificationUtils.isReady()) {
            AlarmConditionFailure.DndAccessFailed(1007)
        } else {
            null
        }
    }

    /**
     * Channels are checked in the order low, high, signal loss and fixed low, and the first
     * failure returns at once, so at most one channel failure is reported. A missing config, or
     * enabled that is null or false, skips that channel. For example, if only high glucose is
     * enabled and its channel is blocked, the high-glucose failure is returned.
     */
    private fun verifyHighRiskNotificationChannels(): AlarmConditionFailure? {
        appConfig.retrieveAlarmConfigForType(AlarmType.lowGlucose.configKey())?.let { config ->
            if (config.enabled == true) {
                verifyChannelHighImportanceRules("Low Glucose Notification Channel ID")?.let {
                    return it
                }
            }
        }

        appConfig.retrieveAlarmConfigForType(AlarmType.highGlucose.configKey())?.let { config ->
            if (config.enabled == true) {
                verifyChannelHighImportanceRules("High Glucose Notification Channel ID")?.let {
                    return it
                }
            }
        }

        appConfig.retrieveAlarmConfigForType(AlarmType.signalLoss.configKey())?.let { config ->
            if (config.enabled == true) {
                verifyChannelHighImportanceRules("Signal Loss Notification Channel ID")?.let {
                    return it
                }
            }
        }

        appConfig.retrieveAlarmConfigForType(AlarmType.fixedLowGlucose.configKey())?.let { config ->
            if (config.enabled == true) {
                verifyChannelHighImportanceRules("Fixed Low Notification Channel ID")?.let {
                    return it
                }
            }
        }

        return null
    }

    /**
     * This fails only when BLE permissions are missing and isAndroid12OrAbove is true. Where
     * isAndroid12OrAbove is false, missing permissions pass with null.
     */
    private fun verifyNearByDevicesEnabled(): AlarmConditionFailure? =
        if (!PermissionUtils.hasBlePermissions() && PermissionUtils.isAndroid12OrAbove()) {
            AlarmConditionFailure.NearByDevicesFailed(
                application.getString(R.string.allow_nearby_device_alarms_body),
                1017
            )
        } else {
            null
        }

    private fun verifySensorActive(): AlarmConditionFailure? {
        // Any non-null sensor from the last event counts as active; its fields are not inspected.
        val activeSensor = SensorManager.getSensorFromLastEvent()
        if (activeSensor == null) {
            return AlarmConditionFailure.SensorActiveFailed(application.getString(R.string.noActiveSensor))
        }
        return null
    }

    /**
     * Signal loss is reported only when the readiness check is not ready, is supported, and the
     * last event is an AMNoMeasurementEvent. A null lastGlucoseReadingEvent fails the is test, so
     * the result is null.
     */
    private fun verifySensorSignalLoss(): AlarmConditionFailure? {
        if (sensorEventUtil.isReady()) {
            return null
        }

        if (sensorEventUtil.isSupported().not()) {
            return null
        }

        val missedMeasurementEvent = lastGlucoseReadingEvent is AMNoMeasurementEvent
        if (missedMeasurementEvent) {
            return AlarmConditionFailure.SensorSignalFailed(application.getString(R.string.alarms_unavailable_msg8))
        }

        return null
    }

    /**
     * Only getAlarmUnavailableStatus calls this, for the fixed-low channel;
     * verifyAlarmsPermissions does not.
     */
    private fun verifySeriousChannelsRules(channelId: String): AlarmConditionFailure? {
        if (!notificationUtils.canChannelBypassDnd(channelId)) {
            return AlarmConditionFailure.SeriousNotificationDndFailed(
                channelId,
                application.getString(R.string.dnd_adjust_settings)
            )
        }
        return null
    }

    /**
     * When notifications are off, the result carries the shared unavailable message and code 1005.
     */
    private fun verifySystemNotificationEnabled(): AlarmConditionFailure? =
        if (!notificationUtils.areNotificationsEnabled()) {
            AlarmConditionFailure.NotificationsOff(
                AlarmUnavailableHelper.buildUnavailableMessage(application),
                1005
            )
        } else {
            null
        }

    /**
     * The sound check applies only while isAnyAlarmNotOverridingDnd is true.
     */
    private fun verifySystemSound(): AlarmConditionFailure? {
        if (!notificationUtils.isAnyAlarmNotOverridingDnd()) {
            return null
        }

        // Only the music stream's mute state is tested; other streams do not affect the result.
        if (notificationUtils.isMusicStreamMuted()) {
            return AlarmConditionFailure.SystemSoundMuted(
                application.getString(R.string.alarms_unavailable_msg10)
            )
        }

        return null
    }

    /**
     * Every check runs on each call, on the caller's thread. Each condition appears once, in this
     * order, holding either a failure or null. FirstTime carries the DnD first-time flag rather
     * than a failure. The DnD access and high-risk channel checks are not part of this list.
     */
    fun getAlarmUnavailableStatus(): List<AlarmUnavailableCondition> = listOf(
        AlarmUnavailableCondition.FirstTime(DndPreferences.isFirstTime()),
        AlarmUnavailableCondition.ActiveSensor(verifySensorActive()),
        AlarmUnavailableCondition.BluetoothEnabled(verifyBluetoothEnabled()),
        AlarmUnavailableCondition.AlarmsAndRemindersEnabled(verifyNearByDevicesEnabled()),
        AlarmUnavailableCondition.NotificationsOff(verifySystemNotificationEnabled()),
        AlarmUnavailableCondition.SystemSoundMuted(verifySystemSound()),
        getChannelEnableBucket(),
        getChannelImportanceSetUrgentBucket(),
        getChannelLockScreenBucket(),
        getChannelSoundOnBucket(),
        AlarmUnavailableCondition.BatteryOptimizationOn(verifyBatteryOptimizationIgnored()),
        AlarmUnavailableCondition.FixedLowOverrideDnD(
            verifySeriousChannelsRules("Fixed Low Notification Channel ID")
        ),
        AlarmUnavailableCondition.NoCurrentReadingFiveMinutes(verifySensorSignalLoss()),
    )

    /**
     * The checks run on Dispatchers.IO. This method leaves out the sensor-active and fixed-low
     * bypass checks, which appear only in getAlarmUnavailableStatus.
     */
    suspend fun verifyAlarmsPermissions(): List<AlarmConditionFailure> = withContext(
        Dispatchers.IO
    ) {
        val results = mutableListOf<AlarmConditionFailure?>().apply {
            add(verifyDndAccessGranted())
            add(verifyBluetoothEnabled())
            add(verifyNearByDevicesEnabled())
            add(verifySystemNotificationEnabled())
            add(verifyHighRiskNotificationChannels())
            add(verifySystemSound())
            add(verifyBatteryOptimizationIgnored())
            add(verifySensorSignalLoss())
        }.filterNotNull().toMutableList()

        // The returned list is never empty. If all eight checks return null, the result is a
        // single Success, so callers can tell that everything passed from an empty-looking failure
        // set.
        if (results.isEmpty()) {
            results.add(AlarmConditionFailure.Success)
        }

        results
    }

    companion object {
        /**
         * These IDs drive all four buckets. The same literal strings are repeated in
         * verifyHighRiskNotificationChannels and getAlarmUnavailableStatus, so renaming one means
         * changing every copy.
         */
        private val NotificationChannelIds = listOf(
            "High Glucose Notification Channel ID",
            "Low Glucose Notification Channel ID",
            "Fixed Low Notification Channel ID",
            "Signal Loss Notification Channel ID",
        )
    }
}
