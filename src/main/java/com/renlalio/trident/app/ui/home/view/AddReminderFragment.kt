/*
 * Lets the user choose a reminder interval for a glucose warning and then starts a timer for it.
 * onCreate reads the warning type from the fragment arguments, and setupViews uses that type to
 * fill a number picker with minute or hour steps. onContinueClicked turns the chosen step into
 * milliseconds, disables glucose timers, starts a new timer with a scan-sensor message, logs an
 * analytics event and returns home. Cancel only logs and returns home. reminderIntervalRangeNumber
 * is filled in setupViews and read on Continue, so the view setup must run before either button
 * can be used.
 */
package com.renlalio.trident.app.ui.home.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import app.ui.binding.AlarmAddReminderBinding
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.ui.home.viewmodel.HomeFragmentViewModel
import com.renlalio.trident.app.ui.home.viewmodel.WarningType
import com.renlalio.trident.app.ui.reminders.viewModel.RemindersViewModel
import com.renlalio.trident.app.util.AppNavigation
import com.freestylelibre3.app.de.R
import reminders.alarm.GlucoseAlertType

class AddReminderFragment : AbbottBaseFragment() {

    private lateinit var homeFragmentViewModel: HomeFragmentViewModel
    private lateinit var reminderViewModel: RemindersViewModel
    private lateinit var binding: AlarmAddReminderBinding
    /**
     * Millisecond multipliers: onContinueClicked uses minutes for the two low-glucose types and
     * hours for every other type.
     */
    private val ONE_MINUTE_TIME = 60 * 1000L
    private val ONE_HOUR_TIME = 60 * 60 * 1000L
    /**
     * Holds the step amount for each picker position: index i is picker value i + 1.
     */
    private lateinit var reminderIntervalRangeNumber: Array<Int>
    /**
     * Decides the unit of the picker steps, how many steps there are, and the alert type of the
     * timer.
     */
    private lateinit var warningIconType: WarningType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        homeFragmentViewModel = ViewModelProvider(this)[HomeFragmentViewModel::class.java]
        reminderViewModel = ViewModelProvider(this)[RemindersViewModel::class.java]
        // Falls back to WARNING_LOW_GLUCOSE when there are no arguments, when the key is absent,
        // or when fromRawValue returns null for the stored number.
        warningIconType = WarningType.fromRawValue(
            arguments?.getInt(
                "WARNING_ICON_TYPE",
                WarningType.WARNING_LOW_GLUCOSE.getRawValue()
            ) ?: WarningType.WARNING_LOW_GLUCOSE.getRawValue()
        )
            ?: WarningType.WARNING_LOW_GLUCOSE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = AlarmAddReminderBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    private fun setupViews() {
        binding.toolbar.toolbarLayout.apply {
            setPageTitle(getString(R.string.addReminder))
        }
        // Low glucose reminders count in minutes, all others in hours
        var maxTimerRange = 4
        // Example: a low-glucose type gives 2 steps of 15 (15 and 30 minutes), while any other
        // type gives 4 steps of 1 (1 to 4 hours).
        var timerIncrementsValue = 1
        when(warningIconType){
            WarningType.WARNING_LOW_GLUCOSE -> {
                maxTimerRange = 2
                timerIncrementsValue = 15
            }
            WarningType.WARNING_PROJECTED_LOW_GLUCOSE -> {
                maxTimerRange = 2
                timerIncrementsValue = 15
            }
            else -> {}
        }
        binding.reminderIntervalPicker.apply {
            minValue = 1
            maxValue = maxTimerRange
        }
        numberPickerTextSize(binding.reminderIntervalPicker)
        // Each slot is overwritten in the loop below, so the initial 1 is never read.
        reminderIntervalRangeNumber = Array(maxTimerRange) { 1 }
        val pickerArray = Array(maxTimerRange) { "" }
        for (i in 0 until maxTimerRange) {
            // Equals increment × (i + 1): for i = 1 with an increment of 15 this gives 30.
            val currentIncrement = timerIncrementsValue + (timerIncrementsValue * i)
            reminderIntervalRangeNumber[i] = currentIncrement
            var displayedString: String = when (warningIconType) {
                WarningType.WARNING_LOW_GLUCOSE -> {
                    resources.getQuantityString(
                        R.plurals.abbrevDurationMins, currentIncrement,
                        currentIncrement
                    )
                }
                WarningType.WARNING_PROJECTED_LOW_GLUCOSE -> {
                    resources.getQuantityString(
                        R.plurals.abbrevDurationMins, currentIncrement,
                        currentIncrement
                    )
                }
                else -> {
                    resources.getQuantityString(
                        R.plurals.abbrevDurationHrs, currentIncrement,
                        currentIncrement
                    )
                }
            }
            pickerArray[i] = displayedString
        }
        binding.apply {
            // The labels array has exactly maxTimerRange entries, which matches the picker range
            // maxValue − minValue + 1 set above.
            reminderIntervalPicker.displayedValues = pickerArray
            reminderIntervalPicker.value = 1
        }
        initListeners()
    }

    private fun initListeners() {
        binding.apply {
            buttonCancel.setOnClickListener {
                onCancelClicked(it)
            }
            buttonContinue.setOnClickListener {
                onContinueClicked(it)
            }
        }
    }

    private fun onCancelClicked(view: View) {
        ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.ReminderTimer.TimerCreateCancel.key)
        AppNavigation.navigateToHomeWithOptions(navController)
    }

    private fun onContinueClicked(it: View) {
        // Picker values start at 1, so subtracting 1 gives the array index. For example, value 2
        // on a low-glucose screen selects 30.
        var timeInterval = reminderIntervalRangeNumber[binding.reminderIntervalPicker.value - 1]
        var mult = ONE_HOUR_TIME
        when (warningIconType) {
            WarningType.WARNING_LOW_GLUCOSE -> {
                mult = ONE_MINUTE_TIME
            }
            WarningType.WARNING_PROJECTED_LOW_GLUCOSE -> {
                mult = ONE_MINUTE_TIME
            }
            else -> {}
        }
        // The result is in milliseconds: 30 min gives 1,800,000 and 4 h gives 14,400,000, and both
        // fit in an Int.
        timeInterval = (timeInterval * mult).toInt()
        // Runs before the new timer entity is created and started.
        reminderViewModel.disableGlucoseTimers()
        val scanSensorMessage = getString(R.string.scanSensor)
        // Only WARNING_HIGH_GLUCOSE maps to a high alert. Every other type, including the
        // hour-based ones, is sent as LOW_GLUCOSE.
        val alertType =
            if (warningIconType == WarningType.WARNING_HIGH_GLUCOSE) GlucoseAlertType.HIGH_GLUCOSE else GlucoseAlertType.LOW_GLUCOSE
        reminderViewModel.startNewTimer(
            reminderViewModel.createTimerEntity(
                timeInterval,
                scanSensorMessage,
                alertType.value
            )
        )
        ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.ReminderTimer.TimerCreateDone.key)
        AppNavigation.navigateToHomeWithOptions(navController)
    }
}
