/*
 * Gathers notification helpers: opening the system notification settings screens, building spoken
 * or visual glucose text, reading notification channel and audio state through the FeatureChecks
 * overrides, and checking alarm settings read from AppConfig. Two values in SharedPreferences are
 * shared between calls: a string set of posted glucose notification types and a boolean
 * signal-loss flag. getAppLaunchIntentForNotification writes to that state when a notification
 * intent is built, either adding the type to the set or setting the flag for SENSOR_ENDED.
 * stopPostedAlarms later takes and clears the set, stopping the sound and dismissing the alarm for
 * each stored type. A destination id is saved under a per-channel key when the intent is built,
 * and getDestinationForNotification reads it once and then clears it.
 */
package com.renlalio.trident.app.util

import dnd.DndPreferences
import android.accessibilityservice.AccessibilityServiceInfo
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.AudioManager
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.view.accessibility.AccessibilityManager
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.activities.TridentMainActivity
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.database.managers.AppConfigManager
import com.renlalio.trident.app.frameworks.alarms.AlarmManager
import com.renlalio.trident.app.frameworks.storage.preference.set
import com.renlalio.trident.app.services.MediaSoundManager
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.alarm.model.GlucoseNotificationType
import com.renlalio.trident.app.ui.libreview.data.LibreAccountManager
import com.renlalio.trident.app.ui.settings.data.UnitSettings
import com.freestylelibre3.app.de.R
import app.glucose3.AlarmType
import app.glucose3.TrendArrow
import featuregate.Libre3FeatureGate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object NotificationUtils : FeatureChecks {
    /**
     * Resolved on first use, so the application instance is not looked up when the object is
     * initialised.
     */
    private val application: TridentMainApplication by lazy {
        TridentMainApplication.getInstance()
    }

    /**
     * Holds the posted-channel set and the signal-loss flag that the methods below read and write.
     */
    private val pref: SharedPreferences by lazy { Bootstrapper.sharedPreferences }

    /**
     * Uses Android's vibration pattern format, where the first value is a delay and the rest
     * alternate on and off in milliseconds: wait 0, vibrate 400, pause 200, vibrate 400.
     */
    @JvmField
    val vibrationPattern: LongArray = longArrayOf(0, 400, 200, 400)

    private const val EXTRA_PREF_KEY_POSTED_SIGNAL_LOSS_APPENDED_NOTIFICATIONS = "EXTRA_PREF_KEY_POSTED_SIGNAL_LOSS_APPENDED_NOTIFICATIONS"
    private const val EXTRA_NOTIFICATION_PREF_KEY_CURRENT_POSTED_GLUCOSE_CHANNELS = "EXTRA_NOTIFICATION_PREF_KEY_CURRENT_POSTED_GLUCOSE_CHANNELS"
    /**
     * Concatenated with the channel id, so channel "abc" gives "PREF_KEY_DESTINATION_ID_abc"; one
     * destination is kept per channel, and a later notification on the same channel overwrites it.
     */
    private const val PREF_KEY_DESTINATION_ID_PREFIX = "PREF_KEY_DESTINATION_ID_"
    private const val EXTRA_NOTIFICATION_PREF_KEY_DESTINATION = "EXTRA_NOTIFICATION_PREF_KEY_DESTINATION"
    /**
     * Starts the activity from the application context rather than an Activity, which is why
     * FLAG_ACTIVITY_NEW_TASK is added.
     */
    fun openAppNotificationSettings() {
        val intent = Intent().apply {
            action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            putExtra(Settings.EXTRA_APP_PACKAGE, application.packageName)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }

        application.startActivity(intent)
    }

    /**
     * Opens the settings page for a single channel, using the caller's context but the
     * application's package name.
     */
    fun openChannelSettings(context: Context, channelId: String) {
        val intent = Intent().apply {
            action = Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS
            putExtra(Settings.EXTRA_APP_PACKAGE, application.packageName)
            putExtra(Settings.EXTRA_CHANNEL_ID, channelId)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }

        context.startActivity(intent)
    }

    /**
     * Reads false until markSignalLossAppended has run; clearSignalLossAppended sets it back to
     * false.
     */
    fun isSignalLossAppended(): Boolean {
        return pref.getBoolean(EXTRA_PREF_KEY_POSTED_SIGNAL_LOSS_APPENDED_NOTIFICATIONS, false)
    }

    @Suppress("DEPRECATION")
    private fun isTouchExplorationActive(): Boolean {
        // Both conditions must hold: at least one enabled spoken-feedback service and touch
        // exploration switched on; a null manager yields false.
        val am = application.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager?
        val accessibilityServices = am?.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN)
        return !accessibilityServices.isNullOrEmpty() && am?.isTouchExplorationEnabled == true
    }

    /**
     * Each resource is a format string that formatGlucoseForSpeech fills with the value and the
     * spoken unit; the when covers all six trends, so no else branch is needed.
     */
    private fun getTrendResultString(trend: TrendArrow): String {
        return when (trend) {
            TrendArrow.RISING_QUICKLY -> application.getString(R.string.resultWithTrendRisingQuickly)
            TrendArrow.RISING -> application.getString(R.string.resultWithTrendRising)
            TrendArrow.STABLE -> application.getString(R.string.resultWithTrendStable)
            TrendArrow.FALLING -> application.getString(R.string.resultWithTrendFalling)
            TrendArrow.FALLING_QUICKLY -> application.getString(R.string.resultWithTrendFallingQuickly)
            TrendArrow.NOT_DETERMINED -> application.getString(R.string.resultWithTrendNotDetermined)
        }
    }

    /**
     * Replaces only the exact, case-sensitive strings "HI" and "LO", and only while a screen
     * reader is active; any other input comes back unchanged.
     */
    fun toSpokenHiLo(hiLoString: String): String {
        var hiLoString = hiLoString
        if (isTouchExplorationActive()) {
            if (hiLoString == "HI") {
                hiLoString = application.getString(R.string.spokenHi)
            } else if (hiLoString == "LO") {
                hiLoString = application.getString(R.string.spokenLo)
            }
        }
        return hiLoString
    }

    fun formatGlucoseForSpeech(trendArrow: Int, formattedGlucoseValue: String): String? {
        // The screen-reader branch returns null when the trend int does not map to a TrendArrow;
        // the visual branch always returns a string.
        if (isTouchExplorationActive()) {
            // Compares the displayed unit label with the mg/dL label, so any other unit label is
            // spoken as mmol/L.
            if (TextUtils.equals(AppUtils.getGlucoseUnitLabel(application, UnitSettings.glucoseUnit), application.getString(R.string.mgdl))) {
                val trend = TrendArrow.fromValue(trendArrow)
                if (trend != null) {
                    return String.format(getTrendResultString(trend), formattedGlucoseValue, application.getString(R.string.spokenMgDl))
                }
            } else {
                val trend = TrendArrow.fromValue(trendArrow)
                if (trend != null) {
                    return String.format(getTrendResultString(trend), formattedGlucoseValue, application.getString(R.string.spokenMmolL))
                }
            }
        } else {
            // Visual form: value, space, unit label, space, then the arrow from SpanUtils, e.g.
            // "5.4", the unit label, and the arrow for the trend.
            val glUnit = AppUtils.getGlucoseUnitLabel(application, UnitSettings.glucoseUnit)
            val trend = TrendArrow.fromValue(trendArrow)
            val sb = StringBuilder().append(formattedGlucoseValue).append(" ")
                .append(glUnit).append(" ")
                .append(trend?.let { SpanUtils.trendArrow(it) })
            return sb.toString()
        }

        return null
    }

    /**
     * Returns false if the NotificationManager or the channel is missing, so an unknown channel
     * does not count as hidden.
     */
    override fun isChannelHiddenOnLockScreen(channelId: String): Boolean {
        with(application.getSystemService(NotificationManager::class.java)) {
            this?.getNotificationChannel(channelId)?.run { return lockscreenVisibility == Notification.VISIBILITY_SECRET }
        }
        return false
    }

    /**
     * Any importance below HIGH counts, including DEFAULT, LOW, MIN and NONE, so a blocked channel
     * also returns true here.
     */
    override fun isChannelBelowHighImportance(channelId: String): Boolean {
        with(application.getSystemService(NotificationManager::class.java)) {
            this?.getNotificationChannel(channelId)?.run { return importance < NotificationManager.IMPORTANCE_HIGH }
        }
        return false
    }

    override fun isChannelBlocked(channelId: String): Boolean {
        with(application.getSystemService(NotificationManager::class.java)) {
            this?.getNotificationChannel(channelId)?.run { return importance == NotificationManager.IMPORTANCE_NONE }
        }
        return false
    }

    /**
     * Returns false if the manager or the channel is null.
     */
    override fun canChannelBypassDnd(channelId: String): Boolean {
        with(application.getSystemService(NotificationManager::class.java)) {
            val canBypass = this?.getNotificationChannel(channelId)?.canBypassDnd()
            return canBypass ?: false

        }
    }

    /**
     * A missing channel also has a null sound, so an unknown id returns true whenever the manager
     * exists; only a null manager gives false.
     */
    override fun isChannelSilent(channelId: String): Boolean {
        with(application.getSystemService(NotificationManager::class.java)) {
            val canMuted = this?.getNotificationChannel(channelId)?.sound
            return this != null && canMuted == null
        }
    }

    /**
     * Reports whether the app has Do Not Disturb policy access; the service is cast with a plain
     * "as", unlike the nullable lookups above.
     */
    override fun isReady(): Boolean {
        with(application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager) {
            return isNotificationPolicyAccessGranted
        }
    }

    override fun areNotificationsEnabled(): Boolean {
        with(application.getSystemService(NotificationManager::class.java)) {
            return this?.areNotificationsEnabled() ?: false
        }
    }

    /**
     * The minimum is 0 before API 28 or without an AudioManager; with no manager the volume is
     * also 0, so 0 <= 0 reports muted.
     */
    override fun isMusicStreamMuted(): Boolean {
        val audioManager = application.getSystemService(Context.AUDIO_SERVICE) as? AudioManager

        val musicStreamMinVolume = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && audioManager != null) {
            audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC)
        } else {
            0
        }

        val musicStreamVolume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0

        val isMuted = musicStreamVolume <= musicStreamMinVolume

        return isMuted
    }

    /**
     * True if any of the four alarms is enabled with overrideDND set. isAnyAlarmNotOverridingDnd
     * below is the counterpart for overrideDND false or unset.
     */
    override fun isAnyAlarmOverridingDnd(): Boolean {
        // Checks fixed low, low, high and signal loss in that order and returns at the first
        // match; a null config counts as not enabled, whatever the variable names say.
        val fixLowDisabled = AppConfig.retrieveAlarmConfigForType(AlarmType.fixedLowGlucose.key())
        if (fixLowDisabled?.enabled == true && fixLowDisabled.overrideDND == true) {
            return true
        }
        val lowDisabled = AppConfig.retrieveAlarmConfigForType(AlarmType.lowGlucose.key())
        if (lowDisabled?.enabled == true && lowDisabled.overrideDND == true) {
            return true
        }
        val highDisabled = AppConfig.retrieveAlarmConfigForType(AlarmType.highGlucose.key())
        if (highDisabled?.enabled == true && highDisabled.overrideDND == true) {
            return true
        }
        val signalLossDisabled = AppConfig.retrieveAlarmConfigForType(AlarmType.signalLoss.key())
        if (signalLossDisabled?.enabled == true && signalLossDisabled.overrideDND == true) {
            return true
        }
        return false
    }

    /**
     * Treats overrideDND false or null as not overriding. Both this and isAnyAlarmOverridingDnd
     * can be true at once, e.g. low enabled with override and high enabled without it.
     */
    override fun isAnyAlarmNotOverridingDnd(): Boolean {
        val fixLowEnabled = AppConfig.retrieveAlarmConfigForType(AlarmType.fixedLowGlucose.key())
        if (fixLowEnabled?.enabled == true && fixLowEnabled.overrideDND != true) {
            return true
        }
        val lowIsEnabled = AppConfig.retrieveAlarmConfigForType(AlarmType.lowGlucose.key())
        if (lowIsEnabled?.enabled == true && lowIsEnabled.overrideDND != true) {
            return true
        }
        val highIsEnabled = AppConfig.retrieveAlarmConfigForType(AlarmType.highGlucose.key())
        if (highIsEnabled?.enabled == true && highIsEnabled.overrideDND != true) {
            return true
        }
        val signalLossDisabled = AppConfig.retrieveAlarmConfigForType(AlarmType.signalLoss.key())
        if (signalLossDisabled?.enabled == true && signalLossDisabled.overrideDND != true) {
            return true
        }
        return false
    }

    fun markSignalLossAppended() {
        // commit writes synchronously, so the flag is stored before this returns.
        pref.edit().putBoolean(EXTRA_PREF_KEY_POSTED_SIGNAL_LOSS_APPENDED_NOTIFICATIONS, true).commit()
    }

    /**
     * Read-and-clear: the key is removed only when the set has entries, so an empty stored set is
     * left in place and returned as is.
     */
    private fun takePostedGlucoseChannels(): Set<String>? {
        val stored = pref.getStringSet(EXTRA_NOTIFICATION_PREF_KEY_CURRENT_POSTED_GLUCOSE_CHANNELS, null)

        if (!stored.isNullOrEmpty()) {
            pref.edit().remove(EXTRA_NOTIFICATION_PREF_KEY_CURRENT_POSTED_GLUCOSE_CHANNELS).commit()
        }

        return stored
    }

    fun clearSignalLossAppended() {
        pref.edit().putBoolean(EXTRA_PREF_KEY_POSTED_SIGNAL_LOSS_APPENDED_NOTIFICATIONS, false).commit()
    }

    /**
     * Returns true only if the type was in the set. When no set is stored, the copy is null, and
     * putStringSet with null removes the key.
     */
    fun removePostedChannel(glucoseNotificationType: GlucoseNotificationType): Boolean {
        // Types are stored as the string of their serialized int, e.g. 3 becomes "3"; the
        // deserializing readers below depend on this form.
        val serializedValue = glucoseNotificationType.serializedValue.toString()
        // Copy, as the set returned by SharedPreferences must not be modified
        val channelsFromPref = pref.getStringSet(EXTRA_NOTIFICATION_PREF_KEY_CURRENT_POSTED_GLUCOSE_CHANNELS, null)?.toMutableSet()

        val result = channelsFromPref?.remove(serializedValue)

        pref.edit().putStringSet(EXTRA_NOTIFICATION_PREF_KEY_CURRENT_POSTED_GLUCOSE_CHANNELS, channelsFromPref)
            .commit()

        return result ?: false
    }

    /**
     * Defaults to an empty set, so the first call creates the key; adding a type that is already
     * stored leaves the set unchanged.
     */
    fun addPostedChannel(glucoseNotificationType: GlucoseNotificationType) {
        val serializedValue = glucoseNotificationType.serializedValue.toString()
        // Copy, as the set returned by SharedPreferences must not be modified
        val channelsFromPref = pref.getStringSet(
            EXTRA_NOTIFICATION_PREF_KEY_CURRENT_POSTED_GLUCOSE_CHANNELS,
            mutableSetOf()
        )?.toMutableSet()

        if (channelsFromPref != null) {
            channelsFromPref.add(serializedValue)

            pref.edit().putStringSet(EXTRA_NOTIFICATION_PREF_KEY_CURRENT_POSTED_GLUCOSE_CHANNELS, channelsFromPref)
                .commit()
        }
    }

    /**
     * Same four alarm types and order as the DND checks; a missing config counts as disabled.
     */
    fun isAnyAlarmEnabled() : Boolean {
        if (AppConfig.retrieveAlarmConfigForType(AlarmType.fixedLowGlucose.key())?.enabled == true) {
            return true
        }
        if (AppConfig.retrieveAlarmConfigForType(AlarmType.lowGlucose.key())?.enabled == true) {
            return true
        }
        if (AppConfig.retrieveAlarmConfigForType(AlarmType.highGlucose.key())?.enabled == true) {
            return true
        }
        if (AppConfig.retrieveAlarmConfigForType(AlarmType.signalLoss.key())?.enabled == true) {
            return true
        }

        return false
    }

    fun isNoAlarmEnabled() : Boolean {
        return !isAnyAlarmEnabled()
    }

    /**
     * Looks only at the stored set, not at what the NotificationManager is currently showing.
     */
    fun hasPostedChannels(): Boolean {
        val channelsFromPref = pref.getStringSet(EXTRA_NOTIFICATION_PREF_KEY_CURRENT_POSTED_GLUCOSE_CHANNELS, null)

        return !channelsFromPref.isNullOrEmpty()
    }

    fun stopPostedAlarms(mediaSoundManager: MediaSoundManager, alarmManager: AlarmManager) {
        // Taking the set clears it, so each stored type is stopped once per posting; entries that
        // do not deserialize are skipped, and the signal-loss flag is left alone.
        val current = takePostedGlucoseChannels()
        current?.forEach { id ->
            GlucoseNotificationType.deserialize(id.toInt())?.run {
                mediaSoundManager.stopChannel(toChannelId())
                alarmManager.dismissAlarm(toAlarmEngineConstant())
            }
        }
    }

    // Writes to storage, so it runs on the IO dispatcher
    suspend fun getAppLaunchIntentForNotification(notificationChannel: String?, destinationId: Int?, glucoseNotificationType: GlucoseNotificationType?): PendingIntent =
        withContext(Dispatchers.IO) {
            val context: Context = application
            val storageService = Bootstrapper.getServiceDirectory().storageService

            return@withContext context.run {
                val intent = Intent(this, TridentMainActivity::class.java).apply {
                    addCategory(Intent.CATEGORY_LAUNCHER)
                    action = Intent.ACTION_MAIN
                    flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                    putExtra("Alarm_Channel_Id", notificationChannel)
                    destinationId?.let {
                        // Runs only when destinationId is given; the intent carries the preference
                        // key, not the id itself, and getDestinationForNotification resolves it.
                        val prefKey = "$PREF_KEY_DESTINATION_ID_PREFIX$notificationChannel"
                        storageService.preferences.set(prefKey, destinationId)
                        putExtra(EXTRA_NOTIFICATION_PREF_KEY_DESTINATION, prefKey)
                    }
                    glucoseNotificationType?.let {
                        putExtra("com.freestylelibre3.app.de.extras.NOTIFICATION_TYPE", glucoseNotificationType.serializedValue)
                        // SENSOR_ENDED sets the signal-loss flag instead of joining the posted
                        // set, so stopPostedAlarms never stops it.
                        if (glucoseNotificationType != GlucoseNotificationType.SENSOR_ENDED) {
                            addPostedChannel(glucoseNotificationType)
                        } else {
                            markSignalLossAppended()
                        }
                    }
                }
                // The request code is destinationId, or else the current time truncated to Int.
                // Intents with the same code are treated as one, and FLAG_UPDATE_CURRENT replaces
                // their extras.
                val pendingIntent = PendingIntent.getActivity(
                    this,
                    destinationId ?: System.currentTimeMillis().toInt(),
                    intent,
                    if (Build.VERSION.SDK_INT > 30) {
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    } else {
                        PendingIntent.FLAG_UPDATE_CURRENT
                    }
                )
                pendingIntent
            }
        }

    fun getPostedGlucoseType(): GlucoseNotificationType? {
        val channelsFromPref = pref.getStringSet(EXTRA_NOTIFICATION_PREF_KEY_CURRENT_POSTED_GLUCOSE_CHANNELS, null)

        // Returns whichever entry the set yields first; with several stored types, no particular
        // one is guaranteed.
        return channelsFromPref?.run { firstOrNull()?.run { GlucoseNotificationType.deserialize(toInt()) } }
    }

    /**
     * One-shot lookup: after a value is read, the key is set to null, so a second call with the
     * same intent returns null, as does a missing extra or stored value.
     */
    suspend fun getDestinationForNotification(intent: Intent?): Int? = withContext(Dispatchers.IO) {
        return@withContext intent?.getStringExtra(EXTRA_NOTIFICATION_PREF_KEY_DESTINATION)?.run {
            val storageService = Bootstrapper.getServiceDirectory().storageService
            val destination: Int? = storageService.preferences.read(this, Int::class.javaObjectType, null)
            destination?.let {
                storageService.preferences.set(this, null)
            }
            destination
        }
    }

    fun isOnboardingNoticePending(): Boolean {
        // Calls currentEvent up to three times and is true if it matches any of the three notice
        // steps.
        return Libre3FeatureGate.currentEvent() == Libre3FeatureGate.AgreementsUpdateStep.NavigateTermsOfUseNotice ||
                Libre3FeatureGate.currentEvent() == Libre3FeatureGate.AgreementsUpdateStep.NavigatePrivacyNotice ||
                Libre3FeatureGate.currentEvent() == Libre3FeatureGate.AgreementsUpdateStep.NavigatePhoneWarningsNotice

    }

    /*
    * Alarms are unavailable when AUBlock is configured, the fixed low alarm is enabled by default,
    * the account is ready or an onboarding notice is pending, and DND access is not granted.
    * **/
    fun isAlarmsUnavailableDnd(): Boolean {
        var result = false
        // String toBoolean accepts only "true", ignoring case, so a missing value, whose toString
        // is "null", counts as false.
        val isAUBlockEnabled = AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.AUBlock.toString()).toString().toBoolean()

        if (isAUBlockEnabled) {
            val fixedLowDefaultIsEnabled = AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.FixedLowAlarmDefaultEnabled.toString())?.configValue.toBoolean()
            val isDndGranted = isReady()
            // A pending terms, privacy or phone-warnings notice counts as completed onboarding
            // here.
            val isOnBoardingCompleted = LibreAccountManager.hasCompletedSetup() || isOnboardingNoticePending()

            result = (
                    isOnBoardingCompleted &&
                            fixedLowDefaultIsEnabled &&
                            !isDndGranted
                    )
        }
        return result
    }

    /** The alarm channels exist once the first-time alarms tutorial has been completed. */
    fun shouldCreateDndChannels() = !DndPreferences.isFirstTime()

    /**
     * Same test as the first branch of isAnyAlarmOverridingDnd, for the fixed low alarm alone.
     */
    fun isFixedLowOverrideDnd(): Boolean {
        val fixedLowEnabled = AppConfig.retrieveAlarmConfigForType(AlarmType.fixedLowGlucose.key())
        if (fixedLowEnabled?.enabled == true && fixedLowEnabled.overrideDND == true) {
            return true
        }
        return false
    }

    fun isFixedLowEnabled(): Boolean {
        // A missing config or a null enabled value gives false.
        val fixedLowEnabled = AppConfig.retrieveAlarmConfigForType(AlarmType.fixedLowGlucose.key())
        return fixedLowEnabled?.enabled ?: false
    }
}
