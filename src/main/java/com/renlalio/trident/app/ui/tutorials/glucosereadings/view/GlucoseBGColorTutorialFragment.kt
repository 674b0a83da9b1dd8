package com.renlalio.trident.app.ui.tutorials.glucosereadings.view

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.lifecycle.Observer
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.tutorials.glucosereadings.viewModel.WelcomeGlucoseReadingViewModel
import com.renlalio.trident.app.ui.tutorials.glucosereadings.viewModel.WelcomeGlucoseReadingViewModel.GlucoseBackgroundColorTutorialEvent
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.AppNavigation
import com.freestylelibre3.app.de.R
import app.ui.binding.BgGlucoseTutorialBinding
import app.glucose3.GlucoseSettings

class GlucoseBGColorTutorialFragment : AbbottBaseFragment() , AppToolbar.NavigationClickListener {
    private lateinit var binding: BgGlucoseTutorialBinding
    /**
     * Scoped to the tutorial_apptour_graph navigation graph, so this instance is shared by the
     * fragments in that graph.
     */
    private val viewModel: WelcomeGlucoseReadingViewModel by navGraphViewModels(R.id.tutorial_apptour_graph)

    private val glucoseBackgroundColorTutorialEventObserver =
        Observer<GlucoseBackgroundColorTutorialEvent> { event -> onTutorialEvent(event) }

    private fun handleBackPress() {
        processBackPressed()
    }

    private fun onTutorialEvent(event: GlucoseBackgroundColorTutorialEvent) {
        // Only NavigateToMyGlucoseTutorial is acted on; every other event is ignored here.
        if (event == GlucoseBackgroundColorTutorialEvent.NavigateToMyGlucoseTutorial) {
            AppNavigation.navigateToTutorialAppTour(navController, "MY_GLUCOSE_TUTORIAL_FRAGMENT")
        }
    }

    private fun setupContent() {

        binding.toolbar.toolbarLayout.setPageImage(
            this,
            R.drawable.ic_toolbar_logo,
            R.drawable.ic_arrow_back
        )
        binding.txtGlucoseBGTutorial.text = getString(R.string.backgroundGlucoseColorsDetail)
                binding.txtBGGlucoseTutorialHeader.text = getString(R.string.backgroundGlucoseColorsTitle)
        // Tied to viewLifecycleOwner so the observer is dropped when the view is destroyed and
        // re-added with the next view.
        viewModel.glucoseBackgroundColorTutorialEvent.observe(
            viewLifecycleOwner,
            glucoseBackgroundColorTutorialEventObserver
        )
        // A missing value becomes the text "null", and toBoolean() is true only for "true" in any
        // case. So anything else shows the standard screen.
        if(AppConfig.retrieveConfigurationForKey(key = AppConfigConstKeys.UserSettingsKeys.AltGlucoseScreens.toString()).toString().toBoolean()){
            binding.glucoseTutorial.root.visibility = View.GONE
            binding.glucoseBGTutorial.root.visibility = View.VISIBLE

        }else {
            binding.glucoseTutorial.root.visibility = View.VISIBLE
            binding.glucoseBGTutorial.root.visibility = View.GONE
            // Matches on the unit's display label. Any unit whose label is not the mg/dL string
            // gets the mmol texts.
            if (TextUtils.equals(
                    GlucoseSettings.glucoseUnit.getDisplayLabel(requireContext()),
                    requireContext().resources.getString(R.string.mgdl)
                )
            ) {
                binding.glucoseTutorial.txtBGHighGlucose.text =
                    getString(R.string.glucoseHighAbove240Mgdl)
                binding.glucoseTutorial.txtBetweenHighRange.text =
                    getString(R.string.glucoseBetweenTarget240Mgdl)
                binding.glucoseTutorial.txtBetweenLowRange.text =
                    getString(R.string.glucoseBetweenTarget70Mgdl)
                binding.glucoseTutorial.txtBGLowGlucose.text =
                    getString(R.string.glucoseLowBelow70Mgdl)
            } else {
                binding.glucoseTutorial.txtBGHighGlucose.text =
                    getString(R.string.glucoseHighAbove240Mmol)
                binding.glucoseTutorial.txtBetweenHighRange.text =
                    getString(R.string.glucoseBetweenTarget240Mmol)
                binding.glucoseTutorial.txtBetweenLowRange.text =
                    getString(R.string.glucoseBetweenTarget70Mmol)
                binding.glucoseTutorial.txtBGLowGlucose.text =
                    getString(R.string.glucoseLowBelow70Mmol)
            }
        }
    }

    private fun setupNextButton() {
        binding.btnNext.setOnClickListener { view -> onNextClick(view) }
    }

    private fun onNextClick(view: View) {
        AppNavigation.navigateToTutorialAppTour(navController, "TREND_ARROW_TUTORIAL_FRAGMENT")
    }

    /**
     * Back press and the toolbar arrow both end up here, asking the view model to show this
     * tutorial rather than popping the back stack.
     */
    private fun processBackPressed() {
        viewModel.showGlucoseBackgroundColorTutorial()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with the fragment as lifecycle owner, so it intercepts back only while this
        // fragment is at least started.
        requireActivity().onBackPressedDispatcher.addCallback(
            this
        ) { handleBackPress() }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = BgGlucoseTutorialBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onNavigationClick() {
        processBackPressed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupContent()
        setupNextButton()
        // Runs after setupContent, so the event observer is already registered when this is
        // called.
        viewModel.navigateToGlucoseBackgroundColorTutorial()
    }
}
