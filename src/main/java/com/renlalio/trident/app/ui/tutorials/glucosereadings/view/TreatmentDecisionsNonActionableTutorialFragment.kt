package com.renlalio.trident.app.ui.tutorials.glucosereadings.view

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.lifecycle.Observer
import androidx.navigation.NavOptions
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.tutorials.glucosereadings.viewModel.WelcomeGlucoseReadingViewModel
import com.renlalio.trident.app.ui.tutorials.glucosereadings.viewModel.WelcomeGlucoseReadingViewModel.TreatmentDecisionNonActionableTutorialEvent
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.AppNavigation
import com.renlalio.trident.app.util.PermissionUtils
import com.renlalio.trident.app.util.navigateToAction
import com.freestylelibre3.app.de.R
import app.ui.binding.TreatmentDecisionsTutorialBinding
import app.glucose3.GlucoseSettings
import app.norrenix.StartUpManager

class TreatmentDecisionsNonActionableTutorialFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    // Shared with the other tutorial screens of the app tour graph
    private val viewModel: WelcomeGlucoseReadingViewModel by navGraphViewModels(R.id.tutorial_apptour_graph)

    private lateinit var binding: TreatmentDecisionsTutorialBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = TreatmentDecisionsTutorialBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        // Bound to viewLifecycleOwner, so the observer is dropped when the view is destroyed and
        // added again once per new view, never twice.
        viewModel.treatmentDecisionNonActionableTutorialEvent.observe(viewLifecycleOwner, treatmentDecisionsNonActionableTutorialObserver)

        // Runs on every view creation, after the observer is attached.
        viewModel.navigateToNonActionableTreatmentDecisions()
    }

    private fun setupViews() {
        binding.toolbar.toolbarLayout.setPageImage(this, R.drawable.ic_toolbar_logo, R.drawable.ic_arrow_back)
        binding.txtTreatmentDecisionsTutorial.text = getString(R.string.check_bg_tutorial_msg)

        // Only the mg/dL label picks the mg/dL graphic; any other unit shows the mmol one.
        if (TextUtils.equals(GlucoseSettings.glucoseUnit.getDisplayLabel(requireContext()), resources.getString(R.string.mgdl))) {
            binding.imgTreatmentDecisions.setImageResource(R.drawable.ic_treatment_decisions_graphic_mgd)
        } else {
            binding.imgTreatmentDecisions.setImageResource(R.drawable.ic_treatment_decisions_graphic_mmol_period)
        }
        binding.btnNext.setOnClickListener {
            onNextClicked(it)
        }
    }

    override fun onNavigationClick() {
        processBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tied to this fragment's lifecycle, so the back press goes to the view model instead of
        // popping the back stack, the same as the toolbar arrow.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    private fun onNextClicked(view: View) {
        viewModel.processTreatmentDecisionNonActionableTutorial()
    }

    private fun processBackPressed() {
        viewModel.navigateToTrendArrowFromNonActionable()
    }


    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded; the view model sees the request code and decides what it
        // means.
        viewModel.onNonActionableActivityResult(requestCode, resultCode, data)
    }

    private val treatmentDecisionsNonActionableTutorialObserver = Observer<TreatmentDecisionNonActionableTutorialEvent> { viewEvent ->
        when (viewEvent) {
            TreatmentDecisionNonActionableTutorialEvent.TrendArrowEvent -> {
                AppNavigation.navigateTo(navController, "TREND_ARROW_TUTORIAL_FRAGMENT")
            }
            TreatmentDecisionNonActionableTutorialEvent.SymptomsMismatchEvent -> {
                AppNavigation.navigateTo(navController, "TREATMENT_DECISIONS_SYMPTOMS_DO_NOT_MATCH_TUTORIAL_FRAGMENT")
            }
            TreatmentDecisionNonActionableTutorialEvent.VitaminCEvent -> {
                AppNavigation.navigateTo(navController, "VITAMIN_C_TUTORIAL_FRAGMENT")
            }
            TreatmentDecisionNonActionableTutorialEvent.AlarmsEvent -> {
                AppNavigation.navigateTo(navController, "ALARMS_TUTORIAL_FRAGMENT")
            }
            TreatmentDecisionNonActionableTutorialEvent.PhoneSettingsEvent -> {
                AppNavigation.navigateTo(navController, "PHONE_SETTINGS_TUTORIAL_FRAGMENT")
            }
            is TreatmentDecisionNonActionableTutorialEvent.ActivityResultEvent -> {
                // The request code from the event goes to startActivityForResult, so the result
                // that comes back to onActivityResult carries it to the view model.
                @Suppress("DEPRECATION")
                startActivityForResult(PermissionUtils.getSettingsIntent(), viewEvent.requestCode)
            }
            TreatmentDecisionNonActionableTutorialEvent.NavigateHomeEvent -> {
                tridentMainViewModel.settleUiAtPostWelcome()
                // Pops the whole nav_graph, inclusive, so back from the next screen cannot return
                // into the tutorial.
                val navOptions = NavOptions.Builder().setPopUpTo(R.id.nav_graph, true).build()

                val onBackEntryId = StartUpManager.getPostWelcomeDestination()

                val action: Int
                val arguments: Bundle?
                if (onBackEntryId == "HOME_FRAGMENT") {
                    arguments = null
                    action = R.id.action_global_homeFragment
                } else {
                    arguments = Bundle().apply {
                        putString("norreNixDestination", onBackEntryId)
                    }
                    action = R.id.action_global_sensor_activation
                }
                navController.navigateToAction(action, arguments, navOptions)
            }
        }
    }
}
