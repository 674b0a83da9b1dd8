/*
 * Shows the trend-arrow tutorial screen and turns events from a view model shared across the
 * tutorial app tour graph into navigation. Tapping Next, pressing system back or tapping toolbar
 * back only tells the view model what happened. The view model answers through a LiveData event
 * that the fragment observes. Each event either routes to another tutorial through
 * TutorialAppTourEntryPointFragment, starts the battery-optimization settings screen for a result,
 * or leaves the tour for home or sensor activation. Activity results go back to the view model, so
 * the fragment itself holds no tour state.
 */
package com.renlalio.trident.app.ui.tutorials.glucosereadings.view

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.lifecycle.Observer
import androidx.navigation.NavOptions
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.tutorials.glucosereadings.viewModel.WelcomeGlucoseReadingViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.AppNavigation
import com.renlalio.trident.app.util.PermissionUtils
import com.renlalio.trident.app.util.navigateToAction
import com.freestylelibre3.app.de.R
import app.ui.binding.TrendArrowTutorialBinding
import app.norrenix.StartUpManager

/**
 * Tutorial app tour "trend arrow" screen
 */
class TrendArrowTutorialFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {
    /**
     * Scoped to the tutorial_apptour_graph back stack entry, so every fragment in that graph gets
     * this same instance, and its state lives as long as the graph stays on the back stack.
     */
    private val welcomeGlucoseReadingViewModel: WelcomeGlucoseReadingViewModel by navGraphViewModels(R.id.tutorial_apptour_graph)

    /**
     * Set in onCreateView; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: TrendArrowTutorialBinding

    /** Binds views and observers */
    private fun bindViews() {
        binding.toolbar.toolbarLayout.setPageImage(this, R.drawable.ic_toolbar_logo, R.drawable.ic_arrow_back)

        binding.txtTrendArrowTutorial.text = getString(R.string.trendExplanationTopText)

        binding.btnNext.setOnClickListener { onNextClicked() }

        // Set observers
        welcomeGlucoseReadingViewModel.getTrendArrowTutorialEvent().observe(viewLifecycleOwner, trendArrowTutorialObserver)
    }

    /** Handle click next event */
    private fun onNextClicked() {
        // No navigation happens here; the outcome comes back as a TrendArrowTutorialEvent through
        // trendArrowTutorialObserver.
        welcomeGlucoseReadingViewModel.processTrendArrowTutorial()
    }

    /** Handles trend arrow tutorial events */
    private val trendArrowTutorialObserver =
        Observer<WelcomeGlucoseReadingViewModel.TrendArrowTutorialEvent> { event ->
            when (event) {
                // Every tutorial-bound event goes through the entry-point fragment with a
                // destination-name constant, and that fragment picks the concrete navigation
                // action.
                WelcomeGlucoseReadingViewModel.TrendArrowTutorialEvent.OnboardingEvent -> {
                    AppNavigation.navigateToTutorialAppTour(
                        navController,
                        TutorialAppTourEntryPointFragment.TREATMENT_DECISIONS_SYMPTOMS_DO_NOT_MATCH_TUTORIAL_FRAGMENT
                    )
                }
                WelcomeGlucoseReadingViewModel.TrendArrowTutorialEvent.NonActionableEvent -> {
                    AppNavigation.navigateToTutorialAppTour(
                        navController,
                        TutorialAppTourEntryPointFragment.TREATMENT_DECISIONS_NON_ACTIONABLE_TUTORIAL_FRAGMENT
                    )
                }
                WelcomeGlucoseReadingViewModel.TrendArrowTutorialEvent.PhoneSettingsEvent -> {
                    AppNavigation.navigateToTutorialAppTour(
                        navController,
                        TutorialAppTourEntryPointFragment.PHONE_SETTINGS_TUTORIAL_FRAGMENT
                    )
                }
                // Both VitaminCEvent and FollowerAccessEvent open the same vitamin C tutorial.
                WelcomeGlucoseReadingViewModel.TrendArrowTutorialEvent.VitaminCEvent, WelcomeGlucoseReadingViewModel.TrendArrowTutorialEvent.FollowerAccessEvent -> {
                    AppNavigation.navigateToTutorialAppTour(
                        navController,
                        TutorialAppTourEntryPointFragment.VITAMIN_C_TUTORIAL_FRAGMENT
                    )
                }
                WelcomeGlucoseReadingViewModel.TrendArrowTutorialEvent.AlarmsEvent -> {
                    AppNavigation.navigateToTutorialAppTour(
                        navController,
                        TutorialAppTourEntryPointFragment.ALARMS_TUTORIAL_FRAGMENT
                    )
                }
                WelcomeGlucoseReadingViewModel.TrendArrowTutorialEvent.GlucoseBgColorEvent -> {
                    AppNavigation.navigateToTutorialAppTour(
                        navController,
                        TutorialAppTourEntryPointFragment.GLUCOSE_BG_COLOR_TUTORIAL_FRAGMENT
                    )
                }
                is WelcomeGlucoseReadingViewModel.TrendArrowTutorialEvent.ActivityResultEvent -> {
                    // The request code comes from the event, so onActivityResult can hand the same
                    // code back to the view model.
                    startActivityForResult(
                        PermissionUtils.createBatteryOptimizationIntent(),
                        event.requestCode
                    )
                }
                WelcomeGlucoseReadingViewModel.TrendArrowTutorialEvent.NavigateHomeEvent -> {
                    // Called before navigating away from the tour.
                    tridentMainViewModel.settleUiAtPostWelcome()
                    // Popping up to nav_graph inclusively empties the back stack, so back from the
                    // next screen cannot return into the tour, and the graph-scoped view model is
                    // cleared along with it.
                    val navOptions = NavOptions.Builder()
                        .setPopUpTo(R.id.nav_graph, true)
                        .build()

                    // The start fragment is resolved as a name string, and only the exact value
                    // "HOME_FRAGMENT" selects the home action.
                    val nextActivationScreen = StartUpManager.INSTANCE.resolveStartFragment()
                    var bundle: Bundle? = null
                    // Home needs no arguments. Any other start fragment name is passed on to
                    // sensor activation under "norreNixDestination", with a null bundle
                    // only for home.
                    val id = if (nextActivationScreen == "HOME_FRAGMENT") {
                        R.id.action_global_homeFragment
                    } else {
                        bundle = Bundle().apply {
                            putString("norreNixDestination", nextActivationScreen)
                        }
                        R.id.action_global_sensor_activation
                    }

                    navController.navigateToAction(id,
                        bundle,
                        navOptions
                    )
                }
            }
        }

    /** Handle back pressed */
    private fun processBackPressed() {
        // Back does not pop the stack here; any screen change follows from the event the view
        // model emits.
        welcomeGlucoseReadingViewModel.showTrendArrowTutorial()
    }

    /** Navigation back click from the toolbar */
    override fun onNavigationClick() {
        // Toolbar back takes the same path as system back, so both behave the same way.
        processBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every request code is forwarded, including ones this fragment did not start; the view
        // model decides which ones matter.
        welcomeGlucoseReadingViewModel.onTrendArrowActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tied to this fragment's lifecycle, so the callback intercepts system back only while the
        // fragment is at least started and is removed when it is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = TrendArrowTutorialBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Bind views
        bindViews()

        // Called after bindViews, so the event observer is already attached when the view model is
        // told this screen is showing.
        welcomeGlucoseReadingViewModel.navigateToTrendArrow()
    }
}
