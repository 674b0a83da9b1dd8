/*
 * Runs the phone-settings step of the alarms tutorial and turns the events of a nav-graph-scoped
 * AlarmsTutorialViewModel into permission dialogs, a settings screen or navigation. After the view
 * is created, the fragment fills the screen, starts observing phoneSettingsTutorialEvents and only
 * then calls navigatePhoneSettings, so the view model's first event already has a listener. Each
 * permission dialog's button leads to either a system permission request or the app's details
 * settings page. Every path back from a request or a settings screen calls checkDoNotDisturbState,
 * which chooses the next event. Back presses and the toolbar arrow both go to
 * resolveInitialPhoneSettingsStep instead of popping the fragment.
 */
package com.renlalio.trident.app.ui.tutorials.alarms.view

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavOptions
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.common.SingleUseEvent
import com.renlalio.trident.app.ui.libreview.data.LibreAccountManager
import com.renlalio.trident.app.ui.startup.viewModel.StartupViewModel
import com.renlalio.trident.app.ui.tutorials.alarms.viewModel.AlarmsTutorialViewModel
import com.renlalio.trident.app.ui.tutorials.alarms.viewModel.AlarmsTutorialViewModel.PhoneSettingsTutorialEvent
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.AppNavigation
import com.renlalio.trident.app.util.NotificationUtils
import com.renlalio.trident.app.util.PermissionUtils
import com.renlalio.trident.app.util.setOnSingleClickListener
import com.airbnb.lottie.LottieDrawable
import com.freestylelibre3.app.de.R
import app.ui.binding.GlucoseSettingsBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PhoneSettingsTutorialFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {
    /**
     * Scoped to this fragment and built by the Bootstrapper factory; used only to resolve where
     * the sensor event navigates.
     */
    private val startUpViewModel: StartupViewModel by viewModels {
        Bootstrapper.getStartUpViewModelFactory()
    }

    private lateinit var binding: GlucoseSettingsBinding
    /**
     * Scoped to tutorial_apptour_graph, so the other destinations in that graph share this same
     * instance and its state.
     */
    private val alarmsViewModel: AlarmsTutorialViewModel by navGraphViewModels(R.id.tutorial_apptour_graph)
    /**
     * The three flags record which Bluetooth permissions have appeared in permission results, not
     * whether they were granted. They are fields, so a result that lacks a key carries the other
     * flags over to a later result.
     */
    private var bluetoothAdvertise: Boolean = false
    private var bluetoothConnect: Boolean = false
    private var bluetoothScan: Boolean = false
    /**
     * References are kept so dismissPermissionDialogs can close a dialog that is still open before
     * navigating or before another dialog is built.
     */
    private var nearbyDevicePermissionAlertDialog: AlertDialog? = null
    private var notificationPermissionAlertDialog: AlertDialog? = null

    /**
     * The result comes back through onActivityResult with request code 1002 and is passed on to
     * the view model, not to onSettingsResult.
     */
    private fun launchSettingsIntent() {
        startActivityForResult(PermissionUtils.createBatteryOptimizationIntent(), 1002)
    }

    /**
     * Method is called when the setting activity result is returned
     *
     * @param result
     */
    private fun onSettingsResult(result: ActivityResult) {
        // The result code is not read; the view model works out the new state itself.
        alarmsViewModel.checkDoNotDisturbState()
    }

    /**
     * Method to configure UI elements
     *
     */
    private fun initializeUi() {
        // Passing this registers the fragment as the toolbar's navigation listener, so the arrow
        // reaches onNavigationClick.
        binding.toolbar.toolbarLayout.setPageImage(
            this,
            R.drawable.ic_toolbar_logo,
            R.drawable.ic_arrow_back
        )
        // Content and the button are set up before observing so that any event handler finds a
        // ready binding.
        populateAlarmContent()
        setupNextButton()
        // Tied to viewLifecycleOwner, so the observer is removed when the view is destroyed and
        // added again with the next view.
        alarmsViewModel.phoneSettingsTutorialEvents.observe(
            viewLifecycleOwner,
            phoneSettingsTutorialObserver
        )
    }

    /**
     * The dialogs are not cancelable, so this is the only way besides their own button that they
     * close.
     */
    private fun dismissPermissionDialogs() {
        if (notificationPermissionAlertDialog?.isShowing == true) {
            notificationPermissionAlertDialog?.dismiss()
        }

        if (nearbyDevicePermissionAlertDialog?.isShowing == true) {
            nearbyDevicePermissionAlertDialog?.dismiss()
        }
    }

    /**
     * Observer that handles the events emitted by the tutorial view model.
     */
    private val phoneSettingsTutorialObserver: Observer<SingleUseEvent<PhoneSettingsTutorialEvent>> =
        Observer {
            // A null from getContentIfNotHandled makes the observer return without doing anything.
            when (it.getContentIfNotHandled() ?: return@Observer) {
                PhoneSettingsTutorialEvent.PhoneSettingsNoAccessEvent -> launchSettingsIntent()
                is PhoneSettingsTutorialEvent.PhoneSettingsDndEnforcedEvent -> {
                   // The enforced variant asks for nearby devices using the readings text, and the
                   // plain variant uses the alarms text.
                   showNearbyDevicePermissionDialog(READINGS)
                }
                is PhoneSettingsTutorialEvent.PhoneSettingsDndEvent -> {
                    showNearbyDevicePermissionDialog(ALARMS)
                }
                is PhoneSettingsTutorialEvent.PhoneSettingsGlucoseEvent -> {
                    showNotificationPermissionDialog()
                }
                // Each navigation branch closes open dialogs first so that none stays on the
                // activity window after the tutorial moves on.
                PhoneSettingsTutorialEvent.PhoneSettingsNavigateEvent -> {
                    dismissPermissionDialogs()
                    AppNavigation.navigateToTutorialAppTour(
                        navController, "DO_NOT_DISTURB_FRAGMENT"
                    )
                }
                PhoneSettingsTutorialEvent.PhoneSettingsVitaminCEvent -> {
                    dismissPermissionDialogs()
                    AppNavigation.navigateToTutorialAppTour(
                        navController, "VITAMIN_C_TUTORIAL_FRAGMENT"
                    )
                }
                PhoneSettingsTutorialEvent.PhoneSettingsSensorMismatchEvent -> {
                    dismissPermissionDialogs()
                    AppNavigation.navigateToTutorialAppTour(
                        navController, "TREATMENT_DECISIONS_SYMPTOMS_DO_NOT_MATCH_TUTORIAL_FRAGMENT"
                    )
                }
                PhoneSettingsTutorialEvent.PhoneSettingsNonActionableEvent -> {
                    dismissPermissionDialogs()
                    AppNavigation.navigateToTutorialAppTour(
                        navController, "TREATMENT_DECISIONS_NON_ACTIONABLE_TUTORIAL_FRAGMENT"
                    )
                }
                PhoneSettingsTutorialEvent.PhoneSettingsIntroEvent -> {
                    dismissPermissionDialogs()
                    AppNavigation.navigateToTutorialAppTour(
                        navController, "TREND_ARROW_TUTORIAL_FRAGMENT"
                    )
                }
                PhoneSettingsTutorialEvent.PhoneSettingsSensorEvent -> {
                    dismissPermissionDialogs()
                    // Only the exact value "HOME_FRAGMENT" goes home; any other value, for example
                    // a sensor screen name, is passed on to the NorreNix flow.
                    val sensorDestination = startUpViewModel.resolveStartFragment()
                    // Popping agreements_graph inclusively removes it and everything above it from
                    // the back stack; these options are used only in the else branch.
                    val navOptionsWithPop = NavOptions.Builder()
                        .setPopUpTo(R.id.agreements_graph, inclusive = true)
                        .build()

                    if (sensorDestination == "HOME_FRAGMENT") {
                        AppNavigation.navigateToHomeWithOptions(navController)
                    } else {
                        // Pass the destination on to the sensor activation flow
                        val navBundle = Bundle().apply {
                            // The receiving flow reads the destination under this key.
                            putString("norreNixDestination", sensorDestination)
                        }
                        AppNavigation.navigateToNorreNixWithOptions(
                            navController,
                            navBundle,
                            navOptionsWithPop
                        )
                    }
                }
                PhoneSettingsTutorialEvent.PhoneSettingsHeadphoneEvent -> {
                    dismissPermissionDialogs()
                    AppNavigation.navigateToTutorialAppTour(
                        navController, "HEADPHONES_AWARE_TUTORIAL_FRAGMENT"
                    )
                }
            }
        }

    /**
     * Lets the view model handle the back press.
     */
    private fun processBackPressed() {
        // A back press leaves the choice of step to the view model rather than leaving the screen.
        alarmsViewModel.resolveInitialPhoneSettingsStep()
    }

    /**
     * Nearby device (Bluetooth) permissions are requested from here.
     */
    private val requestMultiplePermissions = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result -> onBluetoothPermissionsResult(result) }

    /**
     * Results arrive as permission to granted pairs. For example, {ADVERTISE:true, CONNECT:true,
     * SCAN:false} sets all three flags, and the check inside the loop fires on the third entry.
     */
    private fun onBluetoothPermissionsResult(result: Map<String, Boolean>) {
        for (item in result.entries) {
            when (item.key) {
                Manifest.permission.BLUETOOTH_SCAN -> {
                    // A denied scan is recorded so that the next tap on the dialog opens app
                    // settings instead of the system prompt.
                    if (!item.value)
                        PermissionUtils.setNearbyDialogShown(true)
                    bluetoothScan = true
                }
                Manifest.permission.BLUETOOTH_ADVERTISE -> bluetoothAdvertise = true
                Manifest.permission.BLUETOOTH_CONNECT -> bluetoothConnect = true
            }
            // The check sits inside the loop, so it runs on the entry that completes the set,
            // marks the popup as shown and re-checks the state once.
            if (bluetoothConnect && bluetoothAdvertise && bluetoothScan) {
                PermissionUtils.setNearByDevicesPermissionPopupShown(true)
                alarmsViewModel.checkDoNotDisturbState()
                // The flags are cleared so that the next result needs all three keys again.
                bluetoothConnect = false
                bluetoothAdvertise = false
                bluetoothScan = false
            }
        }
    }

    /**
     * Notification permission requested from here.
     */
    private val requestPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { onPermissionResult(it) }

    /**
     * Used by both dialogs to open the app details settings; on return, onSettingsResult re-checks
     * the state.
     */
    private val startActivityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onSettingsResult(it)
        }

    /**
     * Whatever the user chose, the next step comes from checkDoNotDisturbState.
     */
    private fun onPermissionResult(granted: Boolean) {
        alarmsViewModel.checkDoNotDisturbState()
    }

    /**
     * Each tap only re-checks the state; the observer reacts to the event that results.
     */
    private fun setupNextButton() {
        binding.btnNext.setOnSingleClickListener {
            alarmsViewModel.checkDoNotDisturbState()
        }
    }

    /**
     * Method to populate alarms description
     *
     */
    private fun populateAlarmContent() {
        binding.txtGlucoseAlarmHeader.text = getString(R.string.alarms_tutorial_check_settings)
        // The check-phone-settings message is shown only when no alarm is enabled and the
        // account's alarms setting is off.
        if (!NotificationUtils.isAnyAlarmEnabled() && !LibreAccountManager.isRweOptional()) {
            binding.txtGlucoseAlarmTitle.text = getString(R.string.phone_settings_check_msg)
        } else {
            binding.txtGlucoseAlarmTitle.text =
                getString(R.string.alarms_tutorial_check_settings_msg1)
        }
        // LinkMovementMethod makes any links in the title text clickable.
        binding.txtGlucoseAlarmTitle.movementMethod = LinkMovementMethod.getInstance()
        // The animation repeats until the view goes away.
        binding.lottieAnimationView.setAnimation(R.raw.fls2_t4)
        binding.lottieAnimationView.repeatCount = LottieDrawable.INFINITE
    }

    /**
     * Any dialogFor other than READINGS or ALARMS leaves the message null, so the dialog shows
     * only its title and button.
     */
    private fun showNearbyDevicePermissionDialog(dialogFor: String) {
        dismissPermissionDialogs()
        val message = when (dialogFor) {
            READINGS -> {
                getString(R.string.allow_nearby_device_readings_body)
            }
            ALARMS -> {
                getString(R.string.allow_nearby_device_alarms_body)
            }
            else -> {
                null
            }
        }

        // The dialog is not cancelable, so only its button or dismissPermissionDialogs closes it.
        nearbyDevicePermissionAlertDialog = AlertDialog.Builder(
            requireActivity(),
            R.style.Abbott_Dialog_Alert,
        )
            .setTitle(getString(R.string.allow_nearby_device_title))
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(getString(R.string.next_UPPERCASE)) { dialog, _ ->
                dialog.dismiss()
                // shouldShowRequestPermissionRationale returns false both before the first request
                // and after a denial the user made permanent. The stored nearby flag separates
                // these: if it is set, the user goes to app settings; if not, the system prompt is
                // shown.
                activity?.let { activity ->
                    if (!activity.shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT)) {
                        if (PermissionUtils.hasShownNearbyDialog()) {
                            val redirectMessage = { "Nearby Device Permission Redirect to app settings, they have to find the right permission" }
                            PermissionUtils.setNearByDevicesPermissionPopupShown(true)
                            val packageName = activity.packageName
                            // Sets the popup-shown flag and opens this app's details page, where
                            // the user must grant the permission by hand.
                            startActivityResultLauncher.launch(Intent().apply {
                                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                data = Uri.fromParts("package", packageName, null)
                            })
                        } else {
                            requestNearbyBlePermissions()
                        }
                    } else {
                        val redirectMessage = { "Nearby Device Permission Redirect to app settings, they have to find the right permission" }
                        // When a rationale is due, this branch also sends the user to app settings
                        // instead of asking again.
                        PermissionUtils.setNearByDevicesPermissionPopupShown(true)
                        val packageName = activity.packageName
                        startActivityResultLauncher.launch(Intent().apply {
                            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            data = Uri.fromParts("package", packageName, null)
                        })
                    }
                }
            }
            .create()
        nearbyDevicePermissionAlertDialog?.show()
    }

    /**
     * The three nearby-device permissions exist only from API 31, so on API 30 and lower nothing
     * is requested and no result callback runs.
     */
    private fun requestNearbyBlePermissions() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            val permissions = arrayOf(
                Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN
            )
            // The launch is posted through lifecycleScope on the main dispatcher, so it is
            // cancelled if the fragment is destroyed first.
            lifecycleScope.launch {
                withContext(Dispatchers.Main) {
                    requestMultiplePermissions.launch(permissions)
                }
            }
        }
    }

    /**
     * Only the notification dialog is closed here, so a nearby-device dialog that is open stays
     * visible.
     */
    private fun showNotificationPermissionDialog() {
        if (notificationPermissionAlertDialog?.isShowing == true) {
            notificationPermissionAlertDialog?.dismiss()
        }

        notificationPermissionAlertDialog = AlertDialog.Builder(
            requireActivity(),
            R.style.Abbott_Dialog_Alert,
        )
            .setTitle(getString(R.string.post_notification_permission_title))
            .setMessage(getString(R.string.post_notification_permission_body))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.next_UPPERCASE)) { dialog, _ ->
                dialog.dismiss()
                // If a rationale is due, the user is sent to app settings; otherwise the system
                // prompt is shown.
                activity?.let { activity ->
                    if (activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                        val redirectMessage = { "Notification Permission Redirect to app settings, they have to find the right permission" }
                        val packageName = activity.packageName
                        startActivityResultLauncher.launch(Intent().apply {
                            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            data = Uri.fromParts("package", packageName, null)
                        })
                    } else {
                        requestNotificationPermissionSystem()
                    }
                    // The flag is set on both paths, right after the settings screen or the
                    // request is started.
                    PermissionUtils.setNotificationPermissionPopupShown(true)
                }
            }
            .create()
        notificationPermissionAlertDialog?.show()
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33; below that, no request is made
     * and onPermissionResult is not called.
     */
    private fun requestNotificationPermissionSystem() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            lifecycleScope.launch {
                withContext(Dispatchers.Main) {
                    requestPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering with this fragment as owner keeps the callback active only while the
        // fragment is started and removes it when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Not attached to the container; the fragment system adds the returned root.
        binding = GlucoseSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeUi()
        // Called after the observer is set up so that the event it triggers is handled.
        alarmsViewModel.navigatePhoneSettings()
    }

    override fun onNavigationClick() {
        processBackPressed()
    }

    /**
     * Receives the request code 1002 result from launchSettingsIntent along with any other legacy
     * results.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The view model receives the raw request code, result code and intent and decides what
        // they mean.
        alarmsViewModel.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Results from the registerForActivityResult launchers come through their own callbacks, not
     * this method.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The request code and grant results are not passed on; the view model re-checks access
        // itself.
        alarmsViewModel.onDoNotDisturbAccessChecked()
    }

    /**
     * Keys used by the event handler and showNearbyDevicePermissionDialog to pick the
     * nearby-device dialog text.
     */
    companion object {
        const val READINGS = "Readings"
        const val ALARMS = "Alarms"
    }
}
