/*
 * Shows the apply-a-new-sensor instructions screen and routes from it to the warmup, scan and
 * tutorial screens. Alarm flags kept in shared preferences (insert failure, replace sensor, sensor
 * ended) are handled in onResume: each one shows a non-cancelable modal whose OK clears that flag,
 * zeroes SENSOR_ENDING_AT, resets sensor alarms and rechecks agreements. onResume first checks
 * NFC, then stops early while isAUDNDShowing reports true, and otherwise handles a set flag or
 * schedules an agreements check. isSensorActivated, loaded in updateToolbar, decides whether back
 * and navigation clicks leave for the nav graph or finish the activity or toggle the drawer.
 */
package com.renlalio.trident.app.ui.physical.view

import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import com.renlalio.trident.app.core.alarms.AlarmUnavailableDialogHelper
import com.renlalio.trident.app.core.alarms.model.AlarmConditionFailure
import com.renlalio.trident.app.core.alarms.model.TridentMainActivityManager
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.services.analytics.keys.Properties
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.agreements.data.AgreementsManager
import com.renlalio.trident.app.ui.common.UiEvent
import com.renlalio.trident.app.ui.common.observers.SensorApplyNavigator
import com.renlalio.trident.app.ui.physical.viewModel.NewNorreNixViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.AppNavigation
import com.renlalio.trident.app.util.NfcSupport
import com.renlalio.trident.app.util.NotificationUtils
import com.renlalio.trident.app.util.AlarmStatusChecker
import com.renlalio.trident.app.util.navigateToAction
import com.renlalio.trident.app.util.setOnDebouncedClickListener
import com.renlalio.trident.app.util.ViewUtils.showAlertDialog
import com.freestylelibre3.app.de.R
import app.ui.binding.NewSensorApplyBinding
import kotlinx.coroutines.launch

class NewSensorApplyFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    private lateinit var binding: NewSensorApplyBinding
    /**
     * Set from Bootstrapper.isSensorActive() in updateToolbar and cleared whenever a sensor-end
     * flag is handled or the home navigation runs, so later back and navigation clicks take the
     * inactive path.
     */
    private var isSensorActivated = false
    /**
     * Holds only the NFC-disabled prompt, so onResume can close it once the user comes back from
     * settings with NFC turned on.
     */
    private var nfcDialog: Dialog? = null;

    private val args: NewSensorApplyFragmentArgs by navArgs()

    private val newNorreNixViewModel: NewNorreNixViewModel by viewModels()

    /**
     * Holds whichever of the three sensor-ended modals was shown last; onResume dismisses it
     * before showing another and onDestroyView dismisses it so it does not outlive the view.
     */
    private var sensorEndedAlertDialog: AlertDialog? = null

    private val prefs: SharedPreferences by lazy {
        Bootstrapper.getSharedPreferences()
    }
    /**
     * Lazy because requireActivity() only works once the fragment is attached.
     */
    private val alarmUnavailableDialogHelper by lazy {
        AlarmUnavailableDialogHelper(requireActivity(), this)
    }
    /**
     * Last failure passed to handleAlarmsUnavailableStateChange; stays null until the first call,
     * so a badge tap before then does nothing.
     */
    private var currentAlarmConditionFailure: AlarmConditionFailure? = null

    private val agreementsManager: AgreementsManager = Bootstrapper.agreementsManager
    private val tridentMainActivityManager: TridentMainActivityManager = Bootstrapper.tridentMainActivityManager
    private val sensorEventUtil: AlarmStatusChecker = Bootstrapper.alarmStatusChecker

    private val TAG = NewSensorApplyFragment::class.java.name

    /**
     * Runs in lifecycleScope, so the check is cancelled if the fragment is destroyed first.
     */
    private fun checkAgreements() {
        lifecycleScope.launch {
            agreementsManager.scheduleAgreementsCheck(false)
        }
    }

    /**
     * Each of the three handlers records the sensor as inactive in analytics, clears
     * isSensorActivated and shows its modal; only the expired case also logs the SENSOR_EXPIRED
     * event.
     */
    private fun handleInsertFailure() {
        ServiceDirectory.INSTANCE.analyticsManager.property(
            Properties.SensorType.ACTIVE_SENSOR_TYPE.key,
            "sensor_became_inactive"
        )
        ServiceDirectory.INSTANCE.analyticsManager.property("sensor_status", "FALSE")
        isSensorActivated = false
        showInsertionFailureModal()
    }

    private fun handleReplaceSensor() {
        ServiceDirectory.INSTANCE.analyticsManager.property(
            Properties.SensorType.ACTIVE_SENSOR_TYPE.key,
            "sensor_became_inactive"
        )
        ServiceDirectory.INSTANCE.analyticsManager.property("sensor_status", "FALSE")
        isSensorActivated = false
        showSensorTerminatedModal()
    }

    private fun handleSensorExpired() {
        ServiceDirectory.INSTANCE.analyticsManager.property(
            Properties.SensorType.ACTIVE_SENSOR_TYPE.key,
            "sensor_became_inactive"
        )
        ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Sensor.SENSOR_EXPIRED.key)
        ServiceDirectory.INSTANCE.analyticsManager.property("sensor_status", "FALSE")
        isSensorActivated = false
        showSensorExpiredModal()
    }

    /**
     * Flags are checked in a fixed priority: insert failure, then replace sensor, then sensor
     * ended. Only the first true flag is handled per call, so with two flags set the second is
     * shown on a later onResume after OK has cleared the first. If no flag is true, nothing
     * happens.
     */
    private fun handleSensorEndedDetection() {
        when {
            prefs.getBoolean("ALARM_INSERT_FAIL_DETECTION", false) -> {
                handleInsertFailure()
                return
            }

            prefs.getBoolean("ALARM_REPLACE_SENSOR_DETECTION", false) -> {
                handleReplaceSensor()
                return
            }

            prefs.getBoolean("ALARM_SENSOR_ENDED_DETECTION", false) -> {
                handleSensorExpired()
                return
            }
        }
    }


    /**
     * The badge is shown by the caller either way; this only gates the pop-up dialog on the
     * fixed-low setting.
     */
    private fun showAlarmUnavailableDialog(failure: AlarmConditionFailure) {
        if(!NotificationUtils.isFixedLowEnabled()) return
        alarmUnavailableDialogHelper.handleAlarmUnavailableFailure(failure)
    }

    /**
     * No NFC hardware leads to a dialog whose OK finishes the activity. NFC present but off leads
     * to a prompt whose Yes opens the system NFC settings. With NFC available and on, nothing is
     * shown.
     */
    private fun checkNfcState() {
        if (!NfcSupport.INSTANCE.isNfcAvailable(requireContext())) {
            showAlertDialog(requireContext()) {
                setTitle(getString(R.string.error_nfc_unsupported))
                setIcon(R.drawable.ic_dialog_warning)
                setCancelable(false)
                setMessage(getString(R.string.nfcUnsupported))
                setPositiveButton(getString(R.string.ok)) { dlg, _ ->
                    dlg.dismiss()
                    requireActivity().finish()
                }
            }
        } else if (!NfcSupport.INSTANCE.isNfcEnabled(requireContext())) {
            nfcDialog = showAlertDialog(requireContext()) {
                setTitle(getString(R.string.error_nfc_disabled))
                setCancelable(false)
                setIcon(R.drawable.ic_dialog_warning)
                setMessage(getString(R.string.turnOnNfcPrompt))
                setPositiveButton(getString(R.string.yes)) { dialog, _ ->
                    startActivity(Intent(Settings.ACTION_NFC_SETTINGS))
                    dialog.dismiss()
                }
                setNegativeButton(getString(R.string.no)) { dialog, _ -> dialog.dismiss() }
            }
        }
    }

    private fun showSensorTerminatedModal() {
        val title = getString(R.string.error_sensor_terminated_title)
        val message = getString(R.string.error_sensor_terminated_msg)
        // Stored so a later onResume or onDestroyView can dismiss it.
        sensorEndedAlertDialog = showAlertDialog(requireContext()) {
            setTitle(title)
            setMessage(message)
            setIcon(R.drawable.ic_warning_default_red)
            setCancelable(false)
            setPositiveButton(R.string.ok) { dialog, _ ->
                dialog.dismiss()
                // apply() writes to disk in the background but updates the in-memory preferences
                // at once, so the next onResume already reads the flag as false and the same modal
                // does not come back.
                prefs.edit()
                    .putBoolean(
                        "ALARM_REPLACE_SENSOR_DETECTION",
                        false
                    )
                    .putLong("SENSOR_ENDING_AT", 0L)
                    .apply()
                resetSensorAlarms()

                // Agreements are checked only after the modal is acknowledged, so an agreements
                // screen does not compete with the sensor-ended dialog.
                lifecycleScope.launch {
                    agreementsManager.checkAgreements()
                }
            }
        }
    }

    /**
     * Same flow as the terminated modal, but clears ALARM_INSERT_FAIL_DETECTION and shows no icon.
     */
    private fun showInsertionFailureModal() {
        val title = getString(R.string.error_sensor_insertion_failure_title)
        val message = getString(R.string.error_sensor_insertion_failure_msg)
        sensorEndedAlertDialog = showAlertDialog(requireContext()) {
            setTitle(title)
            setMessage(message)
            setCancelable(false)
            setPositiveButton(R.string.ok) { dialog, _ ->
                dialog.dismiss()
                prefs.edit()
                    .putBoolean(
                        "ALARM_INSERT_FAIL_DETECTION",
                        false
                    )
                    .putLong("SENSOR_ENDING_AT", 0L)
                    .apply()
                resetSensorAlarms()
                lifecycleScope.launch {
                    agreementsManager.checkAgreements()
                }
            }
        }
    }

    /**
     * Same flow as the terminated modal, but clears ALARM_SENSOR_ENDED_DETECTION.
     */
    private fun showSensorExpiredModal() {
        val title = getString(R.string.error_sensor_expired_title)
        val message = getString(R.string.error_sensor_expired_msg)
        sensorEndedAlertDialog = showAlertDialog(requireContext()) {
            setTitle(title)
            setMessage(message)
            setIcon(R.drawable.ic_warning_default_red)
            setCancelable(false)
            setPositiveButton(R.string.ok) { dialog, _ ->
                dialog.dismiss()
                prefs.edit()
                    .putBoolean(
                        "ALARM_SENSOR_ENDED_DETECTION",
                        false
                    )
                    .putLong("SENSOR_ENDING_AT", 0L)
                    .apply()
                resetSensorAlarms()

                lifecycleScope.launch {
                    agreementsManager.checkAgreements()
                }
            }
        }
    }



    /**
     * Reloads isSensorActivated on each call. An active sensor sets the sensor analytics
     * properties and shows a title with a close icon. An inactive one shows the logo with a menu
     * icon and widens the title view to match its parent.
     */
    private fun updateToolbar() {
        isSensorActivated = Bootstrapper.isSensorActive()
        if (isSensorActivated) {
            ServiceDirectory.INSTANCE.analyticsManager.property(
                Properties.SensorType.ACTIVE_SENSOR_TYPE.key,
                "FSL3"
            )
            ServiceDirectory.INSTANCE.analyticsManager.property(
                Properties.SensorType.SENSOR_TYPE.key,
                "FSL3"
            )
            ServiceDirectory.INSTANCE.analyticsManager.property(
                "sensor_status",
                "TRUE"
            )
            binding.toolbar.toolbarLayout.setPageTitleRes(
                this,
                R.string.error_sensor_not_active_title,
                R.drawable.ic_close
            )
        } else {
            binding.toolbar.toolbarLayout.setPageImage(
                this,
                R.drawable.ic_toolbar_logo,
                R.drawable.ic_menu
            )
            val params = binding.toolbar.pageTitle.layoutParams
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            binding.toolbar.pageTitle.layoutParams = params
            binding.toolbar.toolbarLayout.setAccessibilityContentDescription(0)
        }
    }


    /**
     * Success hides the badge and any open alarm dialog. Nearby-devices, DND and Bluetooth
     * failures show the badge and may pop the dialog. Any other failure shows the badge but closes
     * the dialog, and the user can still open it by tapping the badge.
     */
    override fun handleAlarmsUnavailableStateChange(alarmConditionFailure: AlarmConditionFailure) {
        currentAlarmConditionFailure = alarmConditionFailure
        val alarmsAvailable = alarmConditionFailure == AlarmConditionFailure.Success

        when {
            alarmsAvailable -> {
                binding.alarmUnavailableBadge.visibility = View.GONE
                alarmUnavailableDialogHelper.dismissDialog()
            }
            alarmConditionFailure is AlarmConditionFailure.NearByDevicesFailed ||
            alarmConditionFailure is AlarmConditionFailure.DndAccessFailed ||
            alarmConditionFailure is AlarmConditionFailure.BluetoothFailed -> {
                binding.alarmUnavailableBadge.visibility = View.VISIBLE
                showAlarmUnavailableDialog(alarmConditionFailure)
            }
            else -> {
                binding.alarmUnavailableBadge.visibility = View.VISIBLE
                alarmUnavailableDialogHelper.dismissDialog()
            }
        }
    }

    override fun onActionClick() = AppToolbar.NavigationClickListener.ToolbarListenerDefaults.noOp(this)

    /**
     * Matches the close and menu icons set in updateToolbar: with an active sensor it leaves for
     * the main graph, otherwise it asks the shared view model to toggle the drawer.
     */
    override fun onNavigationClick() {
        if (isSensorActivated) {
            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Menu.Home.key)
            isSensorActivated = false
            AppNavigation.navigateToNavGraph(navController)
        } else {
            tridentMainViewModel.shouldToggleDrawer()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A sensor already warming up skips this screen and goes straight to the warmup screen.
        if (args.sensorIsWarmingUp) {
            AppNavigation.navigateToNorreNix(
                navController,
                "newSensorWarmupFragment"
            )
        }
        // The callback is tied to this fragment's lifecycle, so it only intercepts back presses
        // while the fragment is at least started.
        requireActivity().onBackPressedDispatcher.addCallback(
            this
        ) { processBackPressed() }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = NewSensorApplyBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Dialogs hold the view's context, so they are closed here rather than left for onDestroy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        alarmUnavailableDialogHelper.dismissDialog()
        sensorEndedAlertDialog?.dismiss()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        //Check if NFC has been enabled
        if (NfcSupport.INSTANCE.isNfcEnabled(requireContext()) && NfcSupport.INSTANCE.isNfcAvailable(
                requireContext()
            )
        ) {
            // Closes a stale "turn on NFC" prompt once NFC is on.
            if (nfcDialog != null && nfcDialog!!.isShowing) {
                nfcDialog?.dismiss()
            }
        } else {
            checkNfcState()
        }

        // Comparing with true treats a null result the same as false, so only an explicit true
        // skips the flag and agreements handling below.
        if (tridentMainActivityManager.isAUDNDShowing() == true){
            return
        }

        if (sensorEventUtil.hasAlarmFlagSet(prefs)) {
            // Closes any earlier sensor-ended modal so that returning to the screen does not stack
            // a second one.
            sensorEndedAlertDialog?.dismiss()
            handleSensorEndedDetection()
        } else {
            checkAgreements()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.applyNewSensorDetailText.setText(getString(R.string.sensorPlacementInstruction))
        binding.applyNewSensorBottomDetailText.setText(getString(R.string.sensorPlacementInstructionNote))

        val isTorvoDorAccount = Bootstrapper.libreAccountManager.isLoggedIn()
        // The transition notice appears once for a logged-in account. The pref is written while
        // the dialog is built, not on OK, so merely showing it counts; the dialog stays
        // cancelable.
        if (isTorvoDorAccount && !prefs.getBoolean("SENSOR_TRANSITION_SHOWN_STATE", false)) {
            showAlertDialog(requireContext()) {
                setMessage(getString(R.string.sensorTransitionModal))
                setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                    dialog.dismiss()
                }
                prefs.edit().putBoolean("SENSOR_TRANSITION_SHOWN_STATE", true)
                    .apply()
            }
        }

        binding.howToApplySensorLabel.setOnClickListener {
            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Others.HowToApplyNewSensor.key)
            // Logs the tutorial analytics event first, then opens the tutorial screen by its
            // destination id.
            navController.navigateToAction(
                R.id.applySensorTutorialFragment
            )
        }

        // Debounced so a quick double tap cannot push the scan screen twice.
        binding.nextBtn.setOnDebouncedClickListener {
            AppNavigation.navigateToNorreNix(
                navController,
                "newSensorScanFragment"
            )
        }

        // Reopens the dialog for the last known failure without the fixed-low check that
        // showAlarmUnavailableDialog applies.
        binding.alarmUnavailableBadge.setOnClickListener {
            currentAlarmConditionFailure?.let {
                alarmUnavailableDialogHelper.handleAlarmUnavailableFailure(it)
            }
        }

        // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed and
        // is not added twice when the view is recreated.
        newNorreNixViewModel.newSensorApplyLiveData.observe(
            viewLifecycleOwner,
            SensorApplyNavigator(navController).newSensorApplyObserver
        )

        // Document updates are routed through the view model, whose LiveData is handled by the
        // navigator observed just above.
        agreementsManager.setDocumentUpdateObserver {
            newNorreNixViewModel.navigateToAgreements()
        }


        // Marks Home as the selected drawer item while this screen is shown.
        tridentMainViewModel.checkDrawerMenuItem(UiEvent.MenuSelected(R.id.navigation_item_home))

        // Runs last, once the binding exists; it also sets isSensorActivated, which the back and
        // navigation handlers depend on.
        updateToolbar()
    }

    /**
     * With an active sensor, back goes to the main nav graph; otherwise it finishes the hosting
     * activity, and does nothing if the fragment is already detached.
     */
    fun processBackPressed() {
        if (isSensorActivated) {
            AppNavigation.navigateToNavGraph(navController)
        } else {
            this.activity?.finish()
        }
    }

    /**
     * Run after each sensor-ended modal is acknowledged. It clears all notifications, dismisses
     * one alarm by id, stops the sound channel named below and stops the foreground service, then
     * asks the shared view model to refresh its sensor-terminated state.
     */
    fun resetSensorAlarms() {
        Bootstrapper.tridentNotificationsManager.clearAllNotifications()
        Bootstrapper.alarmManager.dismissAlarm(6)
        Bootstrapper.mediaSoundManager.stopChannel("Signal Loss Notification Channel ID")
        Bootstrapper.stopMobileForegroundService()

        tridentMainViewModel.refreshSensorTerminatedLiveData()
    }
}
