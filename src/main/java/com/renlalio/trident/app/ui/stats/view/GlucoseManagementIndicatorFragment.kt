/*
 * Shows a glucose management indicator value on a stats screen, or a not-enough-data message when
 * the historic readings fall short. The base ChartLoadingFragment is set up for historic-only data
 * in local time, and the updateChart override receives a StatsChartData. A shared A1cEstimator
 * first judges whether the readings suffice and then produces a pair of values. The first value is
 * shown as a one-decimal locale number and the second as a rounded whole number inside a string
 * resource. The view binding is created in onCreateView, so view updates only take effect after
 * that has run.
 */
package com.renlalio.trident.app.ui.stats.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import app.ui.binding.GmiReportBinding
import com.renlalio.trident.app.stats.ChartLoadingFragment
import com.renlalio.trident.app.stats.TimezoneMode
import com.renlalio.trident.app.ui.stats.StatsChartData
import com.renlalio.trident.app.ui.stats.HistoricDataScope
import com.renlalio.trident.app.ui.widget.mpchart.model.A1cEstimator
import com.freestylelibre3.app.de.R
import math.GlucoseMath
import java.text.NumberFormat

class GlucoseManagementIndicatorFragment :
    ChartLoadingFragment(HistoricDataScope.HISTORIC_ONLY, TimezoneMode.LOCAL) {

    /**
     * Assigned in onCreateView and null before it, so the null-safe show and hide helpers do
     * nothing until the view exists.
     */
    private var fragmentStatsGlucoseManagementIndicatorBinding: GmiReportBinding? = null
    /**
     * Used as both the minimum and maximum fraction digits, so a value of 7 shows as "7.0" and
     * 7.26 shows as "7.3", with the locale's decimal separator.
     */
    private val GMI_PERCENT_DECIMAL_DIGITS = 1
    /**
     * One instance serves both the sufficiency check and the estimate, so both see the same rules.
     */
    private val gmiCalculator = A1cEstimator(5)

    companion object {
        fun create(): GlucoseManagementIndicatorFragment {
            return GlucoseManagementIndicatorFragment()
        }
    }

    init {
        // This sets the base class's minimum day count, which is separate from the argument given
        // to A1cEstimator, so changing one does not change the other.
        minimumDaysOfHistoricalDataRequired = 5
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_stats_glucose_management_indicator
    }

    public override fun getTitleResId(): Int {
        return R.string.gmi_info_title
    }

    public override fun getDialogMessageResId(): Int {
        return R.string.gmi_info_msg
    }

    public override fun getShareSubjectResId(): Int {
        return R.string.gmi_info_title
    }

    public override fun getIconResId(): Int {
        return R.drawable.ic_gmi
    }

    override fun updateChart(data: StatsChartData) {
        // The estimator's own test decides the branch, using the same readings that estimateA1c
        // receives below.
        if (gmiCalculator.hasEnoughData(data.historicGlucoseReadings)) {
            showPercentLayout()
            showUnits()
            showReportTitle()
            hideNotEnoughDataMessage()
            showChartTime(data.chartTime)
            val gmi = gmiCalculator.estimateA1c(data.historicGlucoseReadings)
            val percent = gmi.first
            val years = gmi.second
            val formatter = NumberFormat.getNumberInstance()
            formatter.minimumFractionDigits = GMI_PERCENT_DECIMAL_DIGITS
            formatter.maximumFractionDigits = GMI_PERCENT_DECIMAL_DIGITS
            // percent!! throws if the estimator returns a null first value, even though
            // hasEnoughData passed.
            fragmentStatsGlucoseManagementIndicatorBinding?.gmiPercent?.text = formatter.format(percent!!)

            val resources = requireActivity().resources
            // A null second value is shown as 0, and GlucoseMath.roundToLong turns it into a whole
            // number for the format string.
            fragmentStatsGlucoseManagementIndicatorBinding?.units?.text =
                resources.getString(R.string.mmolPerMolFormatter, GlucoseMath.roundToLong(years ?: 0.0))
        } else {
            // INVISIBLE rather than GONE keeps the hidden views' layout space, so the screen does
            // not reflow between the two states.
            hidePercentLayout()
            hideUnits()
            hideReportTitle()
            showNotEnoughDataMessage()
            hideChartTime()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Relies on the base class returning a non-null inflated view, because the !! throws
        // otherwise.
        val view = super.onCreateView(inflater, container, savedInstanceState)!!
        fragmentStatsGlucoseManagementIndicatorBinding = GmiReportBinding.bind(view)
        // Returns the binding's root, which is the view the binding was attached to.
        return fragmentStatsGlucoseManagementIndicatorBinding?.getRootView()
    }

    private fun showPercentLayout() {
        fragmentStatsGlucoseManagementIndicatorBinding?.percentLayout?.visibility = View.VISIBLE
    }

    private fun hidePercentLayout() {
        fragmentStatsGlucoseManagementIndicatorBinding?.percentLayout?.visibility = View.INVISIBLE
    }

    private fun showUnits() {
        fragmentStatsGlucoseManagementIndicatorBinding?.units?.visibility = View.VISIBLE
    }

    private fun hideUnits() {
        fragmentStatsGlucoseManagementIndicatorBinding?.units?.visibility = View.INVISIBLE
    }

    private fun showReportTitle() {
        fragmentStatsGlucoseManagementIndicatorBinding?.gmiReportTitle?.visibility = View.VISIBLE
    }

    private fun hideReportTitle() {
        fragmentStatsGlucoseManagementIndicatorBinding?.gmiReportTitle?.visibility = View.INVISIBLE
    }

    private fun showNotEnoughDataMessage() {
        // notEnoughData comes from the base class and may be null, in which case the call is
        // skipped.
        notEnoughData?.setVisibility(View.VISIBLE)
    }

    private fun hideNotEnoughDataMessage() {
        notEnoughData?.setVisibility(View.INVISIBLE)
    }
}
