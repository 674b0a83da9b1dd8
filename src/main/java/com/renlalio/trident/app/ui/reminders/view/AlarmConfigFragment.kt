/*
 * Edits a single reminder alarm passed in through the fragment arguments: its name, its time of
 * day and the days it repeats on. readArguments fills the lateinit fields, and every later setup
 * step reads them, so initializeUi must call it first. The checkbox and switch callbacks write
 * repeat days straight into incomingAlarmReminder, while the chosen time stays in alarmTime until
 * Done copies everything into that same entity. Done hands the entity to the nav-graph-scoped
 * RemindersViewModel, and the fragment pops itself once the ViewModel emits AlarmConfigDone.
 */
package com.renlalio.trident.app.ui.reminders.view

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.format.DateFormat
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.entities.reminders.ReminderEntity
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.reminders.viewModel.RemindersViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.DurationFormatter
import com.renlalio.trident.app.util.TimeProvider
import com.renlalio.trident.app.util.popBackStackLogged
import com.freestylelibre3.app.de.R
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import app.ui.binding.ReminderConfigAlarmBinding
import net.danlew.android.joda.DateUtils
import org.joda.time.LocalTime
import java.util.Date

/**
 * The fragment registers itself as the listener for the time picker, for every repeat checkbox and
 * switch, and for the toolbar back arrow.
 */
class AlarmConfigFragment : AbbottBaseFragment(), TimePickerDialog.OnTimeSetListener,
    CompoundButton.OnCheckedChangeListener, AppToolbar.NavigationClickListener {
    private lateinit var binding: ReminderConfigAlarmBinding
    private lateinit var reminderAction: String
    /**
     * The callbacks mutate this object in place, and buildReminderFromInputs returns this same
     * instance, so it is changed even before Done is pressed.
     */
    private lateinit var incomingAlarmReminder: ReminderEntity
    private lateinit var alarmTime: LocalTime
    /**
     * A snapshot of the firing time when the screen opened, compared on Done to decide whether an
     * existing alarm may be rescheduled.
     */
    private lateinit var initialFiringDate: Date

    /**
     * Scoped to the reminders_graph navigation graph, so the fragments inside that graph share one
     * ViewModel instance.
     */
    private val reminderViewModel: RemindersViewModel by navGraphViewModels(R.id.reminders_graph)

    /**
     * True only when all seven day boxes are checked; the "all" box is synced from this result.
     */
    private fun allRepeatDaysChecked(): Boolean {
        return (binding.chkAlarmRepeatMon.isChecked && binding.chkAlarmRepeatTues.isChecked &&
                binding.chkAlarmRepeatWed.isChecked && binding.chkAlarmRepeatThur.isChecked &&
                binding.chkAlarmRepeatFri.isChecked && binding.chkAlarmRepeatSat.isChecked &&
                binding.chkAlarmRepeatSun.isChecked)
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {

        when (buttonView.id) {
            R.id.alarmRepeatSwitch -> {
                incomingAlarmReminder.repeatingDayEnabled = isChecked
                setRepeatTableVisible(isChecked)
            }

            // Each assignment that changes a box fires this listener again for that day, so each
            // day's index is written to the entity below. While the cascade runs, the sync step at
            // the end briefly unchecks "all", and the last day's call checks it again.
            R.id.chkAlarmRepeatAll -> {
                binding.chkAlarmRepeatMon.isChecked = isChecked
                binding.chkAlarmRepeatTues.isChecked = isChecked
                binding.chkAlarmRepeatWed.isChecked = isChecked
                binding.chkAlarmRepeatThur.isChecked = isChecked
                binding.chkAlarmRepeatFri.isChecked = isChecked
                binding.chkAlarmRepeatSat.isChecked = isChecked
                binding.chkAlarmRepeatSun.isChecked = isChecked
            }

            // day indexes start with Sunday = 0
            R.id.chkAlarmRepeatMon -> incomingAlarmReminder.setRepeatDayForIndex(
                1,
                isChecked
            )

            R.id.chkAlarmRepeatTues -> incomingAlarmReminder.setRepeatDayForIndex(
                2,
                isChecked
            )

            R.id.chkAlarmRepeatWed -> incomingAlarmReminder.setRepeatDayForIndex(
                3,
                isChecked
            )

            R.id.chkAlarmRepeatThur -> incomingAlarmReminder.setRepeatDayForIndex(
                4,
                isChecked
            )

            R.id.chkAlarmRepeatFri -> incomingAlarmReminder.setRepeatDayForIndex(
                5,
                isChecked
            )

            R.id.chkAlarmRepeatSat -> incomingAlarmReminder.setRepeatDayForIndex(
                6,
                isChecked
            )

            R.id.chkAlarmRepeatSun -> incomingAlarmReminder.setRepeatDayForIndex(
                0,
                isChecked
            )
        }

        // Done stays disabled only when repeat is on and no day is chosen; with repeat off it is
        // always enabled.
        binding.btnAlarmDone.isEnabled =
            incomingAlarmReminder.hasRepeatingDay() || !incomingAlarmReminder.repeatingDayEnabled

        // The listener is detached so that setting "all" does not re-enter its branch and
        // overwrite every day box.
        if (allRepeatDaysChecked()) {
            //don't call listener to avoid uncheck in callback code of all checks
            binding.chkAlarmRepeatAll.setOnCheckedChangeListener(null)
            binding.chkAlarmRepeatAll.isChecked = true
            binding.chkAlarmRepeatAll.setOnCheckedChangeListener(this)
        } else {
            //don't call listener to avoid re-check of all checks callback code
            binding.chkAlarmRepeatAll.setOnCheckedChangeListener(null)
            binding.chkAlarmRepeatAll.isChecked = false
            binding.chkAlarmRepeatAll.setOnCheckedChangeListener(this)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Every other method uses binding, so it must be assigned here before onViewCreated runs.
        binding = ReminderConfigAlarmBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onNavigationClick() {
        onBackPressed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initializeUi()
        // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed, not
        // when the fragment is.
        reminderViewModel.alarmConfigLiveData.observe(
            viewLifecycleOwner,
            alarmConfigUiObserver
        )
    }

    /**
     * Only AlarmConfigDone leads to navigation; every other state is ignored.
     */
    private val alarmConfigUiObserver = Observer<RemindersViewModel.AlarmConfigUiState> { uiState ->
        when (uiState) {
            is RemindersViewModel.AlarmConfigUiState.AlarmConfigDone -> {
                navController.popBackStackLogged()
            }

            else -> {/* nothing to do here */
            }
        }
    }

    private fun initializeUi() {
        binding.toolbar.toolbarLayout.setPageTitleRes(
            this@AlarmConfigFragment,
            R.string.setReminder,
            R.drawable.ic_arrow_back
        )

        // Must run before setupRepeatListeners and any time-picker click, because those read
        // incomingAlarmReminder and alarmTime.
        readArguments()
        setupTimePickerClick()
        setupRepeatListeners()
        setupButtons()
    }

    private fun readArguments() {
        // The cast to a non-null type throws if either argument is missing.
        reminderAction = arguments?.getString("FIELD_ALARM_REMINDER_ACTION") as String

        incomingAlarmReminder =
            arguments?.getSerializable("FIELD_ALARM_ENTITY") as ReminderEntity

        initialFiringDate = incomingAlarmReminder.zonedFiringTime
        // Only the time of day is kept; the date part of the firing date is dropped and rebuilt on
        // Done.
        alarmTime = LocalTime.fromDateFields(initialFiringDate)

        binding.editAlarmName.run {
            setText(incomingAlarmReminder.description)
            // Selecting the whole name lets typing replace it at once.
            selectAll()
        }

        showAlarmTime(alarmTime)
    }

    private fun showAlarmTime(time: LocalTime) {
        val timeString =
            DateUtils.formatDateTime(context, time, 1)!!

        // The span indexes come from the original timeString and are applied to its lowercased
        // copy. For "9:30 AM", splitting on non-word characters gives "9", "30" and "AM", which
        // are underlined at 0–1, 2–4 and 5–7. dropLastWhile removes the empty pieces that a
        // trailing separator would leave.
        val spannable = SpannableStringBuilder(timeString.lowercase())
        // underline every word of the time text
        val groups = timeString.split("\\W".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (group in groups) {
            val startIndex = timeString.indexOf(group)
            val endIndex = startIndex + group.length
            spannable.setSpan(UnderlineSpan(), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }

        binding.txtAlarmTime.setText(spannable, TextView.BufferType.SPANNABLE)
    }

    private fun buildReminderFromInputs(
        time: LocalTime
    ): ReminderEntity {

        // The entity's fields are overwritten in place and the same instance is returned.
        with(incomingAlarmReminder) {
            description = binding.editAlarmName.text.toString()
            createdTime =
                Date(DurationFormatter.currentDateTime(AppCore.timeOsFunctions).millis)
            repeatingDayEnabled = binding.alarmRepeatSwitch.isChecked
            enabled = true
            // A time strictly after the current local time fires today; otherwise 86400000 ms (24
            // hours) is added. For example, at 14:00 a choice of 09:30 fires tomorrow at 09:30,
            // and choosing exactly 14:00 also goes to tomorrow.
            alarmFiringTime = time.run {
                if (isAfter(
                        DurationFormatter.currentDateTime(AppCore.timeOsFunctions)
                            .toLocalTime()
                    )
                ) {   //case time is today
                    Date(toDateTimeToday().millis)
                } else {  //  case time is tomorrow
                    Date(toDateTimeToday().millis + 86400000)
                }
            }
            timeZone = TimeProvider.currentTimeZone().id
        }
        return incomingAlarmReminder
    }

    private fun setupButtons() {
        binding.btnAlarmDone.setOnClickListener {
            hideKeyboard()
            val reminderFromInputs = buildReminderFromInputs(alarmTime)
            // A null id marks a new alarm. For an existing one, allowScheduling is true only when
            // zonedFiringTime after the rebuild differs from the snapshot taken in readArguments.
            if (reminderFromInputs.id == null) {
                reminderViewModel.addNewAlarm(reminderFromInputs)
                logDebug { "Reminder is added successfully" }
            } else {
                val allowScheduling =
                    initialFiringDate != incomingAlarmReminder.zonedFiringTime
                reminderViewModel.updateExistingAlarm(reminderFromInputs, allowScheduling)
            }
        }

        binding.btnCancelAlarm.setOnClickListener {
            hideKeyboard()
            // No navigation happens here; leaving the screen depends on what the ViewModel emits
            // next.
            reminderViewModel.cancelAlarmCreation()
            logDebug { "New Reminder is not added" }
        }
    }

    private fun setupTimePickerClick() {
        binding.txtAlarmTime.setOnClickListener {

            // The picker opens at the current alarmTime and uses the device's 24-hour setting. Its
            // result arrives in onTimeSet because this fragment is passed as the listener.
            with(
                TimePickerDialog.newInstance(
                    this,
                    alarmTime.hourOfDay,
                    alarmTime.minuteOfHour,
                    DateFormat.is24HourFormat(requireContext())
                )
            ) {
                // The dialog is dismissed when the activity pauses instead of staying on screen
                // across the pause.
                dismissOnPause(true)
                show(this@AlarmConfigFragment.requireActivity().supportFragmentManager, "time_picker")
                setCancelText(R.string.cancel_UPPERCASE)
            }
        }
    }

    private fun setupRepeatListeners() {
        // The switch and boxes are set before any listener is attached, so this initial state does
        // not trigger onCheckedChanged.
        var repeatEnabled = incomingAlarmReminder.repeatingDayEnabled
        binding.alarmRepeatSwitch.isChecked = repeatEnabled
        setRepeatTableVisible(repeatEnabled)

        binding.alarmRepeatSwitch.setOnCheckedChangeListener(this)
        binding.chkAlarmRepeatAll.setOnCheckedChangeListener(this)
        binding.chkAlarmRepeatMon.setOnCheckedChangeListener(this)
        binding.chkAlarmRepeatTues.setOnCheckedChangeListener(this)
        binding.chkAlarmRepeatWed.setOnCheckedChangeListener(this)
        binding.chkAlarmRepeatThur.setOnCheckedChangeListener(this)
        binding.chkAlarmRepeatFri.setOnCheckedChangeListener(this)
        binding.chkAlarmRepeatSat.setOnCheckedChangeListener(this)
        binding.chkAlarmRepeatSun.setOnCheckedChangeListener(this)
    }

    private fun setRepeatTableVisible(visible: Boolean) {
        // INVISIBLE keeps the table's layout space. Hiding it leaves the boxes and the entity's
        // days unchanged.
        binding.alarmRepeatTable.visibility = if (visible) View.VISIBLE else View.INVISIBLE

        if (visible) {
            // When the switch turns repeat on after setup, every box changed here fires
            // onCheckedChanged, which writes the same day values back to the entity.
            if (incomingAlarmReminder.allDaysRepeating()) {
                binding.chkAlarmRepeatAll.isChecked = true

                binding.chkAlarmRepeatMon.isChecked = true
                binding.chkAlarmRepeatTues.isChecked = true
                binding.chkAlarmRepeatWed.isChecked = true
                binding.chkAlarmRepeatThur.isChecked = true
                binding.chkAlarmRepeatFri.isChecked = true
                binding.chkAlarmRepeatSat.isChecked = true
                binding.chkAlarmRepeatSun.isChecked = true
            } else {
                binding.chkAlarmRepeatMon.isChecked =
                    incomingAlarmReminder.repeatMonday
                binding.chkAlarmRepeatTues.isChecked =
                    incomingAlarmReminder.repeatTuesday
                binding.chkAlarmRepeatWed.isChecked =
                    incomingAlarmReminder.repeatWednesday
                binding.chkAlarmRepeatThur.isChecked =
                    incomingAlarmReminder.repeatThursday
                binding.chkAlarmRepeatFri.isChecked =
                    incomingAlarmReminder.repeatFriday
                binding.chkAlarmRepeatSat.isChecked =
                    incomingAlarmReminder.repeatSaturday
                binding.chkAlarmRepeatSun.isChecked =
                    incomingAlarmReminder.repeatSunday
            }
        }
    }

    /**
     * Seconds from the picker are discarded. Only alarmTime and the label change; the entity picks
     * up the new time when Done is pressed.
     */
    override fun onTimeSet(view: TimePickerDialog, hourOfDay: Int, minute: Int, second: Int) {
        alarmTime = LocalTime(hourOfDay, minute, 0)
        showAlarmTime(alarmTime)
    }

}
