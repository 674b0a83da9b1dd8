/*
 * Shows the hypo and hyper reporting limits as two index-based number pickers whose choices come
 * from ReportingLimitsViewModel. On view creation the fragment subscribes to the view model's UI
 * events, asks the view model to build the picker lists for the unit in UnitSettings.glucoseUnit,
 * and wires the save button. The pickers are filled only when a Ready event arrives, and they
 * start at the current GlucoseSettings limits. Saving hands the selected picker indices to the
 * view model on the IO dispatcher and then navigates back.
 */
package com.renlalio.trident.app.ui.settings.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.glucose3.GlucoseSettings
import app.ui.binding.ReportingLimitBinding
import app.units.GlucoseUnit
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.settings.data.UnitSettings
import com.renlalio.trident.app.ui.settings.viewModel.ReportingLimitsViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.freestylelibre3.app.de.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Fragment to display Reporting limits Hypo/Hyper.
 */
class ReportingLimitFragment : AbbottBaseFragment(),
    AppToolbar.NavigationClickListener {

    /**
     * The lambda is the factory producer, so the view model is built from the Bootstrapper factory
     * on first access and scoped to this fragment.
     */
    private val reportingLimitViewModel by viewModels<ReportingLimitsViewModel> {
        Bootstrapper.getReportingLimitViewModel()
    }

    private lateinit var binding: ReportingLimitBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ReportingLimitBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer is attached before initializeUi triggers the unit setup. Tying it to
        // viewLifecycleOwner stops events from reaching the pickers once the view is destroyed.
        reportingLimitViewModel.reportingLimitsUi.observe(viewLifecycleOwner, reportingLimitUiObserver)
        initializeUi()
    }

    private val reportingLimitUiObserver = Observer<ReportingLimitsViewModel.ReportingLimitsUiEvent> {
        when (it) {
            // Only Ready rebuilds the pickers, and any other event is ignored. Both pickers start
            // at the stored mg limits, which the view model maps to list indices.
            ReportingLimitsViewModel.ReportingLimitsUiEvent.Ready -> {
                setupLowRangePicker(GlucoseSettings.minReportingRangeMg)
                setupHighRangePicker(GlucoseSettings.maxReportingRangeMg)
            }
            else -> {}
        }
    }

    private fun initializeUi() {
        binding.toolbar.toolbarLayout.setPageTitleWithBack(
            this,
            getString(R.string.reportingLimitsTitle),
            R.drawable.ic_arrow_back
        )

        updateUnits()
    }

    //region Units and Reporting limit Values.
    private fun updateUnits() {
        // When no unit is set, no picker setup is requested, but the save button is still wired
        // below.
        UnitSettings.glucoseUnit?.let { glucoseUnit ->
            // Based on unit of measurement selected by user show the hypo hyper units.
            when (glucoseUnit) {
                GlucoseUnit.MG_PER_DECILITER -> {
                    reportingLimitViewModel.isMgDl = true
                    binding.units.text = glucoseUnit.getLabel(requireContext())
                    reportingLimitViewModel.setupMgPickers()
                }
                // Both mmol variants use the mmol picker lists, and only the label text comes from
                // the specific unit.
                GlucoseUnit.MMOL_PER_LITER_APPROXIMATE, GlucoseUnit.MMOL_PER_LITER -> {
                    reportingLimitViewModel.isMgDl = false
                    binding.units.text = glucoseUnit.getLabel(requireContext())
                    reportingLimitViewModel.setupMmolPickers()
                }
                else -> {
                    // do nothing
                }
            }
        }

        setupSaveBtn()
    }
    //endregion

    //region Pickers.
    private fun setupLowRangePicker(mgValue: Int) {
        binding.reportRangeLow.apply {
            // Picker values are indices into the view model's lists, not glucose values. With five
            // labels the range is 0 to 4, and the label at the selected index is shown.
            displayedValues = reportingLimitViewModel.lowestValueRangeText.toTypedArray()
            minValue = 0
            maxValue = reportingLimitViewModel.lowestValueRangeNumber.size - 1
            numberPickerTextSize(this)
            value = reportingLimitViewModel.indexOfValue(mgValue, ReportingLimitsViewModel.PickerType.Low)
        }
    }

    private fun setupHighRangePicker(mgValue: Int) {
        binding.reportRangeHigh.apply {
            displayedValues = reportingLimitViewModel.highestValueRangeText.toTypedArray()
            minValue = 0
            maxValue = reportingLimitViewModel.highestValueRangeNumber.size - 1
            numberPickerTextSize(this)
            value = reportingLimitViewModel.indexOfValue(mgValue, ReportingLimitsViewModel.PickerType.High)
        }
    }
    //endregion

    //region Save
    private fun setupSaveBtn() {
        binding.btnReportSettingsSave.setOnClickListener {
            // The two saves run in order off the main thread. Navigation back runs on the main
            // thread only after both return. If the fragment's lifecycle ends first,
            // lifecycleScope cancels the coroutine.
            lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    saveLowRange()
                    saveHighRange()
                }
                onBackPressed()
            }
        }
    }

    private fun saveLowRange() {
        reportingLimitViewModel.saveLowestLimit(binding.reportRangeLow.value)
    }

    private fun saveHighRange() {
        reportingLimitViewModel.saveHighestLimit(binding.reportRangeHigh.value)
    }
    //endregion

    //region Toolbar navigation.
    override fun onNavigationClick() {
        onBackPressed()
    }
    //endregion
}
