package com.renlalio.trident.app.ui.tutorials.glucosereadings.view

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import app.glucose3.GlucoseSettings
import app.ui.binding.MyGlucoseTutorialBinding
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.tutorials.glucosereadings.viewModel.WelcomeGlucoseReadingViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.AppNavigation
import com.renlalio.trident.app.util.SpanUtils
import com.freestylelibre3.app.de.R

class MyGlucoseTutorialFragment : AbbottBaseFragment(),
    AppToolbar.NavigationClickListener {

    private lateinit var binding: MyGlucoseTutorialBinding

    // The view model is scoped to the app tour navigation graph and shared by its screens
    private val backStackEntry by lazy {
        // This throws if the app tour graph is not on the back stack. The lazy delegate defers the
        // lookup until the view model is first accessed.
        findNavController().getBackStackEntry(R.id.tutorial_apptour_graph)
    }
    private val viewModel: WelcomeGlucoseReadingViewModel by createViewModelLazy(
        WelcomeGlucoseReadingViewModel::class,
        { backStackEntry.viewModelStore },
        { backStackEntry.defaultViewModelCreationExtras },
        { backStackEntry.defaultViewModelProviderFactory }
    )

    private val currentGlucoseReadingTutorialEventObserver =
        Observer<WelcomeGlucoseReadingViewModel.CurrentGlucoseReadingTutorialEvent> { tutorialEvent ->
            if (tutorialEvent == WelcomeGlucoseReadingViewModel.CurrentGlucoseReadingTutorialEvent.Finished) {
                // Back from this screen returns to the glucose reading welcome screen, and only
                // Finished triggers it.
                AppNavigation.navigateToTutorialAppTour(
                    navController,
                    "GLUCOSE_READING_WELCOME_TUTORIAL_FRAGMENT"
                )
            }
        }

    private fun setupListeners() {
        binding.btnNext.setOnClickListener {
            AppNavigation.navigateToTutorialAppTour(navController, "GLUCOSE_BG_COLOR_TUTORIAL_FRAGMENT")
        }
    }

    /**
     * Back press and the toolbar arrow both go through the shared view model. Navigation happens
     * in the observer when the event arrives, not here.
     */
    private fun processBackPressed() {
        viewModel.showCurrentGlucoseReadingTutorial()
    }

    override fun onNavigationClick() {
        processBackPressed()
    }

    override fun onActionClick() {
        super<AppToolbar.NavigationClickListener>.onActionClick()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is tied to this fragment's lifecycle, so system back is intercepted only
        // while this screen is started.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = MyGlucoseTutorialBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        setupListeners()
        // This runs after setupViews, so the observer is registered before this request is made.
        viewModel.navigateToCurrentGlucoseReading()
    }

    private fun setupViews() {
        binding.toolbar.toolbarLayout.setPageImage(
            this,
            R.drawable.ic_toolbar_logo,
            R.drawable.ic_arrow_back
        )

        binding.txtGlucoseTutorialHeader.setText(getString(R.string.myGlucoseExplanationTopText))

        binding.txtBGGlucoseTitle.visibility = View.VISIBLE
        binding.txtBGGlucoseTitle.text = SpanUtils.highlightParentheses(
            getString(R.string.myGlucoseExplanationResultCallouts),
            ResourcesCompat.getColor(resources, R.color.blue, null)
        )

        binding.imgMyGlucoseBg.visibility = View.VISIBLE
        // The display label of the current unit is compared with the mg/dL string, and any other
        // label gets the mmol image.
        if (TextUtils.equals(
                GlucoseSettings.glucoseUnit.getDisplayLabel(requireContext()),
                requireContext().resources.getString(R.string.mgdl)
            )
        ) binding.imgMyGlucoseBg.setBackgroundResource(R.drawable.ic_glucose_readings_mgd) else binding.imgMyGlucoseBg.setBackgroundResource(
            R.drawable.ic_glucose_readings_mmol
        )

        // Because it is bound to the view lifecycle, the observer is dropped when the view is
        // destroyed and added again when the view is recreated.
        viewModel.currentGlucoseReadingTutorialEvent.observe(
            viewLifecycleOwner,
            currentGlucoseReadingTutorialEventObserver
        )

    }
}
