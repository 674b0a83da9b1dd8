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
import com.renlalio.trident.app.ui.tutorials.alarms.viewModel.AlarmsTutorialViewModel.AlarmsTutorialEvent
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.AppNavigation
import com.airbnb.lottie.LottieDrawable
import com.freestylelibre3.app.de.R
import app.ui.binding.GlucoseSettingsBinding

class AlarmsTutorialFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    /**
     * Scoped to the tutorial nav graph, so every screen in that graph shares this view model and
     * its state outlives this fragment's view.
     */
    private val alarmsTutorialViewModel: AlarmsTutorialViewModel by navGraphViewModels(R.id.tutorial_apptour_graph)

    private val alarmsTutorialEventObserver = Observer<AlarmsTutorialEvent> {
        handleEvent(it)
    }

    private lateinit var binding: GlucoseSettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back press is tied to this fragment's lifecycle. It does not pop directly; the view
        // model decides which step to return to and answers through an event.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = GlucoseSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        setupListeners()
        // Called after setupViews registers the observer, so any event this start emits reaches
        // handleEvent.
        alarmsTutorialViewModel.startGlucoseAlarmsTutorial()
    }

    private fun setupViews() {
        binding.toolbar.toolbarLayout.setPageImage(this, R.drawable.ic_toolbar_logo, R.drawable.ic_arrow_back)
        binding.lottieAnimationView.setAnimation(R.raw.fls2_t2)
        binding.lottieAnimationView.repeatCount = LottieDrawable.INFINITE
        binding.txtGlucoseAlarmHeader.text = getString(R.string.alarms_tutorial_receive_alarms)
        binding.txtGlucoseAlarmTitle.text = getString(R.string.alarms_tutorial_receive_alarms_msg1)

        // Tied to viewLifecycleOwner so the observer is removed when the view is destroyed and not
        // added twice when it is recreated.
        alarmsTutorialViewModel.alarmsTutorialLiveEvent.observe(viewLifecycleOwner, alarmsTutorialEventObserver)
    }

    private fun setupListeners() {
        binding.btnNext.setOnClickListener {
            onNextClicked()
        }
    }

    private fun onNextClicked() {
        AppNavigation.popBackStack(navController, "HEADPHONES_AWARE_TUTORIAL_FRAGMENT")
    }

    private fun processBackPressed() {
        alarmsTutorialViewModel.showAlarmsTutorialStep()
    }

    private fun handleEvent(event: AlarmsTutorialEvent) {
        when (event) {
            AlarmsTutorialEvent.TrendArrowEvent -> AppNavigation.popBackStack(navController, "TREND_ARROW_TUTORIAL_FRAGMENT")
            AlarmsTutorialEvent.NonActionableEvent -> AppNavigation.popBackStack(navController, "TREATMENT_DECISIONS_NON_ACTIONABLE_TUTORIAL_FRAGMENT")
            AlarmsTutorialEvent.SensorMismatchEvent -> AppNavigation.popBackStack(navController, "TREATMENT_DECISIONS_SYMPTOMS_DO_NOT_MATCH_TUTORIAL_FRAGMENT")
            AlarmsTutorialEvent.VitaminCEvent -> AppNavigation.popBackStack(navController, "VITAMIN_C_TUTORIAL_FRAGMENT")
            else -> {}
        }
    }

    /**
     * The toolbar arrow behaves exactly like the system back button.
     */
    override fun onNavigationClick() {
        processBackPressed()
    }
}
