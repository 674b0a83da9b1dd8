/*
 * Shows the first step of the first-time alarms tutorial: a looping Lottie animation, a header and
 * a message, with Next leading to the headphone step. The system back button and the toolbar arrow
 * both go through processBackPressed, which hands the nav controller to
 * AppNavigation.navigateToNavGraph. Back from this screen therefore does not simply pop the stack.
 * The screen shares the nav-graph-scoped tutorial view model with the headphone step and calls
 * onStart on it, where the headphone step calls onPause.
 */
package com.renlalio.trident.app.ui.tutorials.alarmsFirstTime.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.tutorials.alarmsFirstTime.viewModel.FirstTimeAlarmsTutorialViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.AppNavigation
import com.renlalio.trident.app.util.navigateSafely
import com.airbnb.lottie.LottieDrawable
import com.freestylelibre3.app.de.R
import app.ui.binding.GlucoseSettingsBinding

class FirstTimeAlarmsTutorialFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    /**
     * The binding is set in onCreateView, so touching it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: GlucoseSettingsBinding

    private val firstTimeAlarmsTutorialViewModel: FirstTimeAlarmsTutorialViewModel by navGraphViewModels(R.id.tutorial_first_time_alarms)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing this as the lifecycle owner means the callback works only while this fragment is
        // started and is removed when it is destroyed. It replaces the default back-stack pop for
        // system back presses.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = GlucoseSettingsBinding.inflate(inflater, container, false)
        .also { binding = it }
        .root

    private fun processBackPressed() {
        // System back and the toolbar arrow both end here, so a change to the back destination
        // affects both of them.
        AppNavigation.navigateToNavGraph(navController)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        // This runs on every view creation, including on return from the headphone step, so
        // onStart can reach the shared view model more than once.
        firstTimeAlarmsTutorialViewModel.onStart()
    }

    private fun setupViews() {
        binding.toolbar.toolbarLayout.setPageTitleRes(
            this,
            R.string.alarms_tutorial_receive_alarms,
            R.drawable.ic_arrow_back
        )

        with(binding) {
            lottieAnimationView.setAnimation(R.raw.fls2_t2)
            lottieAnimationView.repeatCount = LottieDrawable.INFINITE

            txtGlucoseAlarmHeader.text = getString(R.string.alarms_tutorial_receive_alarms)
            txtGlucoseAlarmTitle.text = getString(R.string.alarms_tutorial_receive_alarms_msg1)

            btnNext.setOnClickListener {
                when {
                    // The isAdded check skips navigation if the fragment is already detached when
                    // the click arrives.
                    isAdded -> navController.navigateSafely(R.id.action_FirstTimeAlarmsTutorialFragment_To_FirstTimeAlarmsHeadphoneTutorialFragment)
                }
            }
        }
    }

    override fun onNavigationClick() {
        processBackPressed()
    }
}
