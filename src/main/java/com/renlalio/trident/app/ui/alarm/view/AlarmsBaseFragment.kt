/*
 * Base for alarm setup screens: it holds a view model shared across the alarms navigation graph
 * and gives subclasses two services. Switching an alarm on or off converts the current config to
 * an entity, sets its enabled flag and saves it through the view model on the IO dispatcher while
 * the caller waits. Opening a channel's sound settings first starts copying the matching bundled
 * tone into shared notification sounds, then opens that channel's system settings.
 */
package com.renlalio.trident.app.ui.alarm.view

import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.navigation.navGraphViewModels
import app.glucose3.AlarmType
import com.renlalio.trident.app.core.appConfig.AlarmConfig
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.alarm.viewModel.AlarmConfigurationViewModel
import com.renlalio.trident.app.util.NotificationUtils
import com.renlalio.trident.app.util.SoundFileCopier
import com.freestylelibre3.app.de.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

open class AlarmsBaseFragment : AbbottBaseFragment() {
    /**
     * Scoped to the alarms graph, so every fragment in that graph gets the same instance and reads
     * the same alarmConfig.
     */
    protected val alarmConfigurationViewModel: AlarmConfigurationViewModel by navGraphViewModels(R.id.alarms_graph)
    protected val args: AlarmSetupGlucoseFragmentArgs by navArgs()

    private fun updateSwitchStatus(config: AlarmConfig, status: Boolean) {
        val alarm = config.toAlarmConfigEntity()
        // Blocks the caller until the alarm update has finished
        runBlocking {
            // The join below makes runBlocking wait for this IO job, so switchStatusOn and
            // switchStatusOff return only after updateAlarm completes.
            GlobalScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.IO) {
                    alarm.enabled = status
                    alarmConfigurationViewModel.updateAlarm(alarm,tridentMainViewModel)
                }
            }.also {
                it.join()
            }
        }
    }

    /**
     * Only the high glucose, low glucose and signal-loss types map to a tone resource and a
     * channel ID.
     */
    protected fun navigateToChannelSoundSettingScreen(alarmType: AlarmType) {
        when (alarmType){
            AlarmType.highGlucose -> {
                // The copy is not awaited, so the settings screen opens while the copy may still
                // be running.
                lifecycleScope.launch {
                    SoundFileCopier.copySoundFileToSharedNotifications(requireContext(), getString(R.string.alarm_high_glucose),
                        R.raw.high_alarm_custom_tone)
                }
                NotificationUtils.openChannelSettings(requireContext(), "High Glucose Notification Channel ID")
            }
            AlarmType.lowGlucose -> {
                lifecycleScope.launch {
                    SoundFileCopier.copySoundFileToSharedNotifications(requireContext(), getString(R.string.alarm_low_glucose),
                        R.raw.low_alarm_custom_tone)
                }
                NotificationUtils.openChannelSettings(requireContext(), "Low Glucose Notification Channel ID")
            }
            AlarmType.signalLoss -> {
                lifecycleScope.launch {
                    SoundFileCopier.copySoundFileToSharedNotifications(requireContext(), getString(R.string.alarm_signal_loss),
                        R.raw.signal_loss_alarm_custom_tone)
                }
                NotificationUtils.openChannelSettings(requireContext(), "Signal Loss Notification Channel ID")
            }
            else -> {}
        }
    }
    /**
     * Does nothing here; it is open so subclasses can supply their own save action.
     */
    open fun onSaveClick(saveWhat: Any) {

    }
    open fun switchStatusOff(){
        // When no config is loaded yet, nothing is updated.
        alarmConfigurationViewModel.alarmConfig.value?.let {
            updateSwitchStatus(it, false)
        }
    }
    open fun switchStatusOn(){
        alarmConfigurationViewModel.alarmConfig.value?.let {
            updateSwitchStatus(it,true)
        }
    }
}
