package com.renlalio.trident.app.ui.stats.view

import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.net.toUri
import app.chart.uom.UomXAxisRenderer
import app.glucose.GlucoseBins
import app.glucose3.GlucoseNumberFormat
import app.glucose3.GlucoseSettings
import app.units.GlucoseUnit
import com.renlalio.trident.app.stats.ColumnChartFragment
import com.renlalio.trident.app.ui.stats.HistoricDataScope
import com.renlalio.trident.app.ui.stats.StatsChartData
import com.renlalio.trident.app.util.TextFormatUtils
import com.renlalio.trident.app.util.navigateToDeepLink
import com.renlalio.trident.app.views.viewModels.core.AppConstants
import com.freestylelibre3.app.de.R
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.google.android.material.chip.Chip

/**
 * Stats card for time in ranges. It switches between a standard report built from the fixed
 * glucose thresholds and a custom report built from the user's min/max target range.
 */
class TimeInRangesGraphFragment : ColumnChartFragment(HistoricDataScope.HISTORIC_ONLY) {

    /**
     * Starts as true, so the custom report is shown first. onCreateView styles the chips from this
     * value.
     */
    private var selectCustomTimeInRangeReportFlag = true
    /**
     * computeBounds reads indices 0 to 4, so this threshold array needs at least five entries.
     */
    private var bounds: IntArray = AppConstants.GlucoseThresholds.intArray

    /**
     * Bin indices whose range label was dropped, kept with the largest index first.
     */
    private var missingBars: MutableList<Int> = ArrayList()
    private val labels: MutableList<String> = ArrayList()


    private var targetRangeTextLabel: TextView? = null
    private var selectCustomTimeInRangeReportButton: Chip? = null
    private var selectStandardTimeInRangeReportButton: Chip? = null
    private var editTargetRangeButton: TextView? = null
    private var target_glucose_layout: ConstraintLayout? = null


    override fun getIconRes(): Int = R.drawable.ic_time_in_ranges
    override fun getInfoTitleRes(): Int = R.string.time_in_target_info_title
    override fun getInfoMessageRes(): Int = if (GlucoseSettings.glucoseUnit.resId == R.string.mgdl) {
        R.string.time_in_target_info_msg
    } else {
        R.string.time_in_target_info_msg_mmol
    }
    override fun getTitleRes(): Int = R.string.time_in_target
    override fun getLayoutRes() = R.layout.fragment_stats_bar_chart

    /**
     * Rebuilds bounds on every call. The standard report keeps the five thresholds. The custom
     * report yields five or six entries, depending on whether the user's minimum is inserted.
     */
    private fun computeBounds() {

        val gnf = GlucoseNumberFormat()
        bounds = IntArray(5)

        // Default classic settings
        bounds = AppConstants.GlucoseThresholds.intArray

        // Custom report uses the user's min/max target range
        if(selectCustomTimeInRangeReportFlag) {
            val listInt: MutableList<Int> = mutableListOf()
            listInt.add(bounds[0])
            listInt.add(bounds[1])

            // The minimum is inserted only when it lies strictly between bounds[1] and bounds[2].
            // Otherwise the custom array keeps five entries.
            if(GlucoseSettings.minGlucoseRangeMg > bounds[1] && GlucoseSettings.minGlucoseRangeMg < bounds[2]){
                if(GlucoseSettings.glucoseUnit == GlucoseUnit.MG_PER_DECILITER){
                    // In mg/dL the stored bound sits one below the minimum. For example, a minimum
                    // of 80 stores 79.
                    listInt.add(GlucoseSettings.minGlucoseRangeMg-1)
                } else {
                    // For other units, a tenth of the conversion factor is subtracted and the
                    // result is truncated to Int.
                    listInt.add((GlucoseSettings.minGlucoseRangeMg - (gnf.conversionFactor/10.0)).toInt())
                }
            }

            // A maximum at or above bounds[2] is capped to bounds[2].
            if(GlucoseSettings.maxGlucoseRangeMg < bounds[2]){
                listInt.add(GlucoseSettings.maxGlucoseRangeMg)
            } else{
                listInt.add(bounds[2])
            }
            listInt.add(bounds[3])
            listInt.add(bounds[4])

            bounds = listInt.toIntArray()
        }
    }

    /**
     * Builds labels in the form "< first", one range per adjacent pair, then "> last". With five
     * bounds that gives six labels. A null format result or an unparsable label throws here.
     */
    private fun updateLabels() {

        computeBounds()

        labels.clear()
        missingBars.clear()

        labels.add(
            getString(
                R.string.timeintarget_glucose_less_than,
                gf.format(bounds[0])
            )
        )
        for (i in 1 until bounds.size) {
            // Ranges after the second take a lower-end offset of 1. The first range takes an
            // upper-end offset of -1, so neighbouring labels do not share an edge.
            val mg1 = gf.formatWithOffset(bounds[i - 1].toLong(), if (i > 2) 1 else 0)!!
            val mg2 = gf.formatWithOffset(bounds[i].toLong(), if (i < 2) -1 else 0)!!
            // The comparison uses the formatted values, so it follows the displayed precision. A
            // range whose ends cross is dropped, and its index is recorded instead.
            if (TextFormatUtils.parseLocalizedDouble(mg1)!! <= TextFormatUtils.parseLocalizedDouble(mg2)!!) {
                labels.add(
                    getString(
                        R.string.timeintarget_glucose_range,
                        mg1,
                        mg2
                    )
                )
            } else {
                // Range not shown because it is negative (bounds were too close)
                missingBars.add(0, i)
            }
        }
        labels.add(
            getString(
                R.string.timeintarget_glucose_greater_than,
                gf.format(bounds[bounds.size - 1])
            )
        )
    }
    /**
     * Custom mode makes the target range row clickable, so the user can open the range settings.
     */
    private fun onCustomReportClick(fragment : TimeInRangesGraphFragment, view: View){
        // Select custom report
        fragment.selectCustomTimeInRangeReportFlag = true

        // Allow user to press define custom range
        fragment.target_glucose_layout?.isClickable = true  // allow this

        // Updates the button and text colors.
        fragment.updateReportButtons()

        //Update Bar Graph
        fragment.refreshChart()
    }

    /**
     * Standard mode uses fixed thresholds, so the target range row stops responding to clicks.
     */
    private fun onStandardReportClick(fragment : TimeInRangesGraphFragment, view: View){
        // Select Standard Report
        fragment.selectCustomTimeInRangeReportFlag = false

        // Do not allow user to press define custom range
        fragment.target_glucose_layout?.isClickable = false  // do not allow this

        // Updates the button and text colors.
        fragment.updateReportButtons()

        //Update Bar Graph
        fragment.refreshChart()
    }
    /**
     * Opens the report settings, where the custom min/max range is edited.
     */
    private fun onTargetLayoutClick(fragment : TimeInRangesGraphFragment, view: View){
        val action: Uri = "app://settings_graph/reportSettingsFragment".toUri()
        fragment.navController.navigateToDeepLink(action)
    }

    /**
     * The selected chip is drawn blue with white text and the selected stroke, and the other chip
     * white. All views must already be bound by onCreateView, or the !! calls throw.
     */
    private fun updateReportButtons() {

        editTargetRangeButton!!.visibility = if (selectCustomTimeInRangeReportFlag) View.VISIBLE else View.GONE

        if(this.selectCustomTimeInRangeReportFlag){
            this.selectStandardTimeInRangeReportButton!!.setChipBackgroundColorResource(R.color.white)
            selectStandardTimeInRangeReportButton!!.setTextColor(resources.getColor(R.color.theme_primary_text))
            selectStandardTimeInRangeReportButton!!.setChipStrokeWidthResource(R.dimen.chip_stroke_width_unselected)
            selectCustomTimeInRangeReportButton!!.setChipBackgroundColorResource(R.color.blue)
            selectCustomTimeInRangeReportButton!!.setTextColor(Color.WHITE)
            selectCustomTimeInRangeReportButton!!.setChipStrokeWidthResource(R.dimen.chip_stroke_width_selected)
            editTargetRangeButton!!.visibility = if (selectCustomTimeInRangeReportFlag) View.VISIBLE else View.GONE
            targetRangeTextLabel!!.setText(R.string.timeInTargetGlucoseRangeLabelCustom)
        }else{
            selectStandardTimeInRangeReportButton!!.setChipBackgroundColorResource(R.color.blue)
            selectStandardTimeInRangeReportButton!!.setTextColor(Color.WHITE)
            selectStandardTimeInRangeReportButton!!.setChipStrokeWidthResource(R.dimen.chip_stroke_width_selected)
            selectCustomTimeInRangeReportButton!!.setChipBackgroundColorResource(R.color.white)
            selectCustomTimeInRangeReportButton!!.setTextColor(resources.getColor(R.color.theme_primary_text))
            selectCustomTimeInRangeReportButton!!.setChipStrokeWidthResource(R.dimen.chip_stroke_width_unselected)
            editTargetRangeButton!!.visibility = if (selectCustomTimeInRangeReportFlag) View.VISIBLE else View.GONE
            targetRangeTextLabel!!.setText(R.string.timeInTargetGlucoseRangeLabelStandard)
        }

    }

    /**
     * The views are bound before updateReportButtons runs. setOnClickListener also makes the
     * target layout clickable, which matches the initial custom state.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)!!

        selectStandardTimeInRangeReportButton = view.findViewById(R.id.standard_range_select_button)
        selectCustomTimeInRangeReportButton = view.findViewById(R.id.custom_range_select_button)
        editTargetRangeButton = view.findViewById(R.id.edit_target_glucose_range)
        target_glucose_layout = view.findViewById(R.id.target_glucose_layout)
        targetRangeTextLabel = view.findViewById(R.id.bar_chart_target_range_text)

        // Updates the button and text colors.
        updateReportButtons()

        // Custom Report Button onClick Listener
        selectCustomTimeInRangeReportButton!!.setOnClickListener { view ->
            this.onCustomReportClick(this, view)
        }

        // Standard Report Button onClick Listener
        selectStandardTimeInRangeReportButton!!.setOnClickListener { view ->
            this.onStandardReportClick(this, view)
        }

        // Target Layout onClick Listener
        target_glucose_layout!!.setOnClickListener { view ->
            this.onTargetLayoutClick(this, view)
        }

        return view
    }


    /**
     * The invert flag is ignored, and the list is the one rebuilt by updateLabels.
     */
    override fun getBinLabels(invert: Boolean) = labels

    /**
     * Uses the same report flag as createBinData, so the colors follow the same report mode as the
     * bins.
     */
    override fun getBinColors2(glucoseReadings: List<BarEntry?>?):
            List<Int> = GlucoseBins.getBinColors(context, selectCustomTimeInRangeReportFlag)

    /**
     * Labels are rebuilt before the base update and before the axis formatter below reads them.
     */
    override fun updateChart(data: StatsChartData?) {

        computeBounds()
        updateLabels()

        super.updateChart(data)

        // The standard summary always shows 70–180, formatted in the current unit.
        var bounds_0 : String = gf.format(180).toString()
        var bounds_4:  String = gf.format(70).toString()

        // Custom report uses the user's min/max target range
        if(selectCustomTimeInRangeReportFlag) {

            bounds_0 = gf.format(GlucoseSettings.maxGlucoseRangeMg)
            bounds_4 = gf.format(GlucoseSettings.minGlucoseRangeMg)
        }

        // Segment Description
        val chartSummaryResult: String = this.getString(
            R.string.glucoseRangeFormat,
            bounds_4,
            bounds_0,
            this.getString(gf.currentUnitStringRes),
        )

        chartSummary.text = chartSummaryResult

        columnChart.barData?.let { barData ->


            columnChart.description = null

            // These values sit half a step beyond the first and last index. For example, six
            // labels give -0.5 and 5.5.
            columnChart.xAxis.setAxisMinimum(-0.5f)
            columnChart.xAxis.setAxisMaximum(labels.size - 0.5f)
            columnChart.xAxis.setLabelCount(labels.size, true)
            columnChart.xAxis.setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.graphLabelAxisColor,
                    null
                )
            )
            columnChart.xAxis.setTextSize(20F)
            columnChart.xAxis.setXOffset(15F)
            columnChart.xAxis.setValueFormatter(IndexAxisValueFormatter(this.labels))
            columnChart.extraTopOffset = 25F
            columnChart.extraLeftOffset = 100F
            columnChart.extraRightOffset = 50F

            for (set in barData.getDataSets()) {
                set.setValueTextColor(ResourcesCompat.getColor(resources, R.color.black, null))
                set.setValueTextSize(18F)
                set.setValueTypeface(Typeface.DEFAULT_BOLD)
            }

            columnChart.setXAxisRenderer(UomXAxisRenderer(
                requireContext(),
                barData.getDataSetByIndex(
                0
                ),
                columnChart, GlucoseSettings.glucoseUnit
            ))
        }

        columnChart.invalidate()
    }

    /**
     * Creates one entry per percentage, with x set to the bin index.
     */
    override fun createBinData(data: StatsChartData): List<BarEntry> =
        GlucoseBins.calculateRoundedPercents(data.historicGlucoseReadings, selectCustomTimeInRangeReportFlag)
            .let { percentages ->
                List(percentages.size) { index ->
                    BarEntry(index.toFloat(), percentages[index].toFloat())
                }
            }.apply {
                indices.forEach { index ->
                    this[index].setX(index.toFloat())
                }
            }

    companion object {

        fun newInstance(): TimeInRangesGraphFragment = TimeInRangesGraphFragment()
    }
}
