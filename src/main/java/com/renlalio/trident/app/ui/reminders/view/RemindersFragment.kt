/*
 * Drives a reminders screen with a timer row, a high/low glucose countdown row, a "next reminder"
 * line and a list of alarm reminders. Data comes from a view model scoped to the reminders nav
 * graph through a LiveData of UI states. handleUiState sends loaded lists to showActiveReminders
 * and updateReminderList, and sends editor states to navigation. Almost every change ends in
 * updateNextReminderText, which rebuilds the line from the view model's allReminders. The binding
 * is inflated in onCreateView and the UI is built in onViewCreated before the states are observed,
 * because the state handlers use the adapter that setupRecyclerView creates.
 */
package com.renlalio.trident.app.ui.reminders.view

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.activity.addCallback
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.navGraphViewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.reminders.ReminderAdapter
import reminders.alarm.GlucoseAlertType
import reminders.alarm.ReminderAlarmUtils
import reminders.alarm.ReminderKind
import com.renlalio.trident.app.entities.reminders.ReminderEntity
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.ui.reminders.viewModel.RemindersViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.AppNavigation
import com.renlalio.trident.app.util.NotificationUtils
import com.renlalio.trident.app.util.ViewUtils
import com.renlalio.trident.app.util.isToday
import com.renlalio.trident.app.util.navigate
import com.freestylelibre3.app.de.R
import app.ui.binding.RemindersBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.danlew.android.joda.DateUtils
import java.util.Locale

class RemindersFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener, ReminderActionListener {

    /**
     * navGraphViewModels ties the instance to the reminders_graph back stack entry, so any
     * fragment in that graph that asks for it by the same id gets this same view model.
     */
    private val remindersViewModel: RemindersViewModel by navGraphViewModels(R.id.reminders_graph)
    private lateinit var binding: RemindersBinding

    private lateinit var reminderAdapter: ReminderAdapter

    /**
     * The same listener instance is installed on the timer switch in setupTimerSection and passed
     * to each ViewUtils.setCheckedSilently call on that switch.
     */
    private val timerCheckBoxListener =
        CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            onTimerToggled(buttonView, isChecked)
        }

    /**
     * The header is uppercased at runtime with the default locale. Tapping the main timer row
     * passes true to timerSectionClick and tapping the high/low row passes false. The high/low
     * row's own switch is hidden.
     */
    private fun setupTimerSection() {
        binding.txtTimerHeader.text = binding.txtTimerHeader.text.toString().uppercase(Locale.getDefault())
        binding.reminderTimerLayout.timerSwitch.setOnCheckedChangeListener(timerCheckBoxListener)
        binding.reminderTimerLayout.reminderTimerConstraintLayout.setOnClickListener(::onTimerEnableClick)
        binding.hotColdReminderTimerLayout.reminderTimerConstraintLayout.setOnClickListener(::onTimerDisableClick)
        binding.hotColdReminderTimerLayout.timerSwitch.visibility = View.GONE
    }

    private fun onTimerEnableClick(view: View) {
        remindersViewModel.timerSectionClick(true)
    }

    private fun onTimerDisableClick(view: View) {
        remindersViewModel.timerSectionClick(false)
    }

    /**
     * Picks the nearest reminder and resets the view first, so an earlier countdown, prefix or
     * suffix does not carry over. A TIMER reminder becomes a live countdown to its expiry. A
     * REMINDER becomes static text with a formatted date, and the format flag depends on whether
     * the expiry is today. A reminder of any other kind leaves the view blank after the reset.
     */
    private fun updateNextReminderText() {
        val nextReminder = ReminderAlarmUtils.findNearestReminder(remindersViewModel.allReminders)
        binding.txtNextReminder.reset()
        if (nextReminder != null) {
            if (nextReminder.reminderType == ReminderKind.TIMER.rawValue) {
                binding.txtNextReminder.setTextPrefix(getString(R.string.nextReminderPrompt))
                // Here the interval type is compared with the enum's ordinal, while
                // showActiveReminders compares it with value.
                if (nextReminder.intervalType == GlucoseAlertType.AUTOMATIC.ordinal) {
                    binding.txtNextReminder.setTextSuffix(
                        String.format(", %s", getString(R.string.checkGlucose))
                    )
                } else {
                    binding.txtNextReminder.setTextSuffix(
                        String.format(", %s", nextReminder.description)
                    )
                }
                binding.txtNextReminder.setFinishTime(nextReminder.expiryTime.time)
            } else if (nextReminder.reminderType == ReminderKind.REMINDER.rawValue) {
                val timeStamp = nextReminder.expiryTime
                val nextReminderText = getString(
                    R.string.nextAlarmPrompt,
                    DateUtils.formatDateTime(
                        requireContext(),
                        org.joda.time.DateTime(timeStamp.time),
                        if (timeStamp.isToday()) 1 else 3
                    ), nextReminder.description
                )
                binding.txtNextReminder.text = nextReminderText
            }
        } else {
            binding.txtNextReminder.setText(R.string.noActiveReminders)
        }
    }

    /**
     * The analytics event is sent before the toggle runs. toggleTimer runs on the IO dispatcher,
     * and the result comes back on lifecycleScope's main thread to update views. A null result
     * leaves the UI unchanged.
     */
    private fun onTimerToggled(buttonView: CompoundButton?, isChecked: Boolean) {
        ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.ReminderTimer.ToggleScanSensor.key)
        lifecycleScope.launch {
            val timerEntity = withContext(Dispatchers.IO) {
                remindersViewModel.toggleTimer(isChecked)
            }
            if (timerEntity == null) return@launch
            if (isChecked) {
                // showEnabledTimer already refreshes the next-reminder text, so on this path the
                // refresh at the end runs a second time.
                showEnabledTimer(timerEntity)
            } else {
                setTimerCountDown(null)
            }
            updateNextReminderText()
        }
    }

    /**
     * The steps run in this order: toolbar, then the timer section, then the recycler view (which
     * creates reminderAdapter), then the add button.
     */
    private fun initializeUi() {
        binding.toolbar.toolbarLayout.setPageTitleRes(
            this,
            R.string.reminders,
            R.drawable.ic_menu
        )
        binding.toolbar.toolbarLayout.setAccessibilityContentDescription(0)
        setupTimerSection()
        setupRecyclerView()
        setupAddButton()
    }
    /**
     * The editor states navigate with bundles built by the view model. The list states only
     * refresh the views.
     */
    private fun handleUiState(uiState: RemindersViewModel.RemindersUiState) {
        when (uiState) {
            is RemindersViewModel.RemindersUiState.AlarmsLoaded -> {
                showActiveReminders(uiState.timerReminderList)
                updateReminderList(uiState.alarmReminderList)
            }
            is RemindersViewModel.RemindersUiState.AlarmListState -> {
                updateReminderList(uiState.getAlarmReminderEntities())
            }
            is RemindersViewModel.RemindersUiState.OpenAlarmEditor -> {
                navController.navigate(
                    R.id.reminderFragment_To_alarmConfigFragment,
                    uiState.alarmReminderBundle
                )
            }
            is RemindersViewModel.RemindersUiState.OpenTimerEditor -> {
                navController.navigate(
                    R.id.reminderFragment_To_timerConfigFragment,
                    uiState.timerBundle
                )
            }
        }
    }

    /**
     * The label shows the check-glucose text and the switch follows the entity's enabled flag. The
     * countdown targets the entity's expiry time.
     */
    private fun showEnabledTimer(reminderEntity: ReminderEntity) {
        binding.reminderTimerLayout.txtTimerLabel.text = getString(R.string.checkGlucose)
        ViewUtils.setCheckedSilently(
            binding.reminderTimerLayout.timerSwitch,
            reminderEntity.enabled,
            timerCheckBoxListener
        )
        updateNextReminderText()
        setTimerCountDown(org.joda.time.DateTime(reminderEntity.expiryTime))
    }

    /**
     * A disabled timer shows its own description and the placeholder dashes instead of a
     * countdown.
     */
    private fun showDisabledTimer(reminderEntity: ReminderEntity) {
        binding.reminderTimerLayout.txtTimerLabel.text = reminderEntity.description
        ViewUtils.setCheckedSilently(
            binding.reminderTimerLayout.timerSwitch,
            reminderEntity.enabled,
            timerCheckBoxListener
        )
        setTimerCountDown(null)
    }

    private fun showHighLowReminder(reminderEntity: ReminderEntity) {
        binding.hotColdReminderTimerLayout.txtTimerLabel.text = getString(R.string.checkGlucose)
        updateNextReminderText()
        setHotColdTimer(org.joda.time.DateTime(reminderEntity.expiryTime))
    }

    /**
     * A null or empty list returns early, so the adapter keeps its current items and the
     * next-reminder text is not refreshed.
     */
    private fun updateReminderList(alarmReminderEntities: List<ReminderEntity>?) {
        if (alarmReminderEntities == null || alarmReminderEntities.isEmpty()) {
            return
        }
        reminderAdapter.updateReminders(alarmReminderEntities.toMutableList())
        updateNextReminderText()
    }

    /**
     * The timer is the first AUTOMATIC entry. The high/low entry is the last HIGH or LOW entry.
     * For example, [AUTOMATIC enabled, HIGH, LOW expiring in one hour] gives the timer and LOW. If
     * LOW had expired a minute ago, the high/low entry becomes null even though HIGH is in the
     * list.
     */
    private fun showActiveReminders(timerReminderList: List<ReminderEntity>?) {
        if (timerReminderList == null) {
            return
        }
        val timerReminderEntity =
            timerReminderList.firstOrNull { it.intervalType == GlucoseAlertType.AUTOMATIC.value }
        val highLowReminderEntity =
            timerReminderList.lastOrNull {
                it.intervalType == GlucoseAlertType.HIGH_GLUCOSE.value || it.intervalType == GlucoseAlertType.LOW_GLUCOSE.value
            }
        // An already expired high/low reminder counts as absent
        val highLowEntity =
            if (highLowReminderEntity != null && org.joda.time.DateTime(highLowReminderEntity.expiryTime).compareTo(
                    org.joda.time.DateTime.now()
                ) < 0
            ) null else highLowReminderEntity
        // With neither entry present, the screen is reset to "nothing active": the high/low row is
        // hidden, the countdown shows dashes, and the switch is set to off.
        if (timerReminderEntity == null && highLowEntity == null) {
            binding.hotColdReminderTimerLayout.reminderTimerConstraintLayout.visibility = View.GONE
            setTimerCountDown(null)
            ViewUtils.setCheckedSilently(
                binding.reminderTimerLayout.timerSwitch,
                false,
                timerCheckBoxListener
            )
            binding.txtNextReminder.setText(R.string.noActiveReminders)
            return
        }
        // If only a high/low entry exists, the timer row keeps whatever it showed before.
        if (timerReminderEntity != null) {
            "timerReminder->".plus(timerReminderEntity)
            if (timerReminderEntity.enabled) {
                showEnabledTimer(timerReminderEntity)
            } else {
                showDisabledTimer(timerReminderEntity)
            }
        }
        // If the high/low entry was dropped because it expired, this block is skipped and the row
        // keeps its current visibility.
        if (highLowEntity != null) {
            if (highLowEntity.enabled) {
                "highLowReminder->".plus(highLowEntity)
                showHighLowReminder(highLowEntity)
            } else {
                hideHotColdTimer()
            }
        }
    }
    /**
     * A null value stops the countdown and shows a fixed placeholder instead of an empty label.
     */
    private fun setTimerCountDown(diffTime: org.joda.time.DateTime?) {
        if (diffTime != null) {
            binding.reminderTimerLayout.txtTimerCountDown.setFinishTime(diffTime.millis)
        } else {
            binding.reminderTimerLayout.txtTimerCountDown.reset()
            binding.reminderTimerLayout.txtTimerCountDown.text = "--:--:--"
        }
    }

    /**
     * A non-null time makes the row visible before it starts the countdown, and it hides the row's
     * switch again.
     */
    private fun setHotColdTimer(diffTime: org.joda.time.DateTime?) {
        if (diffTime != null) {
            binding.hotColdReminderTimerLayout.reminderTimerConstraintLayout.visibility = View.VISIBLE
            binding.hotColdReminderTimerLayout.txtTimerCountDown.setFinishTime(diffTime.millis)
            binding.hotColdReminderTimerLayout.timerSwitch.visibility = View.GONE
        } else {
            binding.hotColdReminderTimerLayout.reminderTimerConstraintLayout.visibility = View.GONE
        }
    }

    private fun hideHotColdTimer() {
        binding.hotColdReminderTimerLayout.reminderTimerConstraintLayout.visibility = View.GONE
        setHotColdTimer(null)
    }

    /**
     * Back presses go through AppNavigation.navigateToNavGraph instead of the default back stack
     * pop.
     */
    private fun processBackPressed() {
        AppNavigation.navigateToNavGraph(navController)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is tied to this fragment's lifecycle, so the dispatcher calls it only while
        // the fragment is at least started and removes it when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = RemindersBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This pairs with the remindersViewModel.onResume call in onViewCreated, so each created
        // view has one matching call when it is torn down.
        remindersViewModel.onPause()
    }

    override fun onNavigationClick() {
        tridentMainViewModel.shouldToggleDrawer()
    }

    override fun onResume() {
        super.onResume()
        // Rebuilds the next-reminder line on every resume, so it reflects reminders that expired
        // while the screen was away.
        updateNextReminderText()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeUi()
        // The observer is bound to viewLifecycleOwner, so it detaches when the view is destroyed.
        // It is registered after initializeUi because the handlers use reminderAdapter.
        remindersViewModel.remindersLiveData.observe(viewLifecycleOwner, remindersUiObserver)
        remindersViewModel.onResume()
        // The dialog is shown each time the view is created while notifications are off.
        showNotificationsDisabledDialog()
    }

    private fun setupRecyclerView() {
        binding.reminderList.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        binding.reminderList.addItemDecoration(
            DividerItemDecoration(
                requireContext(),
                DividerItemDecoration.VERTICAL
            )
        )
        // The adapter starts with an empty list. This fragment is passed as the
        // ReminderActionListener that handles delete, edit and enable actions from the rows.
        reminderAdapter = ReminderAdapter(
            requireContext(),
            ArrayList(),
            this
        )
        binding.reminderList.adapter = reminderAdapter
    }

    private fun setupAddButton() {
        binding.btnAddReminder.setOnClickListener {
            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.ReminderTimer.AddReminder.key)
            remindersViewModel.startNewAlarmReminder()
        }
    }

    private fun showNotificationsDisabledDialog() {
        if (NotificationUtils.areNotificationsEnabled()) {
            return
        }
        ViewUtils.showDialog(requireContext()) {
            setMessage(getString(R.string.notifications_disabled))
            setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                dialog.dismiss()
                openNotificationSettings()
            }
            setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                dialog.dismiss()
            }
        }
    }

    /**
     * Opens the system screen for this package's notification settings, using the platform's
     * app-notification-settings action and package extra.
     */
    private fun openNotificationSettings() {
        val intent = Intent()
        intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
        intent.putExtra("android.provider.extra.APP_PACKAGE", requireContext().packageName)
        startActivity(intent)
    }

    /**
     * The adapter is not updated here. The "no active reminders" text is used only when
     * deleteReminder returns an empty list and the timer switch is off. In every other case the
     * line is recomputed.
     */
    override fun onDeleteReminder(reminder: ReminderEntity) {
        val timerReminders = remindersViewModel.deleteReminder(reminder)
        val timerEnabled = binding.reminderTimerLayout.timerSwitch.isChecked
        if (timerReminders.isEmpty() && !timerEnabled) {
            binding.txtNextReminder.reset()
            binding.txtNextReminder.setText(R.string.noActiveReminders)
        } else {
            updateNextReminderText()
        }
    }

    /**
     * These keys put the alarm config screen into modify mode with the chosen entity. This is the
     * same destination that OpenAlarmEditor uses.
     */
    override fun onEditReminder(reminder: ReminderEntity) {
        val bundle = Bundle().apply {
            putString("FIELD_ALARM_REMINDER_ACTION", "ALARM_REMINDER_ACTION_MODIFY")
            putSerializable("FIELD_ALARM_ENTITY", reminder)
        }

        navController.navigate(
            R.id.reminderFragment_To_alarmConfigFragment,
            bundle
        )
    }

    override fun onActionClick() {
        super.onActionClick()
    }

    /**
     * Nothing is saved here. The handler only logs analytics and refreshes the next-reminder text.
     */
    override fun onReminderEnabledChanged(isChecked: Boolean, reminder: ReminderEntity) {
        ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.ReminderTimer.ToggleAlarm.key)
        updateNextReminderText()
    }

    /**
     * This property is set at construction, so it already exists when onViewCreated registers it.
     */
    private val remindersUiObserver = Observer<RemindersViewModel.RemindersUiState> { uiState ->
        handleUiState(uiState)
    }
}
