package com.renlalio.trident.app.ui.tutorials.glucosereadings.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import app.ui.binding.GlucoseReadingWelcomeBinding
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.tutorials.glucosereadings.viewModel.WelcomeGlucoseReadingViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.AppNavigation
import com.freestylelibre3.app.de.R

class GlucoseReadingWelcomeTutorialFragment : AbbottBaseFragment(),
    AppToolbar.NavigationClickListener {

    private lateinit var binding: GlucoseReadingWelcomeBinding

    // The view model is scoped to the app tour navigation graph and shared by its screens
    private val backStackEntry by lazy {
        // This throws if the app tour graph is not on the back stack. The lazy delegate defers the
        // lookup until the view model is first used.
        findNavController().getBackStackEntry(R.id.tutorial_apptour_graph)
    }
    private val viewModel: WelcomeGlucoseReadingViewModel by createViewModelLazy(
        WelcomeGlucoseReadingViewModel::class,
        { backStackEntry.viewModelStore },
        { backStackEntry.defaultViewModelCreationExtras },
        { backStackEntry.defaultViewModelProviderFactory }
    )

    private val continuousGlucoseReadingsTutorialEventObserver =
        Observer<WelcomeGlucoseReadingViewModel.ContinuousGlucoseReadingsTutorialEvent> { tutorialEvent ->
            if (tutorialEvent == WelcomeGlucoseReadingViewModel.ContinuousGlucoseReadingsTutorialEvent.Finished) {
                // Back from this screen returns to the welcome tutorial, and any event other than
                // Finished is ignored.
                AppNavigation.navigateToTutorialAppTour(navController, "WELCOME_TUTORIAL_FRAGMENT")
            }
        }

    private fun setupListeners() {
        binding.btnNext.setOnClickListener {
            AppNavigation.navigateToTutorialAppTour(navController, "MY_GLUCOSE_TUTORIAL_FRAGMENT")
        }
    }

    /**
     * Back press and the toolbar arrow do not pop the stack directly. They ask the shared view
     * model for an event, and the observer above does the navigation.
     */
    private fun processBackPressed() {
        viewModel.showContinuousGlucoseReadingsTutorial()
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
        binding = GlucoseReadingWelcomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        setupListeners()
        // This runs after setupViews, so the event observer is already registered.
        viewModel.navigateToContinuousGlucoseReading()
    }

    private fun setupViews() {
        binding.toolbar.toolbarLayout.setPageImage(
            this,
            R.drawable.ic_toolbar_logo,
            R.drawable.ic_arrow_back
        )
        binding.lottieAnimationView.setAnimation(R.raw.continous_glucose_readings)
        binding.lottieAnimationView.setRepeatCount(com.airbnb.lottie.LottieDrawable.INFINITE)
        viewModel.continuousGlucoseReadingsTutorialEvent.observe(
            viewLifecycleOwner,
            continuousGlucoseReadingsTutorialEventObserver
        )
    }
}
