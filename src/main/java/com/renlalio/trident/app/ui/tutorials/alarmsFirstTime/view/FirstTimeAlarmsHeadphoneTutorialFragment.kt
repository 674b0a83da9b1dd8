/*
 * Shows the headphone step of the first-time alarms tutorial, between
 * FirstTimeAlarmsTutorialFragment and the phone settings screen. onCreateView inflates the layout
 * and keeps its binding. onViewCreated then sets up the toolbar and the Next button, and tells the
 * tutorial view model, which both tutorial screens share, to pause. Next moves forward, and the
 * toolbar arrow goes back through the base fragment's back handling.
 */
package com.renlalio.trident.app.ui.tutorials.alarmsFirstTime.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.tutorials.alarmsFirstTime.viewModel.FirstTimeAlarmsTutorialViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.navigateSafely
import com.freestylelibre3.app.de.R
import app.ui.binding.HeadphoneAwareTutorialBinding

class FirstTimeAlarmsHeadphoneTutorialFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    private lateinit var binding: HeadphoneAwareTutorialBinding

    /**
     * The view model is scoped to the tutorial_first_time_alarms nav graph, so this screen gets
     * the same instance as FirstTimeAlarmsTutorialFragment for as long as that graph stays on the
     * back stack.
     */
    private val firstTimeAlarmsTutorialViewModel: FirstTimeAlarmsTutorialViewModel by navGraphViewModels(R.id.tutorial_first_time_alarms)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = HeadphoneAwareTutorialBinding.inflate(inflater, container, false)
        .also { binding = it }
        .root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        // This runs each time the view is created, including on return from the back stack, so the
        // pause is sent again every time.
        firstTimeAlarmsTutorialViewModel.onPause()
    }

    private fun setupViews() {
        binding.toolbar.toolbarLayout.setPageTitleRes(
            this,
            R.string.alarms_tutorial_receive_alarms,
            R.drawable.ic_arrow_back
        )

        binding.btnNext.setOnClickListener {
            when {
                // The isAdded check drops a click that arrives after the fragment has been
                // detached.
                isAdded -> navController.navigateSafely(R.id.action_FirstTimeAlarmsHeadphoneTutorialFragment_To_FirstTimePhoneSettingsFragment)
            }
        }
    }

    override fun onNavigationClick() {
        super.onBackPressed()
    }
}
