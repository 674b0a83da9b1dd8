/*
 * Shows a screen for configuring a timer reminder, either adding a new one or editing an existing
 * one. It reads the requested action and an optional reminder from the fragment arguments, then
 * sets up the label field and the duration spinner from that reminder's type and values. Pressing
 * start turns the spinner position back into milliseconds and asks the shared view model to create
 * or update the timer. It also logs an analytics event. The screen pops itself only when the
 * observed view-model state becomes TimerConfigDone.
 */
package com.renlalio.trident.app.ui.reminders.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import reminders.alarm.GlucoseAlertType
import com.renlalio.trident.app.entities.reminders.ReminderEntity
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.ui.reminders.viewModel.RemindersViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.DurationFormatter
import com.renlalio.trident.app.util.popBackStackLogged
import com.freestylelibre3.app.de.R
import app.ui.binding.ReminderConfigTimerBinding
import org.joda.time.Duration

class TimerConfigFragment : AbbottBaseFragment(),
    AppToolbar.NavigationClickListener {
    // ----- Private Properties -----

    private val MILLISECONDS_IN_AN_HOUR = (1000 * 60 * 60)
    /**
     * Index into the duration list used when nothing better is known; in defaultOptions index 7 is
     * 8 hours.
     */
    private val DEFAULT_TIMER_INTERVAL_SELECTION = 7
    /**
     * Lazy so the navigation controller is only looked up after the fragment is attached.
     * getBackStackEntry throws if reminders_graph is not on the back stack.
     */
    private val backStackEntryDelegate = lazy {
        findNavController().getBackStackEntry(R.id.reminders_graph)
    }

    /**
     * The view model lives in the reminders_graph back stack entry, so every destination in that
     * graph shares one instance for as long as the graph stays on the stack.
     */
    private val reminderViewModelDelegate = createViewModelLazy(
        viewModelClass = RemindersViewModel::class,
        storeProducer = { backStackEntryDelegate.value.viewModelStore },
        extrasProducer = { backStackEntryDelegate.value.defaultViewModelCreationExtras },
        factoryProducer = { backStackEntryDelegate.value.defaultViewModelProviderFactory }
    )

    // holds values for spinner selection
    private val defaultOptions = arrayOf(
        Duration.standardHours(1),
        Duration.standardHours(2),
        Duration.standardHours(3),
        Duration.standardHours(4),
        Duration.standardHours(5),
        Duration.standardHours(6),
        Duration.standardHours(7),
        Duration.standardHours(8),
        Duration.standardHours(9),
        Duration.standardHours(10),
        Duration.standardHours(11),
        Duration.standardHours(12)
    )

    private val lowGlucoseOptions = arrayOf(
        Duration.standardMinutes(15),
        Duration.standardMinutes(30)
    )

    private val highGlucoseOptions = arrayOf(
        Duration.standardHours(1),
        Duration.standardHours(2),
        Duration.standardHours(3),
        Duration.standardHours(4)
    )

    // retrieves options that map to value selections for respective timer types
    private fun getDurationOptions(): Array<Duration> =
        when (timerEntity?.timerType) {
            // The same list must be chosen when filling the spinner and when reading it back in
            // getDurationMillis, so that positions map to the same durations. A null reminder, as
            // when adding, gets defaultOptions.
            GlucoseAlertType.LOW_GLUCOSE -> lowGlucoseOptions
            GlucoseAlertType.HIGH_GLUCOSE -> highGlucoseOptions
            else -> defaultOptions
        }


    // ----- Private Properties -----


    private lateinit var binding: ReminderConfigTimerBinding

    /**
     * Set from arguments in initializeUi; reading it before then throws.
     */
    private lateinit var timerAction: String

    /**
     * Null when adding, or when the argument is missing or not a ReminderEntity.
     */
    private var timerEntity: ReminderEntity? = null

    // ----- Private Convenience Methods -----

    private fun getReminderViewModel(): RemindersViewModel = reminderViewModelDelegate.value

    private fun bindClickListeners() {
        binding.btnCancelTimer.setOnClickListener { onCancelTimerClick(it) }
        binding.btnStartTimer.setOnClickListener { onStartTimerClick(it) }
    }

    /**
     * Handles starting or updating timers based on the action specified.
     * Uses selected duration and label to create or modify the timer accordingly.
     */
    private fun onStartTimerClick(view: View) {
        // Any action string other than the two compared here makes the button do nothing.
        if (timerAction == "TIMER_ACTION_ADD") {
            val timerDurationMillis =
                getDurationMillis(binding.spinnerTimerDuration.selectedItemPosition)
            // The entered label text goes to the view model as is, together with the selected
            // duration.
            val sTimer = getReminderViewModel().createTimerEntity(
                timerDurationMillis,
                binding.editTimerLabel.text.toString()
            )
            getReminderViewModel().startNewTimer(sTimer)
            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.ReminderTimer.TimerCreateDone.key)
        } else if (timerAction == "TIMER_ACTION_MODIFY" && timerEntity != null) {
            // Modify also requires a reminder, which updateTimerEntity receives together with the
            // new duration and label.
            val timerDurationMillis =
                getDurationMillis(binding.spinnerTimerDuration.selectedItemPosition)
            val updatedTimer = getReminderViewModel().updateTimerEntity(
                timerEntity!!, timerDurationMillis, binding.editTimerLabel.text.toString()
            )
            getReminderViewModel().updateExistingTimer(updatedTimer)
            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.ReminderTimer.TimerCreateEditDone.key)
        }
    }

    /**
     * Populates the duration spinner with options from the corresponding intervals array.
     */
    private fun populateDurationSpinner() {
        // Labels are built in list order, so spinner position i shows getDurationOptions()[i].
        val labels = getDurationOptions().map { duration ->
            DurationFormatter.formatDurationAbbrev(requireContext(), duration)
        }

        binding.spinnerTimerDuration.adapter =
            ArrayAdapter(requireContext(), R.layout.spinneritem_large, labels)

        // An exact interval match gives its index; for example, 7,200,000 ms in defaultOptions
        // gives 1. Otherwise under one hour gives 7, and longer intervals give whole hours minus
        // one. For example, 5,400,000 ms / 3,600,000 = 1, which gives index 0. With no reminder,
        // the default index is used.
        val spinnerPosition =
            timerEntity?.let { getSpinnerIndexForInterval(it.intervalMillis) }
                ?: DEFAULT_TIMER_INTERVAL_SELECTION

        // The selection is applied only when the position is not past the adapter count; otherwise
        // the spinner keeps its initial item.
        if (spinnerPosition <= binding.spinnerTimerDuration.adapter.count) {
            binding.spinnerTimerDuration.setSelection(
                spinnerPosition
            )
        }
    }

    /**
     * Configures the label input based on the timer's description and type.
     * Uses a fixed, non-editable label when no description is set or for automatic timers,
     * and hides the label for glucose alert timers.
     */
    private fun configureLabelForTimerType() {
        // A missing or blank description replaces the label with the fixed check-glucose text and
        // locks it.
        if (timerEntity?.description.isNullOrBlank()) {
            binding.txtConfigTimerHeader.visibility = View.GONE
            binding.editTimerLabel.setText(R.string.checkGlucose)
            binding.editTimerLabel.isEnabled = false
        } else
            binding.editTimerLabel.setText(timerEntity?.description)

        // Runs after the description check, so a timer's type takes precedence. AUTOMATIC always
        // gets the locked fixed label, and glucose alert types hide the field entirely.
        when (timerEntity?.timerType) {
            GlucoseAlertType.AUTOMATIC -> {
                binding.txtConfigTimerHeader.visibility = View.GONE
                binding.editTimerLabel.setText(R.string.checkGlucose)
                binding.editTimerLabel.isEnabled = false
            }

            GlucoseAlertType.LOW_GLUCOSE, GlucoseAlertType.HIGH_GLUCOSE -> {
                binding.editTimerLabel.visibility = View.GONE
            }

            else -> {}
        }
    }

    private fun initializeUi() {
        binding.toolbar.toolbarLayout.setPageTitleRes(
            this, R.string.setReminder, R.drawable.ic_arrow_back
        )
        // A hard cast, so a missing action argument throws here.
        timerAction = arguments?.getString("FIELD_TIMER_ACTION") as String
        timerEntity = arguments?.getSerializable("FIELD_TIMER_ENTITY") as? ReminderEntity
        // Arguments must be read first, because the label and the spinner both depend on
        // timerEntity.
        configureLabelForTimerType()
        bindClickListeners()
        populateDurationSpinner()
    }

    // Returns the appropriate initial seletion for the supplied interval.
    private fun getSpinnerIndexForInterval(interval: Int): Int =
        getDurationOptions().indexOfFirst { it.millis == interval.toLong() }.takeIf { it >= 0 }
            ?: if (interval < MILLISECONDS_IN_AN_HOUR) DEFAULT_TIMER_INTERVAL_SELECTION
        else interval / MILLISECONDS_IN_AN_HOUR - 1

    /**
     * Only TimerConfigDone closes the screen; other states are ignored.
     */
    private fun handleReminderUiState(uiState: RemindersViewModel.TimerConfigUiState) {
        when (uiState) {
            is RemindersViewModel.TimerConfigUiState.TimerConfigDone -> {
                navController.popBackStackLogged()
            }

            else -> {}
        }
    }

    /**
     * Position comes from the spinner and indexes the type-specific list. The largest option, 12
     * hours or 43,200,000 ms, fits in an Int.
     */
    private fun getDurationMillis(position: Int): Int {
        val duration = getDurationOptions()[position]
        return duration.millis.toInt()
    }

    override fun onNavigationClick() {
        onBackPressed()
    }

    /**
     * Delegates to the base class unchanged.
     */
    override fun onActionClick() {
        super.onActionClick()
    }

    /**
     * Kept as a field so the same observer instance is registered on each view creation.
     */
    private val remindersUiObserver = Observer<RemindersViewModel.TimerConfigUiState> {
        handleReminderUiState(it)
    }

    /**
     * Any action other than add is logged as an edit cancel.
     */
    private fun onCancelTimerClick(view: View) {
        if (timerAction == "TIMER_ACTION_ADD") {
            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.ReminderTimer.TimerCreateCancel.key)
        } else {
            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.ReminderTimer.TimerCreateEditCancel.key)
        }
        getReminderViewModel().cancelTimerCreation()
    }

    // ----- Public Methods -----

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        binding = ReminderConfigTimerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeUi()
        // Bound to viewLifecycleOwner so that updates stop once the view and its binding are
        // destroyed.
        getReminderViewModel().timerConfigLiveData
            .observe(viewLifecycleOwner, remindersUiObserver)
    }
}
