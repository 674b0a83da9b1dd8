package com.renlalio.trident.app.ui.tutorials.alarmsFirstTime.view

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.navGraphViewModels
import app.ui.binding.GlucoseSettingsBinding
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.common.SingleUseEvent
import com.renlalio.trident.app.ui.tutorials.alarmsFirstTime.viewModel.FirstTimeAlarmsTutorialViewModel
import com.renlalio.trident.app.ui.tutorials.alarmsFirstTime.viewModel.FirstTimeAlarmsTutorialViewModel.PhoneSettingsTutorialEvent
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.PermissionUtils
import com.renlalio.trident.app.util.navigateToAction
import com.renlalio.trident.app.util.setOnSingleClickListener
import com.freestylelibre3.app.de.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FirstTimePhoneSettingsFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    /**
     * Scoped to the tutorial nav graph, so all screens of that graph share this instance.
     */
    private val firstTimeAlarmsTutorialViewModel: FirstTimeAlarmsTutorialViewModel by navGraphViewModels(R.id.tutorial_first_time_alarms)
    private lateinit var binding: GlucoseSettingsBinding
    private var notificationPermissionAlertDialog: AlertDialog? = null
    private var nearbyDevicePermissionAlertDialog: AlertDialog? = null
    private var bluetoothAdvertise: Boolean = false
    private var bluetoothConnect: Boolean = false
    private var bluetoothscan: Boolean = false
    private val TAG = "FirstTimePhoneSettingsFragment"
    /**
     * Each Bluetooth permission sets its flag whether or not it was granted. The view model
     * re-reads the real grant state itself. If the result map lacks any of the three, as on a
     * cancelled request, no recheck runs and the flags carry over to the next launch.
     */
    private val requestMultiplePermissions =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
            results.forEach { (permission, isGranted) ->
                when (permission) {
                    Manifest.permission.BLUETOOTH_CONNECT -> {
                        bluetoothConnect = true
                    }
                    Manifest.permission.BLUETOOTH_ADVERTISE -> {
                        bluetoothAdvertise = true
                    }
                    Manifest.permission.BLUETOOTH_SCAN -> {
                        // A denied scan permission is recorded so the next Next tap goes to app
                        // settings instead of asking again. See the check in
                        // onNearbyDevicesDialogNext.
                        if (!isGranted) {
                            PermissionUtils.setNearbyDialogShown(true)
                        }
                        bluetoothscan = true
                    }
                }
                // This is checked inside the loop, so it fires once, on whichever entry completes
                // the set. The flags are then reset for a later request.
                if (bluetoothAdvertise && bluetoothConnect && bluetoothscan) {
                    PermissionUtils.setNearByDevicesPermissionPopupShown(true)
                    getViewModel().checkPhoneSettingsTutorial()
                    bluetoothAdvertise = false
                    bluetoothConnect = false
                    bluetoothscan = false
                }
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeUi()

        getViewModel().onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = GlucoseSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }
    private fun getViewModel() = firstTimeAlarmsTutorialViewModel

    private fun dismissPermissionDialogs() {
        if (notificationPermissionAlertDialog?.isShowing == true)
            notificationPermissionAlertDialog?.dismiss()
        if (nearbyDevicePermissionAlertDialog?.isShowing == true)
            nearbyDevicePermissionAlertDialog?.dismiss()
    }

    private fun initializeUi() = with(binding) {
        toolbar.toolbarLayout.setPageTitleRes(this@FirstTimePhoneSettingsFragment, R.string.alarms_tutorial_receive_alarms, R.drawable.ic_arrow_back)
        bindTutorialText()
        setupNextButton()
        getViewModel().phoneSettingsTutorialEvent.observe(viewLifecycleOwner, firstTimePhoneSettingsTutorialObserver)
    }

    private fun setupNextButton() = with(binding) {
        setOnSingleClickListener(btnNext) {
            // The click can arrive after the fragment is detached.
            if (isAdded) getViewModel().checkPhoneSettingsTutorial()
        }
    }

    private fun bindTutorialText() = with(binding) {

        txtGlucoseAlarmHeader.text = getString(R.string.alarms_tutorial_check_settings)

        txtGlucoseAlarmTitle.text = getString(R.string.alarms_tutorial_check_settings_msg1)
        val fullText = getString(R.string.alarms_tutorial_check_settings_msg1)
        // Split at the first blank line: "A\n\nB" gives index 1, title "A", subtitle "B". The +2
        // skips both newlines. With no blank line the whole text goes to the title and the
        // subtitle is left untouched.
        val indexOfFirstParagraphBreak = fullText.indexOf("\n\n")

        if (indexOfFirstParagraphBreak != -1) {
            txtGlucoseAlarmTitle.text = fullText.substring(0, fullText.indexOf("\n\n"))
            txtGlucoseAlarmSubTitle.text = fullText.substring(fullText.indexOf("\n\n") + 2)
        } else {
            txtGlucoseAlarmTitle.text = fullText
        }
        // Makes links inside the title text clickable.
        txtGlucoseAlarmTitle.setMovementMethod(LinkMovementMethod.getInstance())

        lottieAnimationView.setAnimation(R.raw.fls2_t4)

        // A repeat count of -1 loops the Lottie animation indefinitely.
        lottieAnimationView.setRepeatCount(-1)
    }

    /**
     * The grant flag is ignored; the view model re-evaluates the actual permission state.
     */
    private fun onLocationPermissionResult(isGranted: Boolean) {
        getViewModel().checkPhoneSettingsTutorial()
    }

    private fun onSettingsResult(result: ActivityResult) {
        getViewModel().checkPhoneSettingsTutorial()
    }

    private val requestPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { result ->
            onLocationPermissionResult(result)
        }
    private val startActivityResultLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            onSettingsResult(it)
        }
    /**
     * getContentIfNotHandled returns null once the event was consumed. A re-delivered event, such
     * as after a new view observes, then matches no branch and repeats nothing.
     */
    private val firstTimePhoneSettingsTutorialObserver = Observer<SingleUseEvent<PhoneSettingsTutorialEvent>> { singleUseEvent ->
        val phoneSettingsTutorialEvent = singleUseEvent.getContentIfNotHandled()

        if (phoneSettingsTutorialEvent is PhoneSettingsTutorialEvent.RequestPhonePermission) {
            openAppSettingsForResult(phoneSettingsTutorialEvent.requestCode)
        } else if (
            phoneSettingsTutorialEvent is PhoneSettingsTutorialEvent.ShowNotificationSettings) {
            showNotificationPermissionDialog()
        } else if (phoneSettingsTutorialEvent is PhoneSettingsTutorialEvent.ShowPermissionRationale) {
            showNearbyDevicesDialog()
        } else if (phoneSettingsTutorialEvent == PhoneSettingsTutorialEvent.PhoneSettingsCompleted) {
            // Open dialogs are closed before leaving so they do not outlive this screen.
            dismissPermissionDialogs()
            navController.navigateToAction(R.id.action_FirstTimePhoneSettingsFragment_To_FirstTimeDoNotDisturbFragment)
        }
    }

    /**
     * The request code reaches onActivityResult, which forwards it to the view model.
     */
    private fun openAppSettingsForResult(requestCode: Int) {
        val intent = PermissionUtils.createBatteryOptimizationIntent()
        startActivityForResult(intent, requestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        getViewModel().onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActionClick() {
        super.onActionClick()
    }

    override fun onNavigationClick() {
        onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        getViewModel().onActivityResult(requestCode, resultCode, data)
    }

    private fun showNearbyDevicesDialog() {
        // Only one permission dialog is shown at a time.
        dismissPermissionDialogs()
        // Not cancelable, so only the Next button closes it and advances the flow.
        nearbyDevicePermissionAlertDialog = AlertDialog.Builder(
            requireActivity(), R.style.Abbott_Dialog_Alert
        )
            .setTitle(getString(R.string.allow_nearby_device_title)).setMessage(
                getString(R.string.allow_nearby_device_alarms_body))
            .setCancelable(
                false
            )
            .setPositiveButton(
                getString(R.string.next_UPPERCASE),
                ::onNearbyDevicesDialogNext
            ).create()
        nearbyDevicePermissionAlertDialog?.show()
    }

    private fun onNearbyDevicesDialogNext(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
        val context = activity ?: return
        // The rationale flag is false both before the first request and after a permanent denial.
        // hasShownNearbyDialog tells these apart: ask directly only the first time, otherwise open
        // the app details screen.
        if (!context.shouldShowRequestPermissionRationale(
                Manifest.permission.BLUETOOTH_CONNECT
            ) && !PermissionUtils.hasShownNearbyDialog()
        ) {
            requestNearbyDevicesPermissions()
        } else {
            val redirectMessage = { "Redirect to app settings, they have to find the right permission" }
            PermissionUtils.setNearByDevicesPermissionPopupShown(true)
            val packageName: String = context.packageName
            // Returning from settings triggers onSettingsResult, which re-runs the tutorial check.
            startActivityResultLauncher.launch(
                Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", packageName, null)
                )
            )
        }
    }

    private fun requestNearbyDevicesPermissions() {
        // Greater than R means API 31 and up, where these runtime permissions exist. On older
        // versions nothing is requested and no recheck follows from here.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            val nearByBLEDevicePermissions = arrayOf(
                Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN,
            )
            // Permission launchers must be launched on the main thread.
            lifecycleScope.launch {
                withContext(Dispatchers.Main) {
                    requestMultiplePermissions.launch(nearByBLEDevicePermissions)
                }
            }
        }
    }

    private fun showNotificationPermissionDialog() {
        if (notificationPermissionAlertDialog?.isShowing == true) notificationPermissionAlertDialog?.dismiss()
        notificationPermissionAlertDialog = AlertDialog.Builder(
            requireActivity(), R.style.Abbott_Dialog_Alert
        )
            .setTitle(getString(R.string.post_notification_permission_title)).setMessage(getString(R.string.post_notification_permission_body)).setCancelable(
                false
            ).setPositiveButton(
                getString(R.string.next_UPPERCASE),
                ::onNotificationDialogNext
            ).create()
        notificationPermissionAlertDialog?.show()
    }

    private fun onNotificationDialogNext(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
        val context = activity ?: return

        // A true rationale means the user denied once already, so send them to the app details
        // screen. Otherwise ask directly.
        if (context.shouldShowRequestPermissionRationale(
                Manifest.permission.POST_NOTIFICATIONS
            )
        ) {
            val redirectMessage = { "Notification Permission Redirect to app settings, they have to find the right permission" }
            val packageName: String = context.packageName
            startActivityResultLauncher.launch(
                Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", packageName, null)
                )
            )
        } else {
            requestNotificationPermission()
        }
        // The popup is marked shown on both branches.
        PermissionUtils.setNotificationPermissionPopupShown(true)
    }

    private fun requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33. Below that nothing is
        // launched, so no recheck follows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            lifecycleScope.launch {
                withContext(Dispatchers.Main) {
                    requestPermission.launch(
                        Manifest.permission.POST_NOTIFICATIONS
                    )
                }
            }
        }
    }
}
