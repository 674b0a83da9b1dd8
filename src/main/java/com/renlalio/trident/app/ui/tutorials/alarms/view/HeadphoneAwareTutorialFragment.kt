package com.renlalio.trident.app.ui.tutorials.alarms.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.lifecycle.Observer
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.tutorials.alarms.viewModel.AlarmsTutorialViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.AppNavigation
import com.freestylelibre3.app.de.R
import app.ui.binding.HeadphoneAwareTutorialBinding

class HeadphoneAwareTutorialFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    private lateinit var binding: HeadphoneAwareTutorialBinding

    /**
     * Scoped to the tutorial_apptour_graph back stack entry, so this view model instance is shared
     * with other fragments in that graph. Creating this fragment outside that graph fails.
     */
    private val alarmsTutorialViewModel: AlarmsTutorialViewModel by navGraphViewModels(R.id.tutorial_apptour_graph)
    private val headphoneAwareTutorialObserver =
        Observer<AlarmsTutorialViewModel.HeadphoneAwareEvent> { event ->
            when (event) {
                AlarmsTutorialViewModel.HeadphoneAwareEvent.HeadphoneAwareStartEvent -> {
                    AppNavigation.navigateToTutorialAppTour(
                        navController,
                        "ALARMS_TUTORIAL_FRAGMENT"
                    )
                }
                AlarmsTutorialViewModel.HeadphoneAwareEvent.HeadphoneAwareShowEvent -> {
                    AppNavigation.navigateToTutorialAppTour(
                        navController,
                        "PHONE_SETTINGS_TUTORIAL_FRAGMENT"
                    )
                }
                else -> {}
            }
        }

    private fun setupViews() {
        binding.toolbar.toolbarLayout.setPageImage(
            this,
            R.drawable.ic_toolbar_logo,
            R.drawable.ic_arrow_back
        )
        // Clicks only ask the view model. Navigation happens when its event reaches the observer.
        binding.btnNext.setOnClickListener {
            alarmsTutorialViewModel.showHeadphoneAwareTutorial()
        }
    }

    private fun processBackPressed() {
        alarmsTutorialViewModel.onGlucoseAlarmsTutorialStarted()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Route the system back button to the same handling as the toolbar's back arrow
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Not attached to the container; the fragment manager adds the returned root itself.
        binding = HeadphoneAwareTutorialBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onNavigationClick() {
        processBackPressed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        // Bound to viewLifecycleOwner so the observer is removed when the view is destroyed, and a
        // recreated view never adds a second one.
        alarmsTutorialViewModel.headphoneAwareLiveEvent.observe(
            viewLifecycleOwner, headphoneAwareTutorialObserver
        )
    }
}
