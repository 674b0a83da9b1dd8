/*
 * A tutorial page in the app-tour navigation graph that shows fixed text and an image, then hands
 * Next, toolbar back and system back presses to a view model shared across that graph. The view
 * model replies with events on a LiveData stream. The observer turns each event into one action:
 * moving to another tutorial page by tag, opening a battery optimization request, or leaving the
 * tutorial. Subscription happens in onViewCreated before the view model is told this page is
 * showing, and activity results are passed back to the view model so it can choose what comes
 * next.
 */
package com.renlalio.trident.app.ui.tutorials.glucosereadings.view

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.addCallback
import androidx.navigation.NavOptions
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import app.norrenix.StartUpManager
import app.ui.binding.TreatmentDecisionsTutorialBinding
import com.renlalio.trident.app.ui.tutorials.glucosereadings.viewModel.WelcomeGlucoseReadingViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.AppNavigation
import com.renlalio.trident.app.util.PermissionUtils
import com.renlalio.trident.app.util.navigateToAction
import com.freestylelibre3.app.de.R
import androidx.lifecycle.Observer

class TreatmentDecisionsSymptomsDontMatchTutorialFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    /**
     * Scoped to the tutorial_apptour_graph back stack entry, so every fragment in that graph
     * shares one instance and its state survives moving between tutorial pages.
     */
    private val welcomeGlucoseReadingViewModel by navGraphViewModels<WelcomeGlucoseReadingViewModel>(R.id.tutorial_apptour_graph)

    /**
     * Set in onCreateView; reading it before then throws, so setupViews must only run after
     * inflation.
     */
    private lateinit var binding: TreatmentDecisionsTutorialBinding

    /**
     * Registered with viewLifecycleOwner, so LiveData delivers events here only while the view is
     * at least started and drops the observer when the view is destroyed.
     */
    private val treatmentDecisionsSymptomsDontMatchTutorialObserver =
        Observer<WelcomeGlucoseReadingViewModel.TreatmentDecisionSymptomsDontMatchTutorialEvent> {
            when (it) {
                // Tutorial pages are reached by a string tag handed to AppNavigation rather than
                // by a navigation action id.
                WelcomeGlucoseReadingViewModel.TreatmentDecisionSymptomsDontMatchTutorialEvent.VitaminCTutorialEvent -> AppNavigation.navigateToTutorialAppTour(
                    navController,
                    "VITAMIN_C_TUTORIAL_FRAGMENT"
                )
                WelcomeGlucoseReadingViewModel.TreatmentDecisionSymptomsDontMatchTutorialEvent.AlarmsTutorialEvent -> AppNavigation.navigateToTutorialAppTour(
                    navController,
                    "ALARMS_TUTORIAL_FRAGMENT"
                )
                WelcomeGlucoseReadingViewModel.TreatmentDecisionSymptomsDontMatchTutorialEvent.PhoneSettingsTutorialEvent -> AppNavigation.navigateToTutorialAppTour(
                    navController,
                    "PHONE_SETTINGS_TUTORIAL_FRAGMENT"
                )
                WelcomeGlucoseReadingViewModel.TreatmentDecisionSymptomsDontMatchTutorialEvent.NonActionableTutorialEvent -> AppNavigation.navigateToTutorialAppTour(
                    navController,
                    "TREATMENT_DECISIONS_NON_ACTIONABLE_TUTORIAL_FRAGMENT"
                )
                WelcomeGlucoseReadingViewModel.TreatmentDecisionSymptomsDontMatchTutorialEvent.TrendArrowTutorialEvent -> AppNavigation.navigateToTutorialAppTour(
                    navController,
                    "TREND_ARROW_TUTORIAL_FRAGMENT"
                )
                is WelcomeGlucoseReadingViewModel.TreatmentDecisionSymptomsDontMatchTutorialEvent.StartActivityForResultEvent -> {
                    // The request code comes from the event, so the result that returns through
                    // onActivityResult can be matched by the view model.
                    startActivityForResult(
                        PermissionUtils.createBatteryOptimizationIntent(),
                        it.requestCode
                    )
                }
                WelcomeGlucoseReadingViewModel.TreatmentDecisionSymptomsDontMatchTutorialEvent.TutorialCompletedEvent -> {

                    tridentMainViewModel.settleUiAtPostWelcome()

                    // Popping up to nav_graph inclusively clears the whole back stack, so back
                    // from the next screen cannot land inside the tutorial again.
                    val navOptions =
                        NavOptions.Builder().setPopUpTo(R.id.nav_graph, true).build()
                    // Only the exact value "HOME_FRAGMENT" goes home; any other value, null
                    // included, goes to sensor activation with the value passed under the bundle
                    // key.
                    when (val destination =
                        StartUpManager.INSTANCE.resolveStartFragment()) {
                        "HOME_FRAGMENT" -> navController.navigateToAction(R.id.action_global_homeFragment,
                            null,
                            navOptions
                        )
                        else -> navController.navigateToAction(R.id.action_global_sensor_activation,
                            Bundle().apply { putString("norreNixDestination", destination) },
                            navOptions
                        )
                    }
                }
            }
        }

    /**
     * The toolbar's navigation icon uses the same back handling as the system back button.
     */
    override fun onNavigationClick() {
        processBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is tied to this fragment's lifecycle, so it is removed when the fragment is
        // destroyed. It starts enabled, so system back is routed to the view model.
        requireActivity().onBackPressedDispatcher.addCallback(this, true) {
            processBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned root view
        // itself.
        binding = TreatmentDecisionsTutorialBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * 1. Bind views to the Fragment
     * 2. Subscribe to any Live Data Events
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 1
        setupViews()

        // 2
        welcomeGlucoseReadingViewModel
            .getTreatmentDecisionSymptomsDontMatchTutorialEvent()
            .observe(
                viewLifecycleOwner,
                treatmentDecisionsSymptomsDontMatchTutorialObserver
            )

        // Runs after the observer above is registered, so any event the view model posts in
        // response is handled by this fragment.
        welcomeGlucoseReadingViewModel.navigateToSensorDoesNotMatchTreatmentDecisions()
    }

    /**
     * Always dispatch all the event handling logic to ViewModel
     */
    private fun setupViews() {
        binding.toolbar.toolbarLayout.setPageImage(
            this,
            R.drawable.ic_toolbar_logo,
            R.drawable.ic_arrow_back
        )
        binding.txtTreatmentDecisionsTutorial.text =
            getString(R.string.treatmentDecisionsTest)
        // CENTER_CROP fills the image view and trims the edges instead of leaving empty bands.
        binding.imgTreatmentDecisions.scaleType = ImageView.ScaleType.CENTER_CROP
        binding.imgTreatmentDecisions.setImageResource(R.drawable.glucose_test_graphic)
        // The button only notifies the view model; any navigation comes from the event it emits.
        binding.btnNext.setOnClickListener { welcomeGlucoseReadingViewModel.processTreatmentDecisionSymptomsDontMatchTutorial() }
    }

    private fun processBackPressed() {
        // Back does not pop the stack directly; the view model picks the route and emits the
        // matching event.
        welcomeGlucoseReadingViewModel.routeSymptomsDontMatchTutorial()
    }

    /**
     * ---------------------------------------------------------------------------------
     * All the callbacks belongs here
     * ---------------------------------------------------------------------------------
     */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarding lets the view model act on the outcome of the battery optimization request
        // started from the observer.
        welcomeGlucoseReadingViewModel.onSymptomsDontMatchActivityResult(requestCode, resultCode, data)
    }
}
