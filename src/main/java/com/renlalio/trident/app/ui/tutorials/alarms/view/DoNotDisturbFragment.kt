/*
 * Shows a do-not-disturb tutorial screen with a looping animation. The next button, system back,
 * toolbar back and the result from the settings screen are all passed to AlarmsTutorialViewModel.
 * The view model replies through doNotDisturbTutorialEvents, and handleUiEvent turns each reply
 * into navigation, a permission dialog, or the move to the start destination. The tutorial view
 * model is tied to the tutorial_apptour_graph back-stack entry, so its state outlives this
 * fragment while that graph is on the stack.
 */
package com.renlalio.trident.app.ui.tutorials.alarms.view

import android.animation.ObjectAnimator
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
import com.renlalio.trident.app.util.ViewUtils
import com.freestylelibre3.app.de.R
import app.ui.binding.DoNotDisturbBinding

class DoNotDisturbFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    /**
     * Scoped to the navigation graph rather than this fragment, so a recreated fragment gets the
     * same instance and its pending state.
     */
    private val alarmsTutorialViewModel: AlarmsTutorialViewModel by navGraphViewModels(R.id.tutorial_apptour_graph)
    private val startUpViewModel: StartupViewModel by viewModels { Bootstrapper.startUpViewModelFactory }
    /**
     * Held as a field so one observer instance is registered each time the view is created; it
     * forwards every event to handleUiEvent.
     */
    private val doNotDisturbUiObserver =
        Observer<AlarmsTutorialViewModel.DoNotDisturbTutorialEvent> { handleUiEvent(it) }

    private lateinit var binding: DoNotDisturbBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is bound to this fragment's lifecycle and replaces the default back
        // behaviour, so back never simply pops this screen.
        requireActivity().onBackPressedDispatcher.addCallback(this) { processBackPressed() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DoNotDisturbBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initializeUi()

        // Runs after initializeUi, so the event observer is already registered when the view model
        // is told the screen has resumed.
        alarmsTutorialViewModel.onDoNotDisturbEnforcedTutorialResumed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The request code arrives here when the settings screen opened from the permission dialog
        // returns. It is forwarded unchanged, and the view model decides what happens next.
        alarmsTutorialViewModel.onDoNotDisturbTutorialResult(requestCode, resultCode, data)
    }

    override fun onNavigationClick() {
        processBackPressed()
    }

    private fun initializeUi() {
        binding.toolbar.toolbarLayout.setPageImage(this, R.drawable.ic_toolbar_logo, R.drawable.ic_arrow_back)

        setupContent()
        setupNextButtonListener()
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so
        // events never touch a stale binding.
        alarmsTutorialViewModel.doNotDisturbTutorialEvents.observe(viewLifecycleOwner, doNotDisturbUiObserver)
    }

    private fun setupNextButtonListener() {
        binding.btnNext.setOnClickListener { alarmsTutorialViewModel.requestDoNotDisturbTutorial() }
    }

    private fun setupContent() {
        binding.lottieAnimationView.setAnimation(R.raw.dnd_lottie)
        binding.lottieAnimationView.repeatCount = ObjectAnimator.INFINITE
        binding.lottieAnimationView.enableMergePathsForKitKatAndAbove(true)
        binding.lottieAnimationView.playAnimation()
        binding.txtDoNotDisturbHeader.text = getString(R.string.dnd_title)
        binding.txtDoNotDisturbTitle.text = getString(R.string.dnd_message_android)
    }

    private fun processBackPressed() {
        // System back and the toolbar's back arrow both end here and restart the tutorial flow in
        // the view model instead of leaving the screen.
        alarmsTutorialViewModel.startDoNotDisturbTutorial()
    }

    private fun handleUiEvent(event: AlarmsTutorialViewModel.DoNotDisturbTutorialEvent) {
        when (event) {
            AlarmsTutorialViewModel.DoNotDisturbTutorialEvent.DoNotDisturbTutorialShownEvent -> AppNavigation.navigateToTutorialAppTour(
                navController,
                "DO_NOT_DISTURB_ENFORCED_FRAGMENT"
            )

            AlarmsTutorialViewModel.DoNotDisturbTutorialEvent.DoNotDisturbTutorialDoneEvent -> AppNavigation.navigateToTutorialAppTour(
                navController,
                "PHONE_SETTINGS_TUTORIAL_FRAGMENT"
            )

            is AlarmsTutorialViewModel.DoNotDisturbTutorialEvent.DoNotDisturbTutorialRequestCodeEvent -> {
                ViewUtils.showAlertDialog(requireContext()) {
                    setTitle(R.string.dnd_override_permissions_title)
                    setMessage(R.string.dnd_override_permissions_android)
                    setPositiveButton(R.string.nav_phone_settings) { di, _ ->
                        di.dismiss()
                        // event.requestCode returns through onActivityResult, which is how the
                        // view model recognises this settings round trip.
                        startActivityForResult(
                            Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS),
                            event.requestCode
                        )
                    }
                    setNegativeButton(R.string.cancel) { di, _ ->
                        di.dismiss()
                        alarmsTutorialViewModel.showDoNotDisturbTutorial()
                    }
                    // Back and outside taps cannot dismiss the dialog, so the flow always ends in
                    // either the settings screen or showDoNotDisturbTutorial.
                    setCancelable(false)
                }
            }

            AlarmsTutorialViewModel.DoNotDisturbTutorialEvent.DoNotDisturbTutorialHomeEvent -> {
                // Marks the UI as past the welcome flow before leaving the tutorial.
                tridentMainViewModel.settleUiAtPostWelcome()
                val navOptions =
                    NavOptions.Builder().setPopUpTo(R.id.agreements_graph, true).build()
                val destination = startUpViewModel.resolveStartFragment()
                // For example, if resolveStartFragment returns "HOME_FRAGMENT", home is opened
                // without navOptions. Any other string is passed as the norreNixDestination
                // argument.
                if ("HOME_FRAGMENT" == destination) {
                    AppNavigation.navigateToHomeWithOptions(navController)
                } else {
                    val norreNixArgs = Bundle()
                    norreNixArgs.putString("norreNixDestination", destination)
                    AppNavigation.navigateToNorreNixWithOptions(navController, norreNixArgs, navOptions)
                }
            }
        }
    }
}
