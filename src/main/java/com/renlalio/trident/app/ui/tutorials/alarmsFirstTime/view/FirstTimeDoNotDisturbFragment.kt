package com.renlalio.trident.app.ui.tutorials.alarmsFirstTime.view

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.NavOptions
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.services.notificationService.TridentNotificationsManager
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.startup.viewModel.StartupViewModel
import com.renlalio.trident.app.ui.tutorials.alarmsFirstTime.viewModel.FirstTimeAlarmsTutorialViewModel
import com.renlalio.trident.app.ui.tutorials.alarmsFirstTime.viewModel.FirstTimeAlarmsTutorialViewModel.TutorialNavigationEvent
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.AppNavigation
import com.renlalio.trident.app.util.navigateToAction
import com.airbnb.lottie.LottieDrawable
import com.freestylelibre3.app.de.R
import app.ui.binding.DoNotDisturbBinding
import preferences.DndPreferences

class FirstTimeDoNotDisturbFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    /**
     * Scoped to the tutorial nav graph, so every screen in that graph shares one view model
     * instance.
     */
    private val firstTimeAlarmsTutorialViewModel: FirstTimeAlarmsTutorialViewModel by navGraphViewModels(R.id.tutorial_first_time_alarms)
    private val startUpViewModel by viewModels<StartupViewModel> { Bootstrapper.getStartUpViewModelFactory() }
    private var nextClickTime: Long = 0
    private var dndDialog: AlertDialog? = null
    private lateinit var binding: DoNotDisturbBinding
    private lateinit var startActivityResultLauncher: ActivityResultLauncher<Intent>
    override fun onActionClick() = super<AppToolbar.NavigationClickListener>.onActionClick()

    override fun onNavigationClick() {
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The launcher is registered in onCreate because the Activity Result API requires
        // registration before the fragment reaches STARTED. Registering it later throws an
        // IllegalStateException.
        startActivityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onActivityResultReceived(it)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DoNotDisturbBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeUi()
        // Called after the observer is attached in initializeUi, so events it triggers reach this
        // screen.
        firstTimeAlarmsTutorialViewModel.onStart()
    }

    private fun initializeUi() {
        binding.toolbar.toolbarLayout.setPageTitleRes(this, R.string.alarms_tutorial_receive_alarms, R.drawable.ic_arrow_back)
        bindAnimationAndText()
        setupNextButton()
        firstTimeAlarmsTutorialViewModel.firstTimeDoNotDisturbUiState.observe(viewLifecycleOwner, firstTimeDoNotDisturbUiObserver)
    }

    /**
     * When the next button is clicked the view model is asked for do not disturb access
     */
    @Synchronized
    private fun setupNextButton() {
        binding.btnNext.setOnClickListener { v -> onNextClicked(v) }
    }

    private fun onNextClicked(v: View) {
        // elapsedRealtime is monotonic, so changing the wall clock cannot bypass or extend the
        // debounce.
        val actualTime = SystemClock.elapsedRealtime()
        val timeDifference = actualTime - nextClickTime
        // ignore clicks within one second of the previous accepted click
        if (timeDifference < 1000L) {
            return
        }

        // Only accepted clicks move the window. With clicks at 5000, 5600 and 6100 ms, the second
        // is ignored and the third is accepted.
        nextClickTime = actualTime

        if (isAdded) {
            firstTimeAlarmsTutorialViewModel.requestDoNotDisturbAccess()
        }
    }

    private val firstTimeDoNotDisturbUiObserver = Observer<TutorialNavigationEvent?> {
        onUiEvent(it)
    }

    private fun onUiEvent(event: TutorialNavigationEvent?) {
        when (event) {
            TutorialNavigationEvent.GoToAlarmsConfig -> {
                // Channels and the completion flag are set even when the fragment is detached;
                // only navigation is guarded.
                tridentNotificationsManager.createDndNotificationChannels()
                DndPreferences.setFirstTimeTutorialCompleted(true)
                val navOptions: NavOptions = NavOptions.Builder()
                        .setPopUpTo(R.id.agreements_graph, true).build()
                val destination: String? = startUpViewModel.getNorreNixDestination()
                if (isAdded) {
                    // Any destination other than this literal, including null, goes to sensor
                    // activation and is passed along as an argument.
                    if (destination == "HOME_FRAGMENT") {
                        AppNavigation.navigateToHomeWithOptions(navController)
                    } else {
                        val bundle = Bundle()
                        bundle.putString("norreNixDestination", destination)
                        AppNavigation.navigateToNorreNixWithOptions(navController, bundle, navOptions)
                    }
                }
            }
            is TutorialNavigationEvent.RequestDoNotDisturbAccess -> showDndPermissionDialog()

            TutorialNavigationEvent.GoToHome -> {
                tridentNotificationsManager.createDndNotificationChannels()
                DndPreferences.setFirstTimeTutorialCompleted(true)
                val navOptions: NavOptions = NavOptions.Builder()
                        .setPopUpTo(R.id.tutorial_first_time_alarms, true).build()
                if (isAdded) {
                    navController.navigateToAction(
                            R.id.alarms_graph,
                            null,
                            navOptions
                    )
                }
            }
            else -> {}
        }
    }

    private fun bindAnimationAndText() {
        binding.lottieAnimationView.setAnimation(R.raw.dnd_lottie)
        binding.lottieAnimationView.setRepeatCount(LottieDrawable.INFINITE)
        binding.lottieAnimationView.loop(true)
        binding.lottieAnimationView.playAnimation()
        binding.txtDoNotDisturbHeader.text = this.getString(R.string.dnd_title)
        binding.txtDoNotDisturbTitle.text = this.getString(R.string.dnd_message_android)
    }

    /**
     * Dialog shown to prompt the user to grant the Do Not Disturb override permission in the phone settings
     */
    private fun showDndPermissionDialog() {
        // Any dialog still on screen is dismissed before its reference is replaced, so two prompts
        // never stack.
        if (dndDialog?.isShowing == true) {
            dndDialog?.dismiss()
        }

        dndDialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.dnd_override_permissions_title).setMessage(R.string.dnd_override_permissions_android)
            .setPositiveButton(R.string.nav_phone_settings, ::onSettingsButtonClick)
            .setNegativeButton(R.string.cancel, ::onCancelButtonClick).setCancelable(false).create()
        dndDialog?.show()
    }

    private fun onSettingsButtonClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        try {
            startActivityResultLauncher.launch(Intent(ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS))
        } catch (e: Exception) {
            val stack: Array<StackTraceElement> = e.stackTrace
            val message = "ShowDoNotDisturbDialog setPositiveButton Error : $stack"
        }
    }

    private fun onCancelButtonClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        // Cancelling finishes the tutorial without access instead of asking again.
        firstTimeAlarmsTutorialViewModel.onTutorialCompleted()
    }

    private fun onActivityResultReceived(activityResult: ActivityResult?) {
        // The result code is not read. Access is always re-checked through the view model after
        // returning from the settings screen.
        firstTimeAlarmsTutorialViewModel.continueIfDoNotDisturbGranted()
    }
}
