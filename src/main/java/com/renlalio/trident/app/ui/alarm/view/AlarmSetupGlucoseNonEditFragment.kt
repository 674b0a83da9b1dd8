/*
 * Displays one glucose alarm's settings read-only: its on/off state, its threshold and its tone,
 * and records analytics for the state it finds. onCreateView inflates the binding, and
 * onViewCreated then sets the title, the above/below label and a default threshold for the alarm
 * type before it starts observing. Each config the view model emits updates the shared
 * curThresholdValue first, then the tone, then the on or off view, which formats the threshold
 * with the user's glucose unit. A signal-loss event marks the user as aware and shows a dialog
 * that must be confirmed.
 */
package com.renlalio.trident.app.ui.alarm.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import app.glucose3.AlarmType
import app.ui.binding.AlarmSetupNoEditBinding
import app.units.GlucoseUnit
import com.renlalio.trident.app.core.appConfig.AlarmConfig
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.ui.alarm.viewModel.AlarmConfigurationViewModel
import com.renlalio.trident.app.ui.settings.data.UnitSettings
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.AppUtils
import com.renlalio.trident.app.util.PermissionUtils
import com.renlalio.trident.app.util.TextFormatUtils
import com.renlalio.trident.app.util.showAlertDialog
import com.freestylelibre3.app.de.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * Shows the glucose alarm configuration without editing it:
 * whether the alarm is on or off, its threshold value and its tone.
 * It makes use of [AlarmConfigurationViewModel] view model.
 */
class AlarmSetupGlucoseNonEditFragment : AlarmsBaseFragment(), AppToolbar.NavigationClickListener {

    /**
     * Copied from args in onViewCreated; turnUiStatusOn and turnUiStatusOff use it to pick which
     * analytics to send.
     */
    private var alarmType: Int = 0
    /**
     * Set in onCreateView, which Android calls before onViewCreated, so every later use finds it
     * initialised.
     */
    private lateinit var binding: AlarmSetupNoEditBinding
    /**
     * Threshold in mg/dL, written by onViewCreated and setThresholdValue and read by
     * setThresholdValueText.
     */
    private var curThresholdValue: Double = 0.0
    val settingsManager = UnitSettings


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.toolbarLayout.setPageTitleRes(
            listener = this,
            pageTitleRes = args.menuName,
            navigationIconImageResId = R.drawable.ic_arrow_back
        )

        binding.alarmName.text = requireContext().getText(args.menuName)
        binding.txtDNDOverRide.text = TextFormatUtils.capitalizeWords(getString(R.string.dnd_override_title))
        alarmType = args.alarmType
        // Only these three types get a label and a default threshold; any other type keeps 0.0 and
        // the layout's own label text.
        if (alarmType == AlarmType.fixedLowGlucose.value) {
            binding.glucoseValueStateText.text = getString(R.string.alarm_config_below)
            // Fallback value, shown only if the emitted config has a null threshold, because
            // setThresholdValue replaces it otherwise.
            curThresholdValue = 180.0
        } else if (alarmType == AlarmType.lowGlucose.value) {
            binding.glucoseValueStateText.text = getString(R.string.alarm_config_below)
            curThresholdValue = 180.0
        } else if (alarmType == AlarmType.highGlucose.value) {
            binding.glucoseValueStateText.text = getString(R.string.alarm_config_above)
            curThresholdValue = 250.0
        }

        observeUi()

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = AlarmSetupNoEditBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * To display the current glucose alarm configurations
     */
    private fun observeUi() {

        // Loads the config for this alarm type before the observers below are registered.
        alarmConfigurationViewModel.initCurrentAlarmConfig(args.alarmType)

        // alarmConfig!! throws if the LiveData emits null. setThresholdValue must run before
        // turnUiStatusOn, because turnUiStatusOn formats curThresholdValue. A null enabled flag
        // shows the alarm as off.
        alarmConfigurationViewModel.alarmConfig.observe(viewLifecycleOwner) { alarmConfig ->
            setThresholdValue(alarmConfig!!)
            setSoundTone(alarmConfig)
            if (alarmConfig.enabled == true) turnUiStatusOn() else turnUiStatusOff()
        }

        alarmConfigurationViewModel.alarmSetupGlucoseScreenLiveEvent.observe(viewLifecycleOwner) { alarmSetupGlucoseEvent ->
            when (alarmSetupGlucoseEvent) {
                AlarmConfigurationViewModel.AlarmSetupGlucoseEvent.ShowSignalLossAwareDialog -> {
                    // The acceptance is recorded before the dialog appears; the dialog cannot be
                    // cancelled, so only its OK button closes it.
                    alarmConfigurationViewModel.userAwareSignalLossAccept()

                    requireContext().showAlertDialog {
                        setMessage(R.string.alarm_config_signal_loss_auto_on)
                        setCancelable(false)
                        setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                            dialog.dismiss()
                        }
                    }

                }

                else -> {}
            }
        }
    }

    /**
     * Set the selected notification tone
     * sound type 0 shows the first entry of the tone list, any other value the second
     */
    private fun setSoundTone(alarmConfig: AlarmConfig) {
        // The tone array needs at least two entries, since soundType 0 reads index 0 and any other
        // value reads index 1.
        val alarmToneList = resources.getStringArray(R.array.alarmToneList)
        if (alarmConfig.soundType == 0) {
            binding.alarmToneTextView.text = alarmToneList[0]

        } else {
            binding.alarmToneTextView.text = alarmToneList[1]
        }
    }

    private fun setThresholdValue(alarmConfig: AlarmConfig) {
        // The threshold is cut to a whole number before it is stored, so 70.9 becomes 70.0; a null
        // threshold leaves the current value unchanged.
        alarmConfig.threshold?.toInt()?.let { threshold ->
            curThresholdValue = threshold.toDouble()

        }
    }


    /**
     * To display the [curThresholdValue]
     */
    private fun setThresholdValueText() {
        // The unit is read on the IO dispatcher; the coroutine then resumes on the lifecycle
        // scope's dispatcher to set the text.
        lifecycleScope.launch {
            val glucoseUnit = withContext(Dispatchers.IO) {
                settingsManager.glucoseUnit
            }
            // For mg/dL the value is shown as an integer, so 180.0 is shown as 180. Otherwise the
            // converted value is formatted with one decimal, using the default locale's decimal
            // separator.
            val glucoseValue = if (glucoseUnit == GlucoseUnit.MG_PER_DECILITER) {
                curThresholdValue.toInt().toString()
            } else {
                // the threshold is stored in mg/dL
                String.format(
                    "%.1f",
                    GlucoseUnit.MMOL_PER_LITER.convert(curThresholdValue, GlucoseUnit.MG_PER_DECILITER)
                )
            }

            // Joins the number and the unit label with a single space.
            binding.glucoseValueTextView.text = String.format(
                Locale.getDefault(),
                "%s %s",
                glucoseValue,
                AppUtils.getGlucoseUnitLabel(context, glucoseUnit)
            )
        }
    }

    override fun onNavigationClick() {
        onBackPressed()
    }

    private fun turnUiStatusOff() {
        // The same bundle is reused: the first event is sent while it is still empty, and the
        // toggle event then carries toggled_to set to OFF.
        val bundle = Bundle()
        binding.alarmGlucoseActionView.isGone = true
        when (alarmType) {
            // The fixed low alarm sends no analytics.
            AlarmType.fixedLowGlucose.value -> {

            }

            AlarmType.lowGlucose.value -> {
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.AlarmsConfigurations.LowGlucoseAlarm.key, bundle)

                bundle.putString("toggled_to", "OFF")
                ServiceDirectory.INSTANCE.analyticsManager.event(
                    AnalyticsKeys.AlarmsConfigurations.ToggleLowGlucoseAlarm.key,
                    bundle
                )
            }

            AlarmType.highGlucose.value -> {
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.AlarmsConfigurations.HighGlucoseAlarm.key, bundle)

                bundle.putString("toggled_to", "OFF")
                ServiceDirectory.INSTANCE.analyticsManager.event(
                    AnalyticsKeys.AlarmsConfigurations.ToggleHighGlucoseAlarm.key,
                    bundle
                )
            }

            else -> {}
        }
    }

    private fun turnUiStatusOn() {
        val bundle = Bundle()
        binding.alarmGlucoseActionView.isVisible = true
        // The threshold text is refreshed only when the alarm is on; when it is off the value view
        // is hidden.
        setThresholdValueText()

        when (alarmType) {
            AlarmType.fixedLowGlucose.value -> {

            }

            AlarmType.lowGlucose.value -> {
                // Runs on every config emission, so the switch property and the toggle event are
                // sent again each time an enabled config arrives.
                ServiceDirectory.INSTANCE.analyticsManager.property(AnalyticsKeys.AlarmsConfigurations.LowGlucoseAlarmSwitch.key, "TRUE")

                bundle.putString("toggled_to", "ON")
                ServiceDirectory.INSTANCE.analyticsManager.event(
                    AnalyticsKeys.AlarmsConfigurations.ToggleLowGlucoseAlarm.key,
                    bundle
                )
            }

            AlarmType.highGlucose.value -> {
                ServiceDirectory.INSTANCE.analyticsManager.property(AnalyticsKeys.AlarmsConfigurations.HighGlucoseAlarmSwitch.key, "TRUE")
                bundle.putString("toggled_to", "ON")
                ServiceDirectory.INSTANCE.analyticsManager.event(
                    AnalyticsKeys.AlarmsConfigurations.ToggleHighGlucoseAlarm.key,
                    bundle
                )
            }

            else -> {}
        }
    }

    override fun onActionClick() {
        super.onActionClick()
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The permission is checked again through PermissionUtils and not read from grantResults;
        // navigation happens only if the alarm type maps to an AlarmType.
        if (requestCode == 1010) {
            if (PermissionUtils.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                // Permission has been granted, open the channel sound settings
                AlarmType.fromValue(args.alarmType)?.let { navigateToChannelSoundSettingScreen(it) }
            }
        }
    }

}
