/*
 * Hosts the reports screen, a tabbed pager of report pages whose titles come from a string array
 * resource, cut down to the sensor usage entry when the view model reports masked mode.
 * onCreateView creates the view binding, and onViewCreated sets it up: it wires the adapter, the
 * tabs and a page-change listener, then lets an optional launch argument pick the starting page.
 * Each page selection logs an analytics event and marks the matching drawer item through the
 * shared main view model. The toolbar icon toggles the drawer, and back presses navigate through
 * the nav graph.
 */
package com.renlalio.trident.app.ui.stats.view

import adapter.ReportsPagerAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.FragmentPagerAdapter
import androidx.fragment.app.viewModels
import androidx.viewpager.widget.ViewPager
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.ui.common.UiEvent
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.AppNavigation
import com.freestylelibre3.app.de.R
import com.google.android.material.tabs.TabLayout
import app.ui.binding.StatsReportsBinding
import viewmodel.StatsReportsViewModel

class ReportsFragment : AbbottBaseFragment(),
    AppToolbar.NavigationClickListener {

    /**
     * Null until onCreateView inflates it; every access uses safe calls, so any use before then
     * does nothing.
     */
    private var reportsBinding: StatsReportsBinding? = null

    private val statsReportsViewModel: StatsReportsViewModel by viewModels()

    /**
     * Page titles passed to the pager adapter and searched by selectReport; stays null if the
     * fragment has no context when onViewCreated runs.
     */
    private var reportNameList: List<String>? = null

    companion object {
        const val FRAGMENT_TO_LAUNCH_KEY = "fragment_to_launch"
    }

    /**
     * indexOf gives -1 when the report is null or not in the list, so the fallback to 0 applies
     * only when the list itself is null; with titles A, B, C and report B, the pager moves to page
     * 1.
     */
    private fun selectReport(report: String?) {
        reportsBinding?.viewPager?.currentItem = reportNameList?.indexOf(report) ?: 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this fragment as lifecycle owner, so it only intercepts back while the
        // fragment is at least started, and then replaces the default back handling with nav-graph
        // navigation.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        reportsBinding = StatsReportsBinding.inflate(inflater, container, false)
        return reportsBinding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Read once per view creation; the list below is not rebuilt if the mode changes while
        // this view exists.
        val isMaskedMode = statsReportsViewModel.isMaskedMode()

        if (isMaskedMode) {
            // In masked mode only the sensor usage report is offered
            reportNameList = context?.resources?.getStringArray(R.array.report_names)?.let { reports ->
                ArrayList<String>().apply {
                    // Keeps only entries equal to the localized sensor usage string, so if the
                    // array holds no such entry the pager gets an empty list.
                    reports.forEach { report ->
                        if (report == getString(R.string.navigation_drawer_sensor_usage)) {
                            add(report)
                        }
                    }
                }
            }
        } else {
            reportNameList = context?.resources?.getStringArray(R.array.report_names)?.toList()
        }

        reportsBinding?.toolbar?.toolbarLayout?.setPageTitleRes(this, R.string.reports, R.drawable.ic_menu)
        reportsBinding?.toolbar?.toolbarLayout?.setAccessibilityContentDescription(0)

        reportsBinding?.apply {
            // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page's fragment reach
            // resumed; neighbouring pages that the pager keeps stay at started.
            viewPager.adapter = ReportsPagerAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, context?.resources, reportNameList)
            // Tabs are built from the adapter's pages and follow pager swipes; the listener added
            // next moves the pager when a tab is tapped.
            tabLayout.setupWithViewPager(viewPager)
            tabLayout.addOnTabSelectedListener(ViewPagerTabListener(viewPager))

            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                // Positions 0 to 6 each log their own analytics event and check their own drawer
                // item; any other position does nothing.
                override fun onPageSelected(position: Int) {
                    when (position) {
                        0 -> {
                            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.ReportsDown.DailyPatterns.key)
                            tridentMainViewModel.checkDrawerMenuItem(UiEvent.MenuSelected(R.id.navigation_item_daily_patterns))
                        }
                        1 -> {
                            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.ReportsDown.TimeInRanges.key)
                            tridentMainViewModel.checkDrawerMenuItem(UiEvent.MenuSelected(R.id.navigation_item_time_in_ranges))
                        }
                        2 -> {
                            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.ReportsDown.LowGlucoseEvents.key)
                            tridentMainViewModel.checkDrawerMenuItem(UiEvent.MenuSelected(R.id.navigation_item_low_glucose))
                        }
                        3 -> {
                            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.ReportsDown.AverageGlucose.key)
                            tridentMainViewModel.checkDrawerMenuItem(UiEvent.MenuSelected(R.id.navigation_item_average_glucose))
                        }
                        4 -> {
                            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.ReportsDown.DailyGraph.key)
                            tridentMainViewModel.checkDrawerMenuItem(UiEvent.MenuSelected(R.id.navigation_item_daily_graph))
                        }
                        5 -> {
                            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.ReportsDown.GMI.key)
                            tridentMainViewModel.checkDrawerMenuItem(UiEvent.MenuSelected(R.id.navigation_item_gmi))
                        }
                        6 -> {
                            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.ReportsDown.SensorUsage.key)
                            tridentMainViewModel.checkDrawerMenuItem(UiEvent.MenuSelected(R.id.navigation_item_sensor_usage))
                        }
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })

            // Select the relevant tab if we've been requested to launch chart
            val chartToLaunch = arguments?.getString(FRAGMENT_TO_LAUNCH_KEY)
            // Runs after the page-change listener is attached, so a page change caused by the
            // launch argument is reported the same way as a swipe.
            selectReport(chartToLaunch)
        }
    }

    /**
     * The toolbar was given the menu icon above, so a tap asks the main view model to toggle the
     * navigation drawer.
     */
    override fun onNavigationClick() {
        tridentMainViewModel.shouldToggleDrawer()
    }

    private fun processBackPressed() {
        AppNavigation.navigateToNavGraph(navController)
    }

    /**
     * Both overrides only defer to the base listener, which sets the pager's current item to the
     * selected tab's position.
     */
    class ViewPagerTabListener(pager: ViewPager) : TabLayout.ViewPagerOnTabSelectedListener(pager) {
        override fun onTabUnselected(newTab: TabLayout.Tab) {
            super.onTabUnselected(newTab)
        }

        override fun onTabSelected(selectedTab: TabLayout.Tab) {
            super.onTabSelected(selectedTab)
        }
    }
}
