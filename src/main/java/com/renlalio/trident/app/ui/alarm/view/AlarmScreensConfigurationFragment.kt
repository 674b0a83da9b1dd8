/*
 * Lists the alarm configurations from the graph-scoped AlarmConfigurationViewModel and sends a
 * tapped row to the matching setup screen, with its title and alarm type as arguments. The list
 * arrives through LiveData after loadAllAlarmConfigs. The unavailable badge is refreshed in
 * onResume, and the toolbar's menu icon toggles the main drawer.
 */
package com.renlalio.trident.app.ui.alarm.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.navGraphViewModels
import app.glucose3.AlarmType
import app.ui.binding.AlarmConfigurationBinding
import com.renlalio.trident.app.core.appConfig.AlarmConfig
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.alarm.adapter.AlarmConfigurationAdapter
import com.renlalio.trident.app.ui.alarm.viewModel.AlarmConfigurationViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.NotificationUtils
import com.freestylelibre3.app.de.R

/**
 * The alarms screen (alarms_graph's start): one row per alarm with its switch state and threshold.
 * A row opens its setup screen: low and high glucose can be edited, the urgent (fixed) low one only
 * shown, signal loss has its own. Learn more opens the alarms tutorial.
 */
class AlarmScreensConfigurationFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener,
    AlarmConfigurationAdapter.ClickListener {

    private lateinit var binding: AlarmConfigurationBinding

    /** Shared with the setup screens of the graph. */
    private val alarmConfigurationViewModel: AlarmConfigurationViewModel by navGraphViewModels(R.id.alarms_graph)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = AlarmConfigurationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.toolbarLayout.setPageTitleRes(this, R.string.alarms, R.drawable.ic_menu)
        binding.btnLearnMore.setOnClickListener {
            navController.navigate(R.id.action_global_alarmTutorialFragment)
        }
        // Each emission replaces the adapter with a new one, so the list is rebuilt whole instead
        // of updated in place.
        alarmConfigurationViewModel.allAlarmConfigurations.observe(viewLifecycleOwner) { configs ->
            binding.alarmMenuList.adapter = AlarmConfigurationAdapter(requireContext(), this, configs)
        }
        // Requested on every view creation, after the observer is attached, so returning from a
        // setup screen reloads the list.
        alarmConfigurationViewModel.loadAllAlarmConfigs()
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, not once, so a change in what
        // NotificationUtils.isAlarmsUnavailableDnd reports while the user is away shows on return.
        binding.alarmUnavailableBadge.visibility =
            if (NotificationUtils.isAlarmsUnavailableDnd()) View.VISIBLE else View.GONE
    }

    override fun onItemSelected(config: AlarmConfig) {
        // Rows without an alarm type are ignored.
        val alarmType = config.alarmType ?: return
        alarmConfigurationViewModel.userNavigateToChildScreen()
        // Low and high share the editable setup screen and differ only in title. Any other type
        // returns without navigating.
        val directions = when (alarmType) {
            AlarmType.lowGlucose.value -> AlarmScreensConfigurationFragmentDirections
                .actionAlarmConfigurationFragmentToAlarmSetupGlucoseFragment(R.string.alarm_low_glucose, alarmType)
            AlarmType.highGlucose.value -> AlarmScreensConfigurationFragmentDirections
                .actionAlarmConfigurationFragmentToAlarmSetupGlucoseFragment(R.string.alarm_high_glucose, alarmType)
            AlarmType.fixedLowGlucose.value -> AlarmScreensConfigurationFragmentDirections
                .actionAlarmConfigurationFragmentToAlarmSetupGlucoseNonEditFragment(R.string.alarm_serious_low_glucose, alarmType)
            AlarmType.signalLoss.value -> AlarmScreensConfigurationFragmentDirections
                .actionAlarmConfigurationFragmentToAlarmSetupSignalLossFragment(R.string.alarm_signal_loss, alarmType)
            else -> return
        }
        navController.navigate(directions)
    }

    override fun onNavigationClick() {
        // The toolbar shows a menu icon, so its click toggles the drawer instead of going back.
        tridentMainViewModel.shouldToggleDrawer()
    }

    override fun onActionClick() = Unit
}
