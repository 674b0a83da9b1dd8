/*
 * Runs the settings screen for one low or high glucose alarm. The alarm type in the navigation
 * arguments picks the wording, the default threshold and the analytics keys. The view model's
 * alarm config LiveData drives the screen: each emission rewrites the on/off switch, threshold
 * label, tone name and DND override switch. Listeners are detached while those values are set, so
 * only user taps reach the change handlers. Those handlers write back through the base fragment's
 * switch methods or the view model's updateAlarm and log analytics. onViewCreated must set the
 * screen type and default threshold before observeUi starts.
 */
package com.renlalio.trident.app.ui.alarm.view

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.lifecycle.lifecycleScope
import com.renlalio.trident.app.core.appConfig.AlarmConfig
import com.renlalio.trident.app.database.SensorEventHandler
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.AnalyticsManager
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.services.analytics.keys.Properties
import com.renlalio.trident.app.ui.alarm.viewModel.AlarmConfigurationViewModel
import com.renlalio.trident.app.ui.settings.data.UnitSettings
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.AppUtils
import com.renlalio.trident.app.util.PermissionUtils
import com.renlalio.trident.app.util.TextFormatUtils
import com.renlalio.trident.app.util.ViewUtils
import com.renlalio.trident.app.util.navigateToDirections
import com.freestylelibre3.app.de.R
import app.glucose3.AlarmType
import app.ui.binding.AlarmSetupBinding
import app.units.GlucoseUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * The toolbar back arrow is wired up in onViewCreated by passing this fragment to setPageTitleRes,
 * so onNavigationClick handles it.
 */
class AlarmSetupGlucoseFragment : AlarmsBaseFragment(), AppToolbar.NavigationClickListener {
    private lateinit var binding: AlarmSetupBinding
    /**
     * True only when the alarm type argument equals the low glucose code; every other type gets
     * the high glucose labels, default and analytics keys.
     */
    private var isLowGlucoseScreen: Boolean = false
    private val settingsManager = UnitSettings
    /**
     * Held in mg/dL: setThresholdValueText prints it as is for mg/dL and converts from mg/dL
     * otherwise.
     */
    private var curThresholdValue: Double = 0.0
    private val analyticsManager: AnalyticsManager by lazy { ServiceDirectory.INSTANCE.analyticsManager }
    /**
     * When false, the next call to logEnableAlarmStates only sets it to true and logs nothing; the
     * observer resets it on every config emission.
     */
    private var avoidAlarmEnableLogDefaultSelection = false

    /**
     * Programmatic checks in turnUiStatusOn and turnUiStatusOff detach this listener first, so it
     * runs for user toggles only.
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

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is lateinit, so any method here that touches it before this runs throws.
        binding = AlarmSetupBinding.inflate(inflater, container, false)
        return binding.root
    }

    private fun initClickListeners() {
        binding.alarmSwitch.setOnCheckedChangeListener(alarmSwitchCheckedChangeListener)
        binding.dndOverrideSwitch.setOnCheckedChangeListener(dndOverrideSwitchCheckedChangeListener)
        binding.setupAlarmAction.setOnClickListener {
            onSetupAlarmAction()
        }
    }

    private fun logDisableAlarmStates() {
        // The upload call comes first, and the "OFF" event and FALSE property are sent to the low
        // or the high keys depending on the screen.
        SensorEventHandler.uploadAlarmDetailForNoAlarm()
        val bundle = Bundle()
        bundle.putString("toggled_to", "OFF")
        if (isLowGlucoseScreen) {
            analyticsManager.property(
                AnalyticsKeys.AlarmsConfigurations.LowGlucoseAlarmSwitch.key, "FALSE"
            )
            analyticsManager.event(
                AnalyticsKeys.AlarmsConfigurations.ToggleLowGlucoseAlarm.key, bundle
            )
        } else {
            analyticsManager.property(
                AnalyticsKeys.AlarmsConfigurations.HighGlucoseAlarmSwitch.key, "FALSE"
            )
            analyticsManager.event(
                AnalyticsKeys.AlarmsConfigurations.ToggleHighGlucoseAlarm.key, bundle
            )
        }
    }

    /**
     * Records the override state as an analytics property and restyles the switch label. Its only
     * caller is setDndOverrideSwitch, so the label follows the stored config, not the tap itself.
     */
    private fun setDndOverrideSwitchText(isOverrideDND: Boolean) {
        val bundle = Bundle()
        if (isOverrideDND) {
            if (isLowGlucoseScreen) {
                ServiceDirectory.INSTANCE.analyticsManager.property(Properties.Alarms.LOW_GLUCOSE_ALARM_OVERRIDE.key, "TRUE")
            } else {
                ServiceDirectory.INSTANCE.analyticsManager.property(Properties.Alarms.HIGH_GLUCOSE_ALARM_OVERRIDE.key, "TRUE")
            }
            binding.dndOverrideSwitch.text = getString(R.string.alarm_config_on)
            binding.dndOverrideSwitch.setTextColor(
                resources.getColor(R.color.theme_primary_text_accent)
            )
        } else {
            if (isLowGlucoseScreen) {
                ServiceDirectory.INSTANCE.analyticsManager.property(Properties.Alarms.LOW_GLUCOSE_ALARM_OVERRIDE.key, "FALSE")
            } else {
                ServiceDirectory.INSTANCE.analyticsManager.property(Properties.Alarms.HIGH_GLUCOSE_ALARM_OVERRIDE.key, "FALSE")
            }
            binding.dndOverrideSwitch.text = getString(R.string.alarm_config_off)
            binding.dndOverrideSwitch.setTextColor(resources.getColor(R.color.gray_medium))
        }
    }

    private fun logEnableAlarmStates() {
        // Example: the config arrives enabled, so the flag is false. A first user toggle to on is
        // skipped here, and later toggles to on are logged.
        if (!avoidAlarmEnableLogDefaultSelection) {
            avoidAlarmEnableLogDefaultSelection = true
            return
        }
        val bundle = Bundle()
        bundle.putString("toggled_to", "ON")
        if (isLowGlucoseScreen) {
            analyticsManager.event(
                AnalyticsKeys.AlarmsConfigurations.ToggleLowGlucoseAlarm.key, bundle
            )
            analyticsManager.property(
                AnalyticsKeys.AlarmsConfigurations.LowGlucoseAlarmSwitch.key, "TRUE"
            )
        } else {
            analyticsManager.property(
                AnalyticsKeys.AlarmsConfigurations.HighGlucoseAlarmSwitch.key, "TRUE"
            )
            analyticsManager.event(
                AnalyticsKeys.AlarmsConfigurations.ToggleHighGlucoseAlarm.key, bundle
            )
        }
    }

    private fun observeUi() {
        // Loads the config for this alarm type before the observer is attached, so the first
        // emission is the right alarm.
        alarmConfigurationViewModel.initCurrentAlarmConfig(args.alarmType)
        alarmConfigurationViewModel.alarmConfig.observe(viewLifecycleOwner) { alarmConfig ->
            setSoundTone(alarmConfig)
            // The threshold is stored before turnUiStatusOn runs, so the label it formats shows
            // the new value.
            setThresholdValue(alarmConfig)
            setDndOverrideSwitch(alarmConfig)
            // A null enabled value counts as off.
            if (alarmConfig.enabled == true) {
                avoidAlarmEnableLogDefaultSelection = false
                turnUiStatusOn()
            } else {
                avoidAlarmEnableLogDefaultSelection = true
                turnUiStatusOff()
            }
        }
        // The setters in the observer detach and reattach these same listeners, so user taps stay
        // the only trigger.
        initClickListeners()
        alarmConfigurationViewModel.alarmSetupGlucoseScreenLiveEvent.observe(viewLifecycleOwner) { event ->
            if (event == AlarmConfigurationViewModel.AlarmSetupGlucoseEvent.ShowSignalLossAwareDialog) {
                // The acceptance is recorded before the dialog shows. The dialog cannot be
                // cancelled and closes only through its OK button.
                alarmConfigurationViewModel.userAwareSignalLossAccept()
                ViewUtils.showAlertDialog(requireContext()) {
                    setMessage(R.string.alarm_config_signal_loss_auto_on)
                    setCancelable(false)
                    setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                        dialog.dismiss()
                    }
                }
            }
        }
    }

    private fun onDndOverrideChange(isChecked: Boolean) {
        // If no config has loaded yet, the tap is dropped and nothing is saved, although the
        // switch stays flipped.
        val alarmConfig = alarmConfigurationViewModel.alarmConfig.value ?: return
        // The entity copy and update run on the IO dispatcher; only the overrideDND field differs
        // from the current config.
        lifecycleScope.launch(Dispatchers.IO) {
            val newConfig = alarmConfig.toAlarmConfigEntity()
            newConfig.overrideDND = isChecked
            alarmConfigurationViewModel.updateAlarm(newConfig, tridentMainViewModel)
        }
    }

    private fun setDndOverrideSwitch(alarmConfig: AlarmConfig) {
        // Without detaching, setting isChecked would call onDndOverrideChange and save the value
        // it just read back.
        binding.dndOverrideSwitch.setOnCheckedChangeListener(null)
        // A null override is shown as off.
        binding.dndOverrideSwitch.isChecked = alarmConfig.overrideDND ?: false
        binding.dndOverrideSwitch.setOnCheckedChangeListener(dndOverrideSwitchCheckedChangeListener)
        setDndOverrideSwitchText(alarmConfig.overrideDND ?: false)
    }

    private fun setThresholdValue(alarmConfig: AlarmConfig) {
        alarmConfig.threshold?.let {
            // Drops the fraction: a threshold of 72.6 is stored as 72.0.
            curThresholdValue = it.toInt().toDouble()
        }
    }

    private fun setThresholdValueText() = lifecycleScope.launch {
        // The unit setting is read on the IO dispatcher, and the label is then set back on the
        // main thread where this coroutine started.
        val glucoseUnit = withContext(Dispatchers.IO) {
            settingsManager.glucoseUnit
        }
        val thresholdText =
            if (glucoseUnit == GlucoseUnit.MG_PER_DECILITER) {
                "${curThresholdValue.toInt()}"
            } else {
                // Converts the stored mg/dL value to mmol/L, shown with one decimal place.
                val mmolValue = GlucoseUnit.MMOL_PER_LITER.convert(curThresholdValue, GlucoseUnit.MG_PER_DECILITER)
                String.format("%.1f", mmolValue)
            }
        // The result is the number, a space and the unit label, for example "70" followed by the
        // mg/dL label.
        binding.glucoseValueTextView.text = String.format(
            Locale.getDefault(),
            "%s %s",
            thresholdText,
            AppUtils.getGlucoseUnitLabel(context, glucoseUnit)
        )
    }

    private fun setSoundTone(alarmConfig: AlarmConfig) {
        val availableTones = resources.getStringArray(R.array.alarmToneList)
        // Only soundType 0 maps to the first tone name; any other value shows the second.
        if (alarmConfig.soundType == 0) {
            binding.alarmToneTextView.text = availableTones[0]
        } else {
            binding.alarmToneTextView.text = availableTones[1]
        }
    }

    private fun onSetupAlarmAction() {
        // Forwards the same menu name and alarm type arguments to the threshold screen.
        val action =
            AlarmSetupGlucoseFragmentDirections.actionAlarmGlucoseConfigurationFragmentToAlarmSetupThresholdFragment(
                args.menuName, args.alarmType
            )
        navController.navigateToDirections(action)
    }

    private fun onSetupSoundAction() {
        // Navigates at once when the storage permission is already held; otherwise it asks, and
        // onRequestPermissionsResult continues with the same navigation.
        if (PermissionUtils.hasWriteStoragePermission(requireContext())) {
            // An alarm type value that fromValue cannot map ends the action silently.
            val alarmType: AlarmType = AlarmType.fromValue(args.alarmType) ?: return
            navigateToChannelSoundSettingScreen(alarmType)
        } else {
            requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1010
            )
        }
    }

    /**
     * Returns the label-formatting job, which finishes after the unit setting has been read.
     */
    private fun turnUiStatusOn(): Job {
        binding.alarmSwitch.setOnCheckedChangeListener(null)
        binding.alarmSwitch.isChecked = true
        binding.alarmSwitch.setOnCheckedChangeListener(alarmSwitchCheckedChangeListener)
        binding.alarmSwitch.text = getString(R.string.alarm_config_on)
        binding.alarmSwitch.setTextColor(resources.getColor(R.color.theme_primary_text_accent))

        binding.alarmGlucoseActionView.visibility = View.VISIBLE
        return setThresholdValueText()
    }

    private fun turnUiStatusOff() {
        binding.alarmSwitch.setOnCheckedChangeListener(null)
        binding.alarmSwitch.isChecked = false
        binding.alarmSwitch.setOnCheckedChangeListener(alarmSwitchCheckedChangeListener)
        binding.alarmSwitch.text = getString(R.string.alarm_config_off)
        binding.alarmSwitch.setTextColor(resources.getColor(R.color.gray_medium))

        // The threshold view is hidden while the alarm is off, so its label is not refreshed in
        // that state.
        binding.alarmGlucoseActionView.visibility = View.GONE
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The permission state is checked directly, not through grantResults, so navigation
        // happens whenever the permission is held after this request.
        if (requestCode == 1010 && PermissionUtils.hasPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            val alarmType: AlarmType = AlarmType.fromValue(args.alarmType) ?: return
            navigateToChannelSoundSettingScreen(alarmType)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.toolbarLayout.setPageTitleRes(this, args.menuName, R.drawable.ic_arrow_back)
        binding.topText.text = requireContext().getText(args.menuName)
        binding.txtDNDOverRide.text = TextFormatUtils.capitalizeWords(getString(R.string.dnd_override_title))
        // Must be set before observeUi, since the observer and the analytics calls branch on it.
        this.isLowGlucoseScreen = args.alarmType == AlarmType.lowGlucose.code
        if (isLowGlucoseScreen) {
            binding.glucoseValueStateText.text = getString(R.string.alarm_config_below)
            curThresholdValue = 70.0 // Use 70 as a default for low limit
        } else {
            binding.glucoseValueStateText.text = getString(R.string.alarm_config_above)
            curThresholdValue = 250.0 // Use 250 as a default for high limit
        }
        // Runs after the defaults are set, so a config with a null threshold keeps 70 or 250.
        observeUi()
    }

    override fun onNavigationClick() {
        onBackPressed()
    }

}
