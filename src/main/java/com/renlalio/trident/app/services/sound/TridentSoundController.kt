/*
 * Plays the sensor-scan success or error cue as a sound on a fixed media channel together with a
 * one-shot vibration, and stops that channel two seconds later. Both overrides follow the same
 * order: resolve the raw resource URI, play it through Bootstrapper.mediaSoundManager, vibrate,
 * then schedule stopChannel with CoroutineUtils.launchWithDelay.
 */
package com.renlalio.trident.app.services.sound

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.util.CoroutineUtils
import com.renlalio.trident.app.util.SoundFileCopier
import com.freestylelibre3.app.de.R

/**
 * Helps with playing different Sounds
 * And stopping the currently playing sounds..
 */
class TridentSoundController(private val context: Context) : NfcSoundController{

    private val TAG = TridentSoundController::class.java.name

    /**
     * Vibrates once with the given waveform pattern.
     */
    private fun playVibration(pattern: LongArray) {
        val vibratePattern = pattern
        // A repeat index of -1 tells createWaveform to play the pattern once without repeating.
        val infinite = -1
        // When no vibrator service is available, the safe cast yields null and the safe call skips
        // the vibration.
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        val effect = VibrationEffect.createWaveform(vibratePattern, infinite)
        vibrator?.vibrate(effect)
    }

    override fun playNfcScanError() {
         val errorSoundUri = SoundFileCopier.getRawResourceUri(context, R.raw.error)
        Bootstrapper.mediaSoundManager.playUri(errorSoundUri, "Sensor Scan Dummy Channel ID", true)
        playVibration(VIBRATION_ERROR)

        // After 2000 ms the shared channel is stopped, cutting the sound off if it is still
        // playing.
        CoroutineUtils.launchWithDelay(MILLI_SECONDS_DELAY_BEFORE_STOPPING_SOUND) {
            Bootstrapper.mediaSoundManager.stopChannel("Sensor Scan Dummy Channel ID")
        }
    }

    override fun playNfcScanSuccess() {
        val successSoundUri = SoundFileCopier.getRawResourceUri(context, R.raw.success)
        Bootstrapper.mediaSoundManager.playUri(successSoundUri, "Sensor Scan Dummy Channel ID", true)
        playVibration(VIBRATION_SUCCESS)

        CoroutineUtils.launchWithDelay(MILLI_SECONDS_DELAY_BEFORE_STOPPING_SOUND) {

            Bootstrapper.mediaSoundManager.stopChannel("Sensor Scan Dummy Channel ID")
        }
    }

    companion object {
        /**
         * Each pattern alternates wait and on times in milliseconds: no delay, then vibrate for
         * 200, 300 or 600 ms.
         */
        val VIBRATION_STARTED = longArrayOf(0, 200)
        val VIBRATION_SUCCESS = longArrayOf(0, 300)
        val VIBRATION_ERROR = longArrayOf(0, 600)

        val MILLI_SECONDS_DELAY_BEFORE_STOPPING_SOUND = 2000L
        val MILLI_SECONDS_DELAY_BEFORE_STOPPING_ALARM_SOUND = 35000L

    }
}
