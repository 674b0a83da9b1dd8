/*
 * Shows and edits the signal-loss alarm: an on/off switch, a do-not-disturb override switch and
 * the chosen tone, all driven by the alarm configuration LiveData for args.alarmType. Each
 * emission redraws both switches, detaching their listeners while it sets isChecked, so only user
 * taps reach the handlers. The DND switch writes its change back through updateAlarm on the IO
 * dispatcher. Toggles and redraws also report analytics properties and events, and the
 * avoidDefaultSelection flag decides whether an enable event is logged.
 */
package com.renlalio.trident.app.ui.alarm.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.lifecycle.lifecycleScope

import app.glucose3.AlarmType
import com.renlalio.trident.app.core.appConfig.AlarmConfig
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.services.analytics.keys.Properties
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.PermissionUtils
import com.renlalio.trident.app.util.TextFormatUtils
import com.freestylelibre3.app.de.R
import app.ui.binding.AlarmSignalLossBinding

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AlarmSetupSignalLossFragment : AlarmsBaseFragment(),
    AppToolbar.NavigationClickListener {

    /**
     * The observer sets this to false when the config is enabled and to true when it is disabled,
     * and logEnableAlarmStates reads it. While it is false, the next enable call only flips it to
     * true and logs nothing.
     */
    private var avoidDefaultSelection = false

    private lateinit var binding: AlarmSignalLossBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = AlarmSignalLossBinding.inflate(inflater, container, false)
        return binding.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.toolbarLayout.setPageTitleRes(
            this,
            R.string.alarm_signal_loss,
            R.drawable.ic_arrow_back
        )

        observeUi()

        binding.txtDNDOverRide.text =
            TextFormatUtils.capitalizeWords(getString(R.string.dnd_override_title))
    }

    /**
     * Runs after the observer is registered.
     */
    private fun initClickListeners() {
        binding.alarmSwitch.setOnCheckedChangeListener(alarmSwitchCheckedChangeListener)
        binding.dndOverrideSwitch.setOnCheckedChangeListener(dndOverrideSwitchCheckedChangeListener)
    }

    /**
     * A user toggle hands persistence to switchStatusOn or switchStatusOff, then logs the change.
     */
    private val alarmSwitchCheckedChangeListener =
        CompoundButton.OnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                switchStatusOn()
                logEnableAlarmStates()
            } else {
                switchStatusOff()
                logDisableAlarmStates()
            }
        }

    private val dndOverrideSwitchCheckedChangeListener =
        CompoundButton.OnCheckedChangeListener { _, isChecked ->
            onDndOverrideChange(isChecked)
        }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only for request code 1010, and only if write-storage permission is now held. An
        // alarmType that AlarmType.fromValue cannot map gives null, and nothing is navigated.
        if (requestCode == 1010) {
            if (PermissionUtils.hasWriteStoragePermission(requireContext())) {
                AlarmType.fromValue(args.alarmType)?.let { navigateToChannelSoundSettingScreen(it) }
            }
        }
    }

    private fun logDisableAlarmStates() {
        val labels = Bundle()
        labels.putString("toggled_to", "OFF")
        ServiceDirectory.INSTANCE.analyticsManager.property(
            AnalyticsKeys.AlarmsConfigurations.SignalLossAlarmSwitch.key,
            "FALSE"
        )
        ServiceDirectory.INSTANCE.analyticsManager.event(
            AnalyticsKeys.AlarmsConfigurations.ToggleSignalLossAlarm.key,
            labels
        )
    }

    private fun logEnableAlarmStates() {
        // Example: the config arrives enabled, so the flag is false. The first enable call sets
        // the flag to true and returns without sending the property or the event.
        if (!avoidDefaultSelection) {
            avoidDefaultSelection = true
            return
        }
        val labels = Bundle()
        labels.putString("toggled_to", "ON")
        ServiceDirectory.INSTANCE.analyticsManager.property(
            AnalyticsKeys.AlarmsConfigurations.SignalLossAlarmSwitch.key,
            "TRUE"
        )
        ServiceDirectory.INSTANCE.analyticsManager.event(
            AnalyticsKeys.AlarmsConfigurations.ToggleSignalLossAlarm.key,
            labels
        )
    }

    private fun observeUi() {
        // The config is initialised for this alarm type before observing, so the first emission
        // belongs to the right alarm.
        alarmConfigurationViewModel.initCurrentAlarmConfig(args.alarmType)
        alarmConfigurationViewModel.alarmConfig.observe(viewLifecycleOwner) { alarmConfig ->
            setSoundTone(alarmConfig)
            setDndOverrideSwitch(alarmConfig)
            // A null enabled value is drawn as off.
            if (alarmConfig.enabled == true) {
                avoidDefaultSelection = false
                switchUiStatusOn()
            } else {
                avoidDefaultSelection = true
                switchUiStatusOff()
            }
        }
        initClickListeners()
    }

    private fun onDndOverrideChange(isChecked: Boolean) {
        // Returns without doing anything if no config has been loaded yet.
        val alarmConfig = alarmConfigurationViewModel.alarmConfig.value ?: return
        lifecycleScope.launch(Dispatchers.IO) {
            // The update is built on a converted entity rather than on the observed AlarmConfig
            // object, with only overrideDND changed.
            val alarmConfigEntity = alarmConfig.toAlarmConfigEntity()
            alarmConfigEntity.overrideDND = isChecked
            alarmConfigurationViewModel.updateAlarm(alarmConfigEntity, tridentMainViewModel)
        }
    }

    private fun setDndOverrideSwitch(alarmConfig: AlarmConfig) {
        binding.dndOverrideSwitch.setOnCheckedChangeListener(null)
        // Swaps the listener out during the programmatic set so the redraw does not call
        // updateAlarm again. A null overrideDND counts as off.
        binding.dndOverrideSwitch.isChecked = alarmConfig.overrideDND ?: false
        binding.dndOverrideSwitch.setOnCheckedChangeListener(dndOverrideSwitchCheckedChangeListener)
        setDndOverrideSwitchText(alarmConfig.overrideDND ?: false)
    }

    /**
     * Despite its name, this also sends the override analytics property on every config emission,
     * not only on user changes.
     */
    private fun setDndOverrideSwitchText(isChecked: Boolean) {
        val labels = Bundle()
        if (isChecked) {
            ServiceDirectory.INSTANCE.analyticsManager.property(
                Properties.Alarms.SIGNAL_LOSS_ALARM_OVERRIDE.key, "TRUE")
            binding.dndOverrideSwitch.text = getString(R.string.alarm_config_on)
            binding.dndOverrideSwitch.setTextColor(
                resources.getColor(R.color.theme_primary_text_accent)
            )
        } else {
            ServiceDirectory.INSTANCE.analyticsManager.property(
                Properties.Alarms.SIGNAL_LOSS_ALARM_OVERRIDE.key, "FALSE")
            binding.dndOverrideSwitch.text = getString(R.string.alarm_config_off)
            binding.dndOverrideSwitch.setTextColor(resources.getColor(R.color.gray_medium))
        }
    }

    private fun setSoundTone(alarmConfig: AlarmConfig) {
        val alarmToneList = resources.getStringArray(R.array.alarmToneList)
        // A soundType of 0 picks the first tone name. Any other value, including null, picks the
        // second, so alarmToneList needs at least two entries.
        when (alarmConfig.soundType) {
            0 -> binding.alarmToneTextView.text = alarmToneList[0]
            else -> binding.alarmToneTextView.text = alarmToneList[1]
        }
    }

    private fun switchUiStatusOff() {
        // With the listener detached, this redraw does not call switchStatusOff or send analytics.
        // The action view is hidden only while the alarm is off.
        binding.alarmSwitch.setOnCheckedChangeListener(null)
        binding.alarmSwitch.isChecked = false
        binding.alarmSwitch.setOnCheckedChangeListener(alarmSwitchCheckedChangeListener)
        binding.alarmSwitch.text = getString(R.string.alarm_config_off)
        binding.alarmSwitch.setTextColor(resources.getColor(R.color.gray_medium))
        binding.alarmSignalActionView.visibility = View.GONE
    }

    private fun switchUiStatusOn() {
        // Same detach-and-reattach pattern as switchUiStatusOff, and it shows the action view
        // again.
        binding.alarmSwitch.setOnCheckedChangeListener(null)
        binding.alarmSwitch.isChecked = true
        binding.alarmSwitch.setOnCheckedChangeListener(alarmSwitchCheckedChangeListener)
        binding.alarmSwitch.text = getString(R.string.alarm_config_on)
        binding.alarmSwitch.setTextColor(resources.getColor(R.color.theme_primary_text_accent))
        binding.alarmSignalActionView.visibility = View.VISIBLE
    }

    /**
     * The toolbar's back arrow behaves the same as the system back press.
     */
    override fun onNavigationClick() = onBackPressed()
}
