/*
 * Shows the first screen of the tutorial tour, with a Get Started button and an optional
 * safety-information link. onCreate blocks system back, onCreateView inflates the binding, and
 * onViewCreated wires both buttons before telling the graph-scoped view model that this screen is
 * showing. Both taps navigate by route name through AppNavigation and bypass the view model.
 */
package com.renlalio.trident.app.ui.tutorials.glucosereadings.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.navigation.navGraphViewModels
import app.ui.binding.FragmentWelcomeTutorialBinding
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.tutorials.glucosereadings.viewModel.WelcomeGlucoseReadingViewModel
import com.renlalio.trident.app.util.AppNavigation
import com.freestylelibre3.app.de.R

class WelcomeTutorialFragment : AbbottBaseFragment() {
    private lateinit var binding: FragmentWelcomeTutorialBinding
    /**
     * Same graph-scoped instance that VitaminCTutorialFragment uses, so state set here is seen by
     * the later tutorial screens.
     */
    private val welcomeGlucoseReadingViewModel: WelcomeGlucoseReadingViewModel by navGraphViewModels(R.id.tutorial_apptour_graph)

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        binding = FragmentWelcomeTutorialBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses are swallowed on this screen
        requireActivity().onBackPressedDispatcher.addCallback(this) {}
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupGetStartedButton()
        setupSafetyInformation()
        // Called last, after the click listeners are in place.
        welcomeGlucoseReadingViewModel.navigateToWelcomeTutorialFragment()
    }

    private fun setupGetStartedButton() {
        binding.btnGetStarted.setOnClickListener { onGetStartedClick(it) }
    }

    private fun onGetStartedClick(view: View) {
        AppNavigation.navigateToTutorialAppTour(navController, "GLUCOSE_READING_WELCOME_TUTORIAL_FRAGMENT")
    }

    private fun setupSafetyInformation() {
        // The link is shown only when the stored value is the String "true". A missing key, a
        // non-String value such as a Boolean true, or any other text makes the safe cast or
        // comparison fail and hides it.
        if ("true" == (AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.EnableSafetyInformation.toString()) as? String)) {
            binding.txtSafetyInformation.visibility = View.VISIBLE
        } else {
            binding.txtSafetyInformation.visibility = View.GONE
        }
        // The listener is attached in both branches, but a GONE view receives no clicks, so it
        // only fires when the link is visible.
        binding.txtSafetyInformation.setOnClickListener { onSafetyInformationClick(it) }
    }

    private fun onSafetyInformationClick(view: View) {
        AppNavigation.navigateToTutorialAppTour(navController, "USER_MANUAL_TUTORIAL_FRAGMENT")
    }
}
