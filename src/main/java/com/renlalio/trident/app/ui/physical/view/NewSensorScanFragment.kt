/*
 * Drives the new-sensor scan screen: while the fragment is resumed it waits for the user to tap a
 * sensor over NFC, passes the tag to NewSensorScanViewModel and reacts to each ScanState it
 * reports. onResume starts the scan, enables NFC and registers the NFC receiver, which starts one
 * coroutine reading states; onPause stops that loop and unregisters NFC. Error and navigation
 * states end the loop, and the dialog or receiver they open restarts it through observeScanState.
 * On resume, pending sensor-ended alarm flags in shared preferences are turned into blocking
 * modals that clear their flag and notifications when acknowledged.
 */
package com.renlalio.trident.app.ui.physical.view

import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.renlalio.trident.app.core.alarms.AlarmUnavailableDialogHelper
import com.renlalio.trident.app.core.alarms.model.AlarmConditionFailure
import com.renlalio.trident.app.core.sensor.SensorState.SensorError
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.services.analytics.keys.Properties
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.common.SingleUseEvent
import com.renlalio.trident.app.ui.common.UiEvent
import com.renlalio.trident.app.ui.common.observers.SensorErrorObserver
import com.renlalio.trident.app.ui.physical.viewModel.NewSensorScanViewModel
import com.renlalio.trident.app.ui.physical.viewModel.NewSensorScanViewModel.ScanState
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.AppNavigation
import com.renlalio.trident.app.util.AppUtils
import com.renlalio.trident.app.util.NfcSupport
import com.renlalio.trident.app.util.NotificationUtils
import com.renlalio.trident.app.util.PermissionUtils
import com.renlalio.trident.app.util.ViewUtils
import com.renlalio.trident.app.util.navigateToAction
import app.ui.binding.NewSensorScanBinding
import com.freestylelibre3.app.de.R
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlin.system.exitProcess
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class NewSensorScanFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    companion object {
        /**
         * Log tag used when a tag scan is recorded in startNfcListening.
         */
        private val TAG = NewSensorScanFragment::class.java.canonicalName
        /**
         * Request code passed to startActivityForResult for the Bluetooth enable prompt and
         * matched again in onActivityResult.
         */
        private const val ENABLE_BLUETOOTH_REQUEST = 1
    }

    private lateinit var binding: NewSensorScanBinding
    /**
     * Read once when the fragment is constructed; the same preferences object holds the alarm
     * flags, SENSOR_ENDING_AT and SENSOR_TRANSITION_SHOWN_STATE.
     */
    private val prefs = AppUtils.PreferencesProvider().getPreferences()

    private val viewModel: NewSensorScanViewModel by viewModels()

    /**
     * Holds whichever of the three sensor-ended modals was shown last, so onResume and
     * onDestroyView can close it.
     */
    private var sensorEndedAlertDialog: AlertDialog? = null
    private var btDialog: Dialog? = null
    private var nfcDialog: Dialog? = null
    /**
     * Set by updateToolbar from Bootstrapper.isSensorActive(); it picks the toolbar icon and
     * decides what onNavigationClick does.
     */
    private var hasActiveSensor = false
    /**
     * Last failure passed to handleAlarmsUnavailableStateChange, kept so a tap on the badge can
     * reopen the matching dialog.
     */
    private var currentAlarmConditionFailure: AlarmConditionFailure? = null

    /**
     * Lazy because requireActivity() would throw if called while the fragment is still being
     * constructed.
     */
    private val alarmUnavailableDialogHelper: AlarmUnavailableDialogHelper by lazy {
        AlarmUnavailableDialogHelper(requireActivity(), this)
    }

    /**
     * Millisecond time format used only for the tag-detected log line.
     */
    private val df = DateTimeFormatter.ofPattern("HH:mm:ss.SSS")
    /**
     * Loop condition for the scan-state coroutine; it is true from onResume until onPause.
     */
    private var isScanActive = false
    /**
     * The single running scan-state coroutine, kept so observeScanState can cancel it before
     * starting another.
     */
    private var scanStateJob: Job? = null

    private val sensorEventUtil = Bootstrapper.alarmStatusChecker

    private val agreementsManager = Bootstrapper.agreementsManager

    /**
     * Registered only while the Bluetooth prompt is up, and unregistered by that dialog's dismiss
     * listener.
     */
    private val bluetoothStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                // Any Bluetooth state change closes the prompt and restarts scan-state
                // observation; when no prompt has been created it does nothing.
                btDialog?.let { dialog ->
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                    observeScanState()
                }
            }
        }
    }

    private val nfcReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == NfcAdapter.ACTION_ADAPTER_STATE_CHANGED) {
                // A missing extra defaults to 1, so an intent without a state is handled the same
                // as NFC off.
                val nfcState = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, 1)
                // NFC is off or turning off
                if (nfcState == 1 || nfcState == 4) {
                    showNfcDialogs()
                }
            }
        }
    }

    /**
     * Called after the user confirms a sensor-ended modal, so that notifications, the alarm, the
     * signal-loss sound channel and the foreground service are all stopped together.
     */
    fun clearSensorEndedNotifications() {
        Bootstrapper.tridentNotificationsManager.clearAllNotifications()
        Bootstrapper.alarmManager.dismissAlarm(6)
        Bootstrapper.mediaSoundManager.stopChannel("Signal Loss Notification Channel ID")
        Bootstrapper.stopMobileForegroundService()
        tridentMainViewModel.refreshSensorTerminatedLiveData()
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        // When the glucose unit check fails, the whole process exits before any view is inflated.
        if (!PermissionUtils.isGlucoseUnitValid()) {
            exitProcess(0)
        }
        // Bound to this fragment as lifecycle owner, so the back handler is removed with it; back
        // always leads to the apply screen.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }

        binding = NewSensorScanBinding.inflate(inflater, group, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Closes dialogs bound to the old view so they do not outlive it.
        alarmUnavailableDialogHelper.dismissDialog()
        sensorEndedAlertDialog?.dismiss()
    }

    /**
     * Success hides the badge and any dialog. Nearby-devices, Bluetooth and DND failures show the
     * badge and may open the dialog. Any other failure shows only the badge and closes an open
     * dialog.
     */
    override fun handleAlarmsUnavailableStateChange(alarmConditionFailure: AlarmConditionFailure) {
        currentAlarmConditionFailure = alarmConditionFailure
        when (alarmConditionFailure) {
            AlarmConditionFailure.Success -> {
                binding.alarmUnavailableBadge.visibility = View.GONE
                alarmUnavailableDialogHelper.dismissDialog()
            }

            is AlarmConditionFailure.NearByDevicesFailed,
            is AlarmConditionFailure.BluetoothFailed,
            is AlarmConditionFailure.DndAccessFailed,
            -> {
                binding.alarmUnavailableBadge.visibility = View.VISIBLE
                showAlarmUnavailableFailure(alarmConditionFailure)
            }

            else -> {
                binding.alarmUnavailableBadge.visibility = View.VISIBLE
                alarmUnavailableDialogHelper.dismissDialog()
            }
        }
    }

    private fun showAlarmUnavailableFailure(alarmConditionFailure: AlarmConditionFailure) {
        // The dialog opens on its own only while the fixed-low setting is on; otherwise the user
        // sees it only by tapping the badge.
        val isFixedLowEnabled = NotificationUtils.isFixedLowEnabled()
        if (isFixedLowEnabled) {
            alarmUnavailableDialogHelper.handleAlarmUnavailableFailure(alarmConditionFailure)
        }
    }

    override fun onNavigationClick() {
        // With an active sensor the toolbar shows a close icon that goes home; without one it
        // shows a menu icon that toggles the drawer.
        if (hasActiveSensor) {
            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Menu.Home.key)
            AppNavigation.navigateToNavGraph(navController)
        } else {
            tridentMainViewModel.shouldToggleDrawer()
        }
    }

    override fun onActionClick() {
        AppToolbar.NavigationClickListener.ToolbarListenerDefaults.noOp(this)
    }

    override fun onPause() {
        // Cleared first so the scan-state loop stops after the state it is waiting for arrives.
        isScanActive = false
        tridentMainViewModel.disableNfc()
        try {
            // unregisterReceiver throws if the receiver is not registered; catching it keeps pause
            // from failing in that case.
            requireContext().unregisterReceiver(nfcReceiver)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        super.onPause()
    }

    override fun onResume() {
        // isScanActive must be true before registerNfcReceiver, which may call observeScanState;
        // otherwise the new loop would exit at once.
        super.onResume()
        viewModel.startScan()
        isScanActive = true
        tridentMainViewModel.enableNfc()
        registerNfcReceiver()
        // The open modal is dismissed before checkPendingSensorAlarms so a repeated resume does
        // not stack two of them.
        if (sensorEventUtil.hasAlarmFlagSet(prefs)) {
            sensorEndedAlertDialog?.dismiss()
            checkPendingSensorAlarms()
        }
    }

    private fun registerNfcReceiver() {
        ContextCompat.registerReceiver(
            requireContext(),
            nfcReceiver,
            IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED),
            ContextCompat.RECEIVER_NOT_EXPORTED,
        )
        // Observation starts only when NFC is both present and on; otherwise a dialog is shown,
        // and the check runs again on the next resume, for example after returning from NFC
        // settings.
        if (NfcSupport.INSTANCE.isNfcEnabled(requireContext()) && NfcSupport.INSTANCE.isNfcAvailable(requireContext())) {
            if (nfcDialog?.isShowing == true) {
                nfcDialog?.dismiss()
                observeScanState()
            } else {
                observeScanState()
            }
        } else {
            showNfcDialogs()
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        updateToolbar()
        binding.helpItemTitleScanSensorLabel.setOnClickListener {
            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Others.HowToScanNewSensor.key)
            navController.navigateToAction(R.id.startSensorTutorialFragment)
        }
        binding.backBtn.setOnClickListener {
            processBackPressed()
        }
        binding.alarmUnavailableBadge.setOnClickListener {
            currentAlarmConditionFailure?.let { failure ->
                alarmUnavailableDialogHelper.handleAlarmUnavailableFailure(failure)
            }
        }

        tridentMainViewModel.checkDrawerMenuItem(
            UiEvent.MenuSelected(R.id.navigation_item_home),
        )
    }

    private fun processBackPressed() {
        AppNavigation.navigateToNorreNix(navController, "newSensorApplyFragment")
    }

    private fun showNfcDialogs() {
        // Missing hardware gives a dialog that closes the activity; hardware that is present but
        // off gives one that opens NFC settings or leaves for the apply screen.
        if (!NfcSupport.INSTANCE.isNfcAvailable(requireContext())) {
            ViewUtils.showAlertDialog(requireContext()) {
                setTitle(getString(R.string.error_nfc_unsupported))
                setIcon(R.drawable.ic_dialog_warning)
                setCancelable(false)
                setMessage(getString(R.string.nfcUnsupported))
                setPositiveButton(getString(R.string.ok)) { dialog: DialogInterface, _->
                    dialog.dismiss()
                    requireActivity().finish()
                }
            }
        } else if (!NfcSupport.INSTANCE.isNfcEnabled(requireContext())) {
            // Only this dialog is stored, so registerNfcReceiver can dismiss it once NFC is found
            // to be on.
            nfcDialog = ViewUtils.showAlertDialog(requireContext()) {
                setTitle(getString(R.string.error_nfc_disabled))
                setCancelable(false)
                setIcon(R.drawable.ic_dialog_warning)
                setMessage(getString(R.string.turnOnNfcPrompt))
                setPositiveButton(getString(R.string.yes)) { dialog: DialogInterface, _->
                    startActivity(Intent(Settings.ACTION_NFC_SETTINGS))
                    dialog.dismiss()
                }
                setNegativeButton(getString(R.string.no)) { dialog: DialogInterface, _->
                    dialog.dismiss()
                    AppNavigation.navigateToNorreNix(
                        navController,
                        "newSensorApplyFragment",
                    )
                }
            }
        }
    }

    private fun showSensorError(error: SensorError) {
        // Feeds the error straight to a SensorErrorObserver; its callback restarts scan-state
        // observation once the error has been handled.
        SensorErrorObserver(requireContext(), navController) {
            observeScanState()
        }.errorObserver.onChanged(SingleUseEvent(error))
    }

    private fun observeScanState() {
        // Cancelling first keeps at most one coroutine reading scanState, since several callers
        // may restart observation.
        scanStateJob?.cancel()
        scanStateJob = lifecycleScope.launch {
            while (isScanActive) {
                // receive() suspends until the view model delivers the next state; each state is
                // taken by this loop only.
                when (val state = viewModel.scanState.receive()) {
                    is ScanState.ScanError -> {
                        // The NFC listener is removed before any dialog so a tag tapped meanwhile
                        // is not activated.
                        stopNfcListening()
                        showSensorError(state.error)
                        when (state.error) {
                            SensorError.SENSOR_TERMINATED,
                            SensorError.SENSOR_INSERTION_FAILURE,
                            SensorError.SENSOR_EXPIRED,
                            -> {
                                // For terminated, insertion-failure and expired sensors the stored
                                // end time is reset to 0 and the toolbar is redrawn from the
                                // current sensor state.
                                prefs.edit().putLong("SENSOR_ENDING_AT", 0L).apply()
                                updateToolbar()
                            }

                            else -> {
                                // nothing
                            }
                        }
                        // The loop ends here; it resumes only when the error observer calls back
                        // into observeScanState.
                        return@launch
                    }

                    is ScanState.NavigateTo -> {
                        // Both transitions end the loop; the Bluetooth receiver, onActivityResult
                        // or the transition dialog's OK button restarts it.
                        stopNfcListening()
                        when (state.type) {
                            ScanState.TransitionType.BLUETOOTH -> registerBluetoothReceiver()

                            ScanState.TransitionType.TRANSITION -> showNewlyAssociatedDeviceDialog()

                            else -> {
                                // nothing
                            }
                        }
                        return@launch
                    }

                    // Idle means the view model is ready for a tag, so the NFC listener is
                    // attached.
                    ScanState.Idle -> startNfcListening()
                    // Activated opens the warmup screen; the loop keeps reading while isScanActive
                    // stays true.
                    ScanState.Activated -> {
                        AppNavigation.navigateToNorreNix(
                            navController,
                            "newSensorWarmupFragment",
                        )
                    }
                }
            }
        }
    }

    private fun registerBluetoothReceiver() {
        val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        ContextCompat.registerReceiver(
            requireContext(),
            bluetoothStateReceiver,
            filter,
            ContextCompat.RECEIVER_NOT_EXPORTED,
        )
        // The receiver registered above stays live only while this dialog exists; dismissing it by
        // any route unregisters the receiver.
        btDialog = ViewUtils.showAlertDialog(requireContext()) {
            setTitle(getString(R.string.enable_bluetooth_activation_title))
            setMessage(getString(R.string.enable_bluetooth_activation_msg))
            // The system Bluetooth request is started under ENABLE_BLUETOOTH_REQUEST, and its
            // answer arrives in onActivityResult.
            setPositiveButton(getString(R.string.next)) { dialog: DialogInterface, _->
                dialog.dismiss()
                startActivityForResult(
                    Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
                    ENABLE_BLUETOOTH_REQUEST,
                )
            }
            setCancelable(false)
            setOnDismissListener { _ ->
                requireContext().unregisterReceiver(bluetoothStateReceiver)
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ENABLE_BLUETOOTH_REQUEST) {
            // Acts only when the Bluetooth prompt was created; dismissing it unregisters the
            // receiver, then observation restarts.
            btDialog?.let {
                it.dismiss()
                observeScanState()
                // The foreground service is released only on Android 12 or above and only when BLE
                // permissions are held.
                if (PermissionUtils.isAndroid12OrAbove() &&
                    PermissionUtils.hasBlePermissions()
                ) {
                    viewModel.releaseForegroundService()
                }
            }
        }
    }

    private fun updateToolbar() {
        // Refreshed here and after terminal scan errors so onNavigationClick matches the icon
        // shown.
        hasActiveSensor = Bootstrapper.isSensorActive()
        if (hasActiveSensor) {
            binding.toolbar.toolbarLayout.setPageTitleRes(
                this,
                R.string.error_sensor_not_active_title,
                R.drawable.ic_close,
            )
        } else {
            binding.toolbar.toolbarLayout.setPageImage(
                this,
                R.drawable.ic_toolbar_logo,
                R.drawable.ic_menu,
            )
            binding.toolbar.toolbarLayout.setAccessibilityContentDescription(0)
        }
    }

    private fun startNfcListening() {
        tridentMainViewModel.registerNfcListener {
            // Tags are ignored while alarms are unavailable due to DND; the listener stays
            // attached so a later tag can still be taken.
            if (!NotificationUtils.isAlarmsUnavailableDnd()) {
                Log.d(TAG, "Tag detected at ${df.format(LocalDateTime.now())}")
                viewModel.activateTag(it)
                // The listener is removed after one tag, so each Idle state activates at most one
                // tag.
                stopNfcListening()
            }
        }
    }

    private fun stopNfcListening() {
        tridentMainViewModel.unregisterNfcListener()
    }

    private fun showNewlyAssociatedDeviceDialog() {
        ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Others.NewlyAssociatedDevice.key)
        ViewUtils.showAlertDialog(requireContext()) {
            setMessage(getString(R.string.sensorTransitionModal))
            setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                dialog.dismiss()
                observeScanState()
            }
            // Runs inside the builder block, so the flag is written synchronously when the dialog
            // is built, before the user taps OK.
            prefs.edit().putBoolean("SENSOR_TRANSITION_SHOWN_STATE", true).commit()
        }
    }

    private fun handleInsertFailure() {
        ServiceDirectory.INSTANCE.analyticsManager.property(Properties.SensorType.ACTIVE_SENSOR_TYPE.key, "sensor_became_inactive")
        ServiceDirectory.INSTANCE.analyticsManager.property("sensor_status", "FALSE")
        showInsertDetectAlarmDialog()
    }

    private fun handleReplaceSensor() {
        ServiceDirectory.INSTANCE.analyticsManager.property(Properties.SensorType.ACTIVE_SENSOR_TYPE.key, "sensor_became_inactive")
        ServiceDirectory.INSTANCE.analyticsManager.property("sensor_status", "FALSE")
        showReplaceSensorModal()
    }

    private fun handleSensorEnded() {
        ServiceDirectory.INSTANCE.analyticsManager.property(Properties.SensorType.ACTIVE_SENSOR_TYPE.key, "sensor_became_inactive")
        // Unlike the other two handlers, a sensor-ended alarm also logs the SENSOR_EXPIRED event.
        ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Sensor.SENSOR_EXPIRED.key)
        ServiceDirectory.INSTANCE.analyticsManager.property("sensor_status", "FALSE")
        showSensorEndedModal()
    }

    private fun checkPendingSensorAlarms() {
        // Only the first set flag is handled: insert failure, then replace sensor, then sensor
        // ended. Because each modal clears its own flag, a later resume shows the next pending
        // one.
        when {
            prefs.getBoolean("ALARM_INSERT_FAIL_DETECTION", false) -> handleInsertFailure()

            prefs.getBoolean("ALARM_REPLACE_SENSOR_DETECTION", false) -> handleReplaceSensor()

            prefs.getBoolean("ALARM_SENSOR_ENDED_DETECTION", false) -> handleSensorEnded()
        }
    }

    private fun showInsertDetectAlarmDialog() {
        sensorEndedAlertDialog = ViewUtils.showAlertDialog(requireContext()) {
            setTitle(getString(R.string.error_sensor_insertion_failure_title))
            setMessage(getString(R.string.error_sensor_insertion_failure_msg))
            setCancelable(false)
            setPositiveButton(R.string.ok) { dialog: DialogInterface, _ ->
                dialog.dismiss()
                // Clearing the flag together with the end time keeps checkPendingSensorAlarms from
                // showing this modal again on the next resume.
                prefs.edit {
                    putBoolean("ALARM_INSERT_FAIL_DETECTION", false)
                    putLong("SENSOR_ENDING_AT", 0L)
                }
                clearSensorEndedNotifications()
                // Launched in the fragment's lifecycleScope, so the agreements check stops if the
                // fragment is destroyed.
                lifecycleScope.launch { agreementsManager.checkAgreements() }
            }
        }
    }

    private fun showReplaceSensorModal() {
        sensorEndedAlertDialog = ViewUtils.showAlertDialog(requireContext()) {
            setTitle(getString(R.string.error_sensor_terminated_title))
            setMessage(getString(R.string.error_sensor_terminated_msg))
            setIcon(R.drawable.ic_warning_default_red)
            setCancelable(false)
            setPositiveButton(R.string.ok) { dialog: DialogInterface, _ ->
                dialog.dismiss()
                // Resets this modal's own flag and the stored end time, the same way the
                // insertion-failure modal does.
                prefs.edit {
                    putBoolean("ALARM_REPLACE_SENSOR_DETECTION", false)
                    putLong("SENSOR_ENDING_AT", 0L)
                }
                clearSensorEndedNotifications()
                lifecycleScope.launch { agreementsManager.checkAgreements() }
            }
        }
    }

    private fun showSensorEndedModal() {
        sensorEndedAlertDialog = ViewUtils.showAlertDialog(requireContext()) {
            setTitle(getString(R.string.error_sensor_expired_title))
            setMessage(getString(R.string.error_sensor_expired_msg))
            setIcon(R.drawable.ic_warning_default_red)
            setCancelable(false)
            setPositiveButton(R.string.ok) { dialog: DialogInterface, _ ->
                dialog.dismiss()
                // Last of the three modals; once it is acknowledged no alarm flag checked here
                // remains set.
                prefs.edit {
                    putBoolean("ALARM_SENSOR_ENDED_DETECTION", false)
                    putLong("SENSOR_ENDING_AT", 0L)
                }
                clearSensorEndedNotifications()
                lifecycleScope.launch { agreementsManager.checkAgreements() }
            }
        }
    }
}
