package com.renlalio.trident.app.ui.tutorials.alarms.view

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.NavOptions
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.startup.viewModel.StartupViewModel
import com.renlalio.trident.app.ui.tutorials.alarms.viewModel.AlarmsTutorialViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.AppNavigation
import com.freestylelibre3.app.de.R
import app.ui.binding.DoNotDisturbEnforcedBinding

/**
 * A Fragment displaying information on Do Not Disturb Enforcement requirements.
 */
class DoNotDisturbEnforcedFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    private lateinit var binding: DoNotDisturbEnforcedBinding
    /**
     * Scoped to the tutorial app-tour graph, so this instance is shared with the other fragments
     * in that graph.
     */
    private val alarmsTutorialViewModel: AlarmsTutorialViewModel by navGraphViewModels(R.id.tutorial_apptour_graph)
    private val startUpViewModel: StartupViewModel by viewModels { Bootstrapper.startUpViewModelFactory }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The callback is tied to this fragment's lifecycle, so it is removed when the fragment is
        // destroyed. Back presses go to the view model instead of popping the back stack.
        requireActivity().onBackPressedDispatcher.addCallback(this) { processBackPressed() }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DoNotDisturbEnforcedBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onNavigationClick() {
        processBackPressed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initializeUi()
    }

    private fun initializeUi() {
        binding.toolbar.toolbarLayout.setPageTitleWithBack(
            this,
            getString(R.string.alarms),
            R.drawable.ic_arrow_back
        )
        populateViews()
        bindClickListeners()
    }

    override fun onResume() {
        super.onResume()
        // Runs again on return from the system settings screen, letting the view model react to a
        // change in access.
        alarmsTutorialViewModel.onDoNotDisturbEnforcedTutorialResumed()
    }

    private fun bindClickListeners() {
        binding.btnPhoneSettings.setOnClickListener {
            onPhoneSettingsClicked()
        }
        // Observing with the view lifecycle detaches the observer when the view is destroyed, so a
        // recreated view does not get a duplicate.
        alarmsTutorialViewModel.doNotDisturbEnforcedTutorialEvents
            .observe(viewLifecycleOwner, doNotDisturbEnforcedObserver)
    }

    private fun onPhoneSettingsClicked() {
        alarmsTutorialViewModel.requestDoNotDisturbEnforcedAccess()
    }

    private fun populateViews() {
        binding.imgTop.setImageResource(R.drawable.svg_danger_warning)
        binding.txtDoNotDisturbEnforcedHeader.text =
            getString(R.string.dnd_force_permission_android_title)
        binding.txtDoNotDisturbEnforcedTitle.text =
            getString(R.string.dnd_force_permission_android_message)
        binding.txtDoNotDisturbEnforcedSubTitle.text = buildPermissionSteps()
    }

    private fun processBackPressed() {
        alarmsTutorialViewModel.startDoNotDisturbEnforcedTutorial()
    }

    private val doNotDisturbEnforcedObserver =
        Observer<AlarmsTutorialViewModel.DoNotDisturbEnforcedTutorialEvent> { handleViewModelState(it) }

    private fun buildPermissionSteps(): String {
        val step0: String = getString(R.string.app_name)
        val step1 = getString(R.string.dnd_force_permission_android_step_one)
        // The app name fills the format placeholder in step two.
        val step2 =
            String.format(getString(R.string.dnd_force_permission_android_step_two), step0)
        val step3 = getString(R.string.dnd_force_permission_android_step_three)
        val step4 = getString(R.string.dnd_force_permission_android_step_four)

        // Each step, the last included, ends with a newline: "1. a\n2. b\n3. c\n4. d\n".
        return buildString {
            append("1. $step1")
            appendLine()
            append("2. $step2")
            appendLine()
            append("3. $step3")
            appendLine()
            append("4. $step4")
            appendLine()
        }
    }

    private fun handleViewModelState(it: AlarmsTutorialViewModel.DoNotDisturbEnforcedTutorialEvent) {
        when (it) {
            AlarmsTutorialViewModel.DoNotDisturbEnforcedTutorialEvent.DoNotDisturbEnforcedDismissedEvent -> {
                tridentMainViewModel.settleUiAtPostWelcome()
                // Pops the agreements graph inclusively so Back cannot return to it. Only the
                // sensor-activation route uses these options.
                val navOptions = NavOptions.Builder().setPopUpTo(R.id.agreements_graph, true).build()
                val sensorDestination = startUpViewModel.getNorreNixDestination()
                // Compared against a fixed string; any other value, null included, takes the
                // sensor-activation route.
                if (sensorDestination == "HOME_FRAGMENT") {
                    AppNavigation.navigateToHomeWithOptions(navController)
                } else {
                    val bundle = Bundle().apply {
                        // The destination travels to sensor activation under this key.
                        putString("norreNixDestination", sensorDestination)
                    }
                    AppNavigation.navigateToNorreNixWithOptions(
                        navController,
                        startupBundle = bundle,
                        navOptions = navOptions
                    )
                }
            }

            AlarmsTutorialViewModel.DoNotDisturbEnforcedTutorialEvent.DoNotDisturbEnforcedDoneEvent -> {
                AppNavigation.navigateToTutorialAppTour(
                    navController,
                    "DO_NOT_DISTURB_FRAGMENT"
                )
            }

            is AlarmsTutorialViewModel.DoNotDisturbEnforcedTutorialEvent.RequestCodeEvent -> {
                val i = Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
                // Opens the system screen for Do Not Disturb access, using the request code
                // carried by the event.
                startActivityForResult(i, it.requestCode)
            }
        }
    }
}
