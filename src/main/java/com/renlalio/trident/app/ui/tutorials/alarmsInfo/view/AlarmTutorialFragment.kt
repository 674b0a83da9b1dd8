/*
 * Shows the alarm tutorial as swipeable pages in a ViewPager2 with a linked page indicator, and
 * logs analytics events as the user swipes and when the screen's view is torn down. onCreateView
 * inflates the binding first, because onViewCreated then uses it to set up the toolbar and the
 * pager. The page-change callback skips the pager's initial selection, then compares each new
 * position with the stored one to choose a previous or next event. The toolbar's back arrow either
 * opens the alarms graph or goes back, depending on the navigation argument.
 */
package com.renlalio.trident.app.ui.tutorials.alarmsInfo.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import androidx.viewpager2.widget.ViewPager2
import app.ui.binding.AlarmTutorialBinding
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.ui.tutorials.alarmsInfo.adapter.AlarmTutorialAdapter
import com.renlalio.trident.app.ui.tutorials.alarmsInfo.viewModel.AlarmTutorialViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.navigateSafely
import com.freestylelibre3.app.de.R

class AlarmTutorialFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {
    private lateinit var binding: AlarmTutorialBinding
    private val alarmTutorialViewModel by viewModels<AlarmTutorialViewModel>()
    /**
     * Starts at 0 to match the initial page, so a first swipe from page 0 to 1 logs a next event.
     */
    private var previousPosition = 0
    /**
     * Stays false until the pager reports its initial page, which the callback consumes without
     * logging.
     */
    private var avoidDefaultSelection = false
    private val args: AlarmTutorialFragmentArgs by navArgs()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = AlarmTutorialBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setupViewPager()
    }

    override fun onNavigationClick() {
        // When the tutorial was opened with this flag, the back arrow leads to the alarms graph
        // instead of going back.
        if (args.openAlarmTutorial) {
            navController.navigateSafely(R.id.alarms_graph)
        } else {
            onBackPressed()
        }
    }

    private fun setupToolbar() {
        binding.toolbar.toolbarLayout.setPageTitleRes(
            this,
            R.string.alarms_tutorial_receive_alarms,
            R.drawable.ic_arrow_back
        )
    }

    private fun setupViewPager() {
        with(binding) {
            alarmTutorialViewPager.adapter = AlarmTutorialAdapter(requireContext(), alarmTutorialViewModel.uiModel)
            alarmTutorialIndicator.setViewPager(alarmTutorialViewPager)
            alarmTutorialViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // The first selection is the initial page, not a user swipe
                    if (!avoidDefaultSelection) {
                        avoidDefaultSelection = true
                        return
                    }
                    // Example: moving from 2 to 1 logs previous; an equal position falls through
                    // to the next event.
                    if (previousPosition > position) {
                        ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.AlarmsConfigurations.SlideToPreviousAlarmsTutorialScreen.key)
                    } else {
                        ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.AlarmsConfigurations.SlideToNextAlarmsTutorialScreen.key)
                    }
                    // Not updated on the skipped first callback, so it keeps its starting 0 until
                    // the first swipe.
                    previousPosition = position
                }
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Logged each time the view is destroyed, however many pages were actually viewed.
        ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.AlarmsConfigurations.CompleteAlarmsTutorial.key)
    }
}
