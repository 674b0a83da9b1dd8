/*
 * Shows a warning step inside the tutorial tour and passes every user action to the view model
 * shared across the tutorial navigation graph, then acts on the events that view model sends back.
 * onCreate hooks system back, onCreateView inflates the binding, and onViewCreated sets up the
 * toolbar and Next button and starts observing events before telling the view model this screen is
 * showing. Next, toolbar navigation and system back all go to the view model. The
 * VitaminCTutorialEvent it emits then opens another tutorial screen, launches a
 * battery-optimization intent whose result is passed back to the view model, or leaves the
 * tutorial graph.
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
import app.norrenix.StartUpManager
import app.ui.binding.VitaminTutorialBinding
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.tutorials.glucosereadings.viewModel.WelcomeGlucoseReadingViewModel
import com.renlalio.trident.app.ui.tutorials.glucosereadings.viewModel.WelcomeGlucoseReadingViewModel.VitaminCTutorialEvent
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.AppNavigation
import com.renlalio.trident.app.util.PermissionUtils
import com.renlalio.trident.app.util.navigateToAction
import com.freestylelibre3.app.de.R

class VitaminCTutorialFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {
    private lateinit var binding: VitaminTutorialBinding
    /**
     * navGraphViewModels scopes the instance to tutorial_apptour_graph, so it lives while that
     * graph is on the back stack and is the same object WelcomeTutorialFragment uses.
     */
    private val welcomeGlucoseReadingViewModel: WelcomeGlucoseReadingViewModel by navGraphViewModels(R.id.tutorial_apptour_graph)
    /**
     * Kept in a field so the one observer instance is registered against the view's lifecycle in
     * setupViews.
     */
    private val vitaminCTutorialObserver = Observer<VitaminCTutorialEvent> { onTutorialStateChanged(it) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        // Runs after setupViews so the event observer is already registered when the view model
        // learns this screen is shown.
        welcomeGlucoseReadingViewModel.navigateToVitaminCTutorial()
    }

    private fun setupViews() {
        binding.toolbar.root.visibility = View.VISIBLE
        binding.toolbar.toolbarLayout.setPageTitleRes(this, R.string.modalTitleImportant, R.drawable.ic_arrow_back)
        // The title view is widened to MATCH_PARENT, and the params are assigned back so the
        // change takes effect.
        val layoutParams = binding.toolbar.pageTitle.layoutParams
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        binding.toolbar.pageTitle.layoutParams = layoutParams
        binding.txtVitaminC.text = getString(R.string.vitaminCWarning)
        binding.btnVitaminCNext.visibility = View.VISIBLE
        binding.btnVitaminCNext.setOnClickListener { onNextButtonClick(it) }

        binding.toolbar.pageTitle.visibility = View.VISIBLE
        binding.toolbar.pageTitle.text = getString(R.string.modalTitleImportant)

        // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed even
        // if the fragment itself survives.
        welcomeGlucoseReadingViewModel.getVitaminCTutorialEvent().observe(viewLifecycleOwner, vitaminCTutorialObserver)
    }

    private fun onNextButtonClick(view: View) {
        // Next does not navigate by itself; the view model decides, and the answer arrives through
        // onTutorialStateChanged.
        welcomeGlucoseReadingViewModel.processVitaminCTutorial()
    }

    override fun onActionClick() {
        super.onActionClick()
    }

    private fun onTutorialStateChanged(vitaminCTutorialEvent: VitaminCTutorialEvent) {
        // Tutorial events map to route names for AppNavigation, with TreatmentDecisionEvent and
        // NonActionableEvent both opening the same screen. ActivityResultEvent starts the
        // battery-optimization intent with the event's request code.
        when (vitaminCTutorialEvent) {
            VitaminCTutorialEvent.AlarmsEvent -> AppNavigation.navigateToTutorialAppTour(navController, "ALARMS_TUTORIAL_FRAGMENT")
            VitaminCTutorialEvent.PhoneSettingsEvent -> AppNavigation.navigateToTutorialAppTour(navController, "PHONE_SETTINGS_TUTORIAL_FRAGMENT")
            VitaminCTutorialEvent.TrendArrowEvent -> AppNavigation.navigateToTutorialAppTour(navController, "TREND_ARROW_TUTORIAL_FRAGMENT")
            VitaminCTutorialEvent.TreatmentDecisionEvent, VitaminCTutorialEvent.NonActionableEvent -> AppNavigation.navigateToTutorialAppTour(navController, "TREATMENT_DECISIONS_NON_ACTIONABLE_TUTORIAL_FRAGMENT")
            VitaminCTutorialEvent.SymptomsMismatchEvent -> AppNavigation.navigateToTutorialAppTour(navController, "TREATMENT_DECISIONS_SYMPTOMS_DO_NOT_MATCH_TUTORIAL_FRAGMENT")
            is VitaminCTutorialEvent.ActivityResultEvent -> startActivityForResult(PermissionUtils.createBatteryOptimizationIntent(), vitaminCTutorialEvent.requestCode)
            VitaminCTutorialEvent.NavigateHomeEvent -> {
                tridentMainViewModel.settleUiAtPostWelcome()
                // Popping tutorial_apptour_graph inclusively removes the whole tour from the back
                // stack, so back cannot return into it.
                val popUpOptions = NavOptions.Builder().setPopUpTo(R.id.tutorial_apptour_graph, inclusive = true).build()
                val next = StartUpManager.INSTANCE.resolveStartFragment()
                // Only the exact value "HOME_FRAGMENT" goes home. Any other result is passed as
                // norreNixDestination to the sensor-activation action.
                if (next == "HOME_FRAGMENT") {
                    navController.navigateToAction(R.id.action_global_homeFragment, null, popUpOptions)
                } else {
                    val bundle = Bundle().apply { putString("norreNixDestination", next) }
                    navController.navigateToAction(R.id.action_global_sensor_activation, bundle, popUpOptions)
                }
            }
        }
    }

    override fun onNavigationClick() {
        processBackPressed()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        binding = VitaminTutorialBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this fragment as owner, so the callback is active only while the
        // fragment is and back goes to the view model instead of popping.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    private fun processBackPressed() {
        welcomeGlucoseReadingViewModel.routeVitaminCTutorial()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Receives the result of the intent started for ActivityResultEvent and passes the request
        // code, result code and data on unchanged.
        welcomeGlucoseReadingViewModel.onVitaminCActivityResult(requestCode, resultCode, data)
    }
}
