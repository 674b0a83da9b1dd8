/*
 * Shows the help menu as a list built from helpViewModel.uiModel and routes each tapped row to its
 * destination. A tap first logs an analytics event and writes the shared HelpDataManager status,
 * then navigates with the row's action id and args unless the row is a header. When the navigation
 * arguments ask for the alarm tutorial, the first view creation jumps straight there and skips
 * building the list. The system back press goes to the app's navigation graph through
 * AppNavigation, and the toolbar navigation icon toggles the drawer.
 */
package com.renlalio.trident.app.ui.help.view

import help.HelpDataManager
import help.HelpDataManager.HelpDataStatus
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.viewModels
import androidx.navigation.NavOptions
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import app.ui.binding.HelpBinding
import com.renlalio.trident.app.ui.help.adapter.HelpAdapter
import com.renlalio.trident.app.ui.help.viewModel.HelpViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.ui.widgets.RecyclerItemClickListener
import com.renlalio.trident.app.util.AppNavigation
import com.renlalio.trident.app.util.navigateToAction
import com.freestylelibre3.app.de.R

class HelpMenuFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    /**
     * Used only as the tag of the error log for an unknown action id.
     */
    private val TAG = HelpMenuFragment::class.java.getName()

    private lateinit var binding: HelpBinding
    private lateinit var adapter: HelpAdapter
    /**
     * HelpDataManager is referenced without being constructed, so status written through this
     * field is shared state that outlives this fragment.
     */
    private val helpManager = HelpDataManager
    /**
     * Only openAlarmTutorial is read from these arguments, in onViewCreated.
     */
    private val args by navArgs<HelpMenuFragmentArgs>()
    /**
     * Fragment-scoped view model that survives configuration changes, so openAlarmTutorialConsumed
     * keeps its value when the view is recreated.
     */
    private val helpViewModel by viewModels<HelpViewModel>()

    /**
     * Looks up the row's action id and maps it to an analytics key. Most branches reset the status
     * to Idle. The OS compatibility row sets OSCompatibility and the safety information row sets
     * SafetyInfo. An id that matches no branch only logs an error and leaves the status unchanged.
     */
    private fun trackHelpScreenAnalytics(position: Int) {
        val actionId = helpViewModel.uiModel.get(position).id
        when(actionId) {
            R.id.action_helpFragment_to_AlarmTutorialFragment -> {
                helpManager.status = HelpDataStatus.Idle
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Help.AlarmsHelp.key)
            }
            R.id.action_helpFragment_to_CompatibleSensorsFragment -> {
                helpManager.status = HelpDataStatus.Idle
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Help.CompatibleSensors.key)
            }
            R.id.action_helpFragment_to_EventLogFragment -> {
                helpManager.status = HelpDataStatus.Idle
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Help.EventLog.key)
            }
            R.id.action_helpFragment_to_GlucoseReadingTutorialFragment -> {
                helpManager.status = HelpDataStatus.Idle
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Help.GlucoseReadings.key)
            }
            R.id.action_helpFragment_to_HipaaAuthorizationFragment -> {
                helpManager.status = HelpDataStatus.Idle
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Help.HIPAA.key)
            }
            R.id.action_helpFragment_to_OSCompatibilityFragment -> {
                // Only this branch informs the main view model, and only this branch sends extra
                // event data, an "origin" of "help".
                tridentMainViewModel.startOSCompatibilityFragmentFromTridentMainActivity(false)
                helpManager.status = HelpDataStatus.OSCompatibility
                val bundle = Bundle().apply { putString("origin", "help") }
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Help.OSCompatibility.key, bundle)
            }
            R.id.action_helpFragment_to_PhoneWarningsNoticeFragment -> {
                helpManager.status = HelpDataStatus.Idle
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Help.PhoneWarnings.key)
            }
            R.id.action_helpFragment_to_PrivacyNoticeFragment -> {
                helpManager.status = HelpDataStatus.Idle
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Help.PrivacyNotice.key)
            }
            R.id.action_helpFragment_to_TermsOfUseFragment -> {
                helpManager.status = HelpDataStatus.Idle
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Help.TermsOfUse.key)
            }
            R.id.action_helpFragment_to_applySensorTutorialFragment -> {
                helpManager.status = HelpDataStatus.Idle
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Help.HowToApplyASensor.key)
            }
            R.id.action_helpFragment_to_productInsert -> {
                helpManager.status = HelpDataStatus.Idle
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Help.ProductInsert.key)
            }
            R.id.action_helpFragment_to_quickReferenceGuide -> {
                helpManager.status = HelpDataStatus.Idle
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Help.QuickReferenceGuide.key)
            }
            R.id.action_helpFragment_to_quickStartGuide -> {
                helpManager.status = HelpDataStatus.Idle
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Help.QuickStartGuide.key)
            }
            R.id.action_helpFragment_to_safetyInformation -> {
                helpManager.status = HelpDataStatus.SafetyInfo
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Help.SafetyInformation.key)
            }
            R.id.action_helpFragment_to_startSensorTutorialFragment -> {
                helpManager.status = HelpDataStatus.Idle
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Help.HowToScanASensor.key)
            }
            R.id.action_helpFragment_to_userManualFragment -> {
                helpManager.status = HelpDataStatus.Idle
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Help.UsersManual.key)
            }
            else -> { Logger.error(TAG, "helpScreenAnalytics unknown actionID position $position") }
        }
    }
    /**
     * Navigates to [destinationId], removing the help screen from the back stack.
     */
    private fun navigateToHelpDestination(destinationId: Int) {
        // Pops up to and including helpFragment, so pressing back from the destination does not
        // return to the help menu.
        val options =
            NavOptions.Builder()
                .setPopUpTo(R.id.helpFragment, inclusive = true)
                .build()
        // No arguments are passed, unlike the row taps in onHelpItemSelected.
        navController.navigateToAction(destinationId, null, options)
    }

    private fun setupRecyclerView() {
        // The adapter and the click handler both read the same uiModel, so a click position
        // indexes the row that was drawn there.
        adapter = HelpAdapter(helpViewModel.uiModel)
        with(binding.helpRecyclerView) {
            layoutManager = LinearLayoutManager(this@HelpMenuFragment.context)
            setHasFixedSize(true)
            val dividerItemDecoration =
                DividerItemDecoration(this@HelpMenuFragment.context, DividerItemDecoration.VERTICAL)
            addItemDecoration(dividerItemDecoration)
            adapter = this@HelpMenuFragment.adapter
        }
        // Row clicks are detected by a touch listener on the RecyclerView rather than inside the
        // adapter. Long clicks do nothing.
        binding.helpRecyclerView.addOnItemTouchListener(
            RecyclerItemClickListener(
                context,
                binding.helpRecyclerView,
                object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        onHelpItemSelected(position)
                    }
                    override fun onItemLongClick(view: View?, position: Int) {}
                }
            )
        )
    }

    companion object {
        /**
         * Values for an item's type. Of these, only TITLE_HEADER is checked in this class, and
         * rows of that type are never navigated.
         */
        const val TITLE_HEADER = 0
        const val TITLE_LINK = 1
    }

    /**
     * Replaces the default back behaviour: instead of popping the back stack, it goes to the
     * navigation graph chosen by AppNavigation.
     */
    private fun processBackPressed() {
        AppNavigation.navigateToNavGraph(navController)
    }

    fun onHelpItemSelected(position: Int) {
        // Analytics and the status update run before the header check, so they also run for header
        // rows. With an unmatched id, that gives the error log.
        trackHelpScreenAnalytics(position)

        val item = helpViewModel.uiModel.get(position)
        // Header rows are labels, so tapping one stops here without navigating.
        if (item.type == TITLE_HEADER) return
        val actionId = item.id
        val args = item.args
        // Uses no pop options, so the help menu stays on the back stack beneath the destination.
        navController.navigateToAction(actionId, args)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering with the fragment as lifecycle owner means the callback is active only while
        // the fragment is started and is removed when it is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = HelpBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onNavigationClick() {
        tridentMainViewModel.shouldToggleDrawer()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The consumed flag lives in the view model, so a recreated view does not trigger the jump
        // to the alarm tutorial a second time.
        if (args.openAlarmTutorial && !helpViewModel.openAlarmTutorialConsumed) {
            helpViewModel.openAlarmTutorialConsumed = true
            navigateToHelpDestination(R.id.alarmTutorialFragment)
            // The fragment is leaving the back stack, so setting up the toolbar and list would be
            // wasted work.
            return
        }
        with(binding.toolbar) {
            // Sets the page title and the menu icon, and hands the toolbar this fragment so that
            // onNavigationClick gets called.
            toolbarLayout.setPageTitleRes(this@HelpMenuFragment, R.string.help, R.drawable.ic_menu)
            toolbarLayout.setAccessibilityContentDescription(0)
        }
        // Runs last so the adapter is only built once binding exists.
        setupRecyclerView()
    }
}
