/*
 * Plays alarm sounds with MediaPlayer instances keyed by a channel name, and can raise the music
 * volume and clear Do Not Disturb while a sound plays. The outer class hands each request to a
 * private inner manager, often through a coroutine on Dispatchers.Default, and locks on that
 * manager for every access. The first player started caches the music volume and interruption
 * filter, and stopping writes them back and clears the cache. playUri stops any playing channels
 * synchronously before it launches the new sound, so the restore finishes before the next cache is
 * taken.
 */
package com.renlalio.trident.app.services

import android.app.NotificationManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.views.viewModels.core.AppConstants
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlin.math.roundToInt

/**
 * Launches pass Dispatchers.Default, so the blocking sleeps in setVolume run off the main thread.
 */
class MediaSoundManager : CoroutineScope by (MainScope() + CoroutineName(
    "AlarmForegroundServiceScope"
)) {

    /**
     * Also serves as the lock object for every synchronized block in this class.
     */
    private val mediaManager: AlarmsMediaManager by lazy { AlarmsMediaManager() }
    private val notificationManager = Bootstrapper.notificationManager

    fun isAnyPlaying(): Boolean {
        return synchronized(mediaManager) { mediaManager.isAnyPlaying() }
    }
    /**
     * Runs without the lock and writes the inner cached dndMode as a side effect.
     */
    fun isDeviceDndOn(): Boolean {
        return mediaManager.isDeviceDndOn()
    }

    fun playUri(uri: Uri, channel: String, overrideDnd: Boolean = false, flags: Int = 0) {
        synchronized(mediaManager) {
            // This runs on the caller's thread before the launch, so the map is empty when the new
            // playback starts and canPlayWithCaching caches fresh settings.
            if (mediaManager.isAnyPlaying()) stopAllChannels()
        }
        // Asynchronous, so playUri returns before the player has started.
        launch(Dispatchers.Default) {
            synchronized(mediaManager) { mediaManager.playUri(uri, channel, overrideDnd) }
        }
    }

    /**
     * Forced stop restores volume and DND and clears the cached state, but leaves players in the
     * map running.
     */
    fun stop() {
        launch(Dispatchers.Default) {
            synchronized(mediaManager) { mediaManager.stop(true) }
        }
    }

    /**
     * Players are stopped and the map cleared first; resetState runs last because resetDND still
     * needs the cached dndMode.
     */
    fun stopAllChannels() {
        synchronized(mediaManager) {
            mediaManager.stopPlayers()
            mediaManager.resetPlayer()
            mediaManager.resetState()
        }
    }

    fun stopChannel(channel: String) {
        launch(Dispatchers.Default) {
            synchronized(mediaManager) { mediaManager.stopPlayerForChannelId(channel) }
        }
    }

    private inner class AlarmsMediaManager {
        private val audioManager: AudioManager = Bootstrapper.audioManager
        /**
         * An empty map marks the start of a session, which is when volume and DND get cached.
         */
        private val mediaPlayers = mutableMapOf<String, MediaPlayer>()
        /**
         * Null means no volume is cached; resetVolumes sets it back to null.
         */
        private var musicVolumeSettings: VolumeSettingsCache? = null
        private var isMediaExcepted: Boolean = false
        /**
         * NULL_INT means no filter was read, and then no restore is attempted.
         */
        private var dndMode: Int = NULL_INT
        private var songId: Int = NULL_INT

        // Caches volume and DND state before the first player starts; false means playback is not allowed.
        private fun canPlayWithCaching(overrideDnd: Boolean): Boolean {
            if (mediaPlayers.isEmpty()) {
                // An existing cache is kept, so the volume restored later is the one from before
                // any change.
                if (musicVolumeSettings == null) fetchVolumes()

                if (hasNotificationPolicyAccess(notificationManager)) {
                    dndMode = fetchDnDMode(notificationManager)
                    isMediaExcepted = fetchMediaExpected(notificationManager)
                    if (overrideDnd) {
                        if (dndMode != INTERRUPTION_FILTER_ALL) setDnDMode(
                            INTERRUPTION_FILTER_ALL
                        )
                    }
                }
                // Volume raised to when overriding DND and the current volume is below half.
                val minVolume =
                    ((musicVolumeSettings?.max ?: NULL_INT) * 0.68).roundToInt()
                // Without the override, playback is refused only when a filter read above is on and
                // lets no media through; with no policy access nothing is read and playback goes ahead.
                if (overrideDnd) {
                    // Example: max 15 and current 5 gives 5 < 7, so the volume goes to round(15 *
                    // 0.68) = 10.
                    if ((musicVolumeSettings?.current ?: 0) < ((musicVolumeSettings?.max ?: 0) / 2)) {
                        setVolume(AudioManager.STREAM_MUSIC, minVolume)
                    }
                } else if (dndMode != INTERRUPTION_FILTER_ALL && dndMode != NULL_INT && !isMediaExcepted) return false
            }
            return true
        }

        private fun fetchVolume(streamType: Int): VolumeSettingsCache {
            // getStreamMinVolume needs API 28; on older versions min is stored as NULL_INT.
            val minVolume: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                audioManager.getStreamMinVolume(streamType)
            } else {
                NULL_INT
            }
            val maxVolume: Int = audioManager.getStreamMaxVolume(streamType)
            val currentVolume: Int = audioManager.getStreamVolume(streamType)
            return VolumeSettingsCache(minVolume, maxVolume, currentVolume)
        }

        private fun fetchVolumes() {
            musicVolumeSettings = fetchVolume(AudioManager.STREAM_MUSIC)
        }

        private fun resetDND() {
            val mode = fetchDnDMode(notificationManager)
            // Nothing is written when the filter already matches; a NULL_INT dndMode is ignored by
            // setDnDMode.
            if (mode != dndMode) setDnDMode(dndMode)
        }

        private fun setDnDMode(mode: Int) {
            if (!hasNotificationPolicyAccess(notificationManager)) {
                return
            }
            if (mode != NULL_INT) {
                notificationManager.setInterruptionFilter(mode)
            }
        }

        // Retries up to three times until the music stream reports the requested volume.
        private fun setVolume(type: Int, minVolume: Int) {
            var count = 3
            do {
                audioManager.setStreamVolume(type, minVolume, 0)
                // Verification always reads STREAM_MUSIC, whatever type was set.
                if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != minVolume) {
                    count--
                    Thread.sleep(100)
                } else {
                    count = 0
                }
            } while (count > 0)
        }

        fun isAnyPlaying(): Boolean {
            return mediaPlayers.any { it.value.isPlaying }
        }

        fun isDeviceDndOn(): Boolean {
            dndMode = fetchDnDMode(notificationManager)
            // True only for the priority-only filter (value 2); the alarms-only and total-silence
            // filters return false.
            return dndMode == 2
        }

        fun playId(
            id: Int,
            channel: String,
            overrideDnd: Boolean
        ) {
            if (canPlayWithCaching(overrideDnd)) {
                val mp = MediaPlayer.create(TridentMainApplication.getAppContext(), id)
                    ?: return stop(false)
                mp.start()
                // The new player starts before the old one on this channel is stopped, and that
                // forced stop restores volume and DND while the new sound plays.
                stopPlayerForChannelId(channel)
                mediaPlayers[channel] = mp
            }
        }

        fun playUri(
            uri: Uri,
            channel: String,
            overrideDnd: Boolean
        ) {
            if (canPlayWithCaching(overrideDnd)) {
                val mp = MediaPlayer.create(TridentMainApplication.getAppContext(), uri)
                    ?: return stop(false)
                mp.start()
                // Replaces any map entry under the same channel key.
                mediaPlayers[channel] = mp
            }
        }

        fun resetPlayer() {
            resetVolumes()
            resetDND()
        }

        fun resetPlayerChannel(channelId: String) {
            // Stop then reset leaves the player idle; the map entry stays until the caller removes
            // it.
            mediaPlayers[channelId]?.stop()
            mediaPlayers[channelId]?.reset()
        }

        fun resetState() {
            isMediaExcepted = false
            dndMode = NULL_INT
            songId = NULL_INT
        }

        fun resetVolumes() {
            val settings = musicVolumeSettings
            if (settings != null) {
                val currentVolume = settings.current
                // Writes back the volume cached before playback began.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0)
            }
            musicVolumeSettings = null
        }

        fun stop(force: Boolean) {
            // Without force, settings are restored only when no player is playing.
            if (!mediaPlayers.any { it.value.isPlaying } || force) {
                resetPlayer()
                resetState()
            }
        }

        fun stopPlayerForChannelId(channelId: String) {
            if (mediaPlayers.containsKey(channelId)) {
                resetPlayerChannel(channelId)
                // Forced, so volume and DND are restored even if other channels keep playing.
                stop(true)
                mediaPlayers.remove(channelId)
            }
        }

        fun stopPlayers() {
            mediaPlayers.forEach {
                resetPlayerChannel(it.key)
            }
            // Cleared after the loop so the map isn't changed during iteration.
            mediaPlayers.clear()
        }

    }

    companion object {
        const val NOTIFICATION_CHANNEL_ID = "alarm_foreground_service"
        const val NOTIFICATION_CHANNEL_NAME = "AlarmForegroundServiceChannel"
        const val NOTIFICATION_ID = 1
        /**
         * Marks unread volume, filter and id values.
         */
        private const val NULL_INT = -1
        const val INTERRUPTION_FILTER_ALL = 1
        const val PRIORITY_CATEGORY_MEDIA = 64

        /**
         * Returns ids of alarm channels that are missing or have importance NONE; fixed-low is
         * checked only when the config string parses as "true", ignoring case.
         */
        private fun fetchDisabledChannels(notificationManager: NotificationManager): ArrayList<String> {
            val channels = arrayListOf<String>()
            val channelIds = mutableListOf(
                AppConstants.AlarmTypeKeys.highGlucoseAlarm,
                AppConstants.AlarmTypeKeys.lowGlucoseAlarm,
                AppConstants.AlarmTypeKeys.signalLossAlarm
            )
            val fixedLowEnabled =
                (AppConfig.retrieveConfigurationForKey("FixedLowAlarmDefaultEnabled") as? String)?.toBoolean()
            if (fixedLowEnabled == true) channelIds.add(AppConstants.AlarmTypeKeys.fixedLowGlucoseAlarm)
            for (channelId in channelIds) {
                if (!isChannelEnabled(
                        notificationManager,
                        channelId
                    )
                ) channels.add(channelId)
            }
            return channels
        }

        private fun fetchDnDMode(notificationManager: NotificationManager?): Int {
            // NULL_INT when no notification manager is available.
            return notificationManager?.currentInterruptionFilter ?: NULL_INT
        }

        private fun fetchMediaExpected(notificationManager: NotificationManager?): Boolean {
            val priorities: Int? = notificationManager?.notificationPolicy?.priorityCategories
            // Bitmask test: media passes Do Not Disturb when the PRIORITY_CATEGORY_MEDIA bit (64)
            // is set in the policy.
            return priorities != null && (priorities and PRIORITY_CATEGORY_MEDIA) != 0
        }

        private fun hasNotificationPolicyAccess(notificationManager: NotificationManager?): Boolean {
            return notificationManager?.isNotificationPolicyAccessGranted ?: false
        }

        private fun isChannelEnabled(
            notificationManager: NotificationManager,
            channelId: String
        ): Boolean {
            val channel =
                notificationManager.getNotificationChannel(channelId)
            // A channel that doesn't exist counts as disabled.
            return null != channel && channel.importance != NotificationManager.IMPORTANCE_NONE
        }

        data class VolumeSettingsCache(
            val min: Int,
            val max: Int,
            val current: Int
        )
    }

}
