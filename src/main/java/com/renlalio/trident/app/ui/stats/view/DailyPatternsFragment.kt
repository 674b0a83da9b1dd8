package com.renlalio.trident.app.ui.stats.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.glucose3.GlucoseNumberFormat
import app.glucose3.GlucoseSettings
import app.units.GlucoseUnit
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.stats.DataLoadRange
import com.renlalio.trident.app.stats.LLReportFragment
import com.renlalio.trident.app.views.charts.ChartBinding
import com.renlalio.trident.app.views.charts.ChartBuilder
import com.renlalio.trident.app.views.charts.ChartModel
import com.renlalio.trident.app.views.charts.DailyPatternChart
import com.renlalio.trident.app.views.charts.GraphFeature
import com.renlalio.trident.app.views.charts.GraphParameters
import com.renlalio.trident.app.views.charts.GraphPatternsViewModel
import com.renlalio.trident.app.views.charts.LLLineChartView
import com.renlalio.trident.app.views.charts.ModelProvider
import com.renlalio.trident.app.views.charts.ObjectModelProvider
import com.renlalio.trident.app.views.charts.ReportChart
import com.freestylelibre3.app.de.R
import io.reactivex.Observable

/**
 * Daily patterns report page, showing glucose over the day as a line chart plus a target range
 * line.
 */
class DailyPatternsFragment : LLReportFragment() {
    companion object {
        fun newInstance(): DailyPatternsFragment {
            val dailyPattern = DailyPatternsFragment()
            return dailyPattern
        }
    }

    private val TAG = DailyPatternsFragment::class.java.name

    private var glucoseChart: LLLineChartView? = null

    override val infoTitleResId: Int
        get() = R.string.daily_patterns_info_title
    override val titleResId: Int
        get() = R.string.daily_patterns
    override val layoutResId: Int
        get() = R.layout.fragment_stats_glucose_chart
    override val infoMessageResId: Int
        get() = R.string.daily_patterns_info_msg
    override val iconResId: Int
        get() = R.drawable.ic_dailypatterns

    override fun onSetupChart() {
        super.onSetupChart()
        // Configures the chart with a null model before any report data is available.
        ChartBuilder.configureChart(requireContext(), glucoseChart!!, null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View? = super.onCreateView(inflater, container, savedInstanceState)
        return view
    }
    /**
     * glucoseChart stays null until this runs. onSetupChart and showReportData dereference it with
     * !!, so they throw if called earlier.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        glucoseChart = view.findViewById(R.id.glucose_line_chart)
        notEnoughData = view.findViewById(R.id.not_enough_data)
    }

    override fun loadReportData(timeSpan: DataLoadRange): Observable<ChartBinding<ModelProvider<ChartModel>, ObjectModelProvider>> {
        return try {
            // The model covers daysToLoad days ending at perceivedEndTime, with the stored target
            // range and current unit, marking every 6 hours.
            val model = DailyPatternChart.createModel(GraphParameters(
                timeSpan.perceivedEndTime,
                timeSpan.daysToLoad.days,
                GlucoseSettings.maxGlucoseRangeMg,
                GlucoseSettings.minGlucoseRangeMg,
                GlucoseSettings.glucoseUnit,
                dataManager,
                GraphFeature.MARK_EVERY_6_HOURS)
            )

            Observable.just(ReportChart.createChart(requireContext(), model))
        } catch (e: Exception) {
            // Any exception while building the model is logged, and Observable.empty() is returned instead of
            // propagating it.
            Logger.error { "DailyPatternsFragment Error loadModel " + e.message }
            Observable.empty()
        }
    }

    override fun showReportData(reportViewModel: ChartBinding<ModelProvider<ChartModel>, ObjectModelProvider>) {
        if (reportViewModel.viewModel != null) {
            // Requires ReportChart to have produced a GraphPatternsViewModel, otherwise
            // ClassCastException.
            val reportModel = reportViewModel.viewModel as GraphPatternsViewModel
            ChartBuilder.configureChart(requireContext(), glucoseChart!!, reportModel)
            glucoseChart!!.setVisibility(View.VISIBLE)
            targetRange!!.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the layout space. The target range text is hidden together with the
            // chart.
            glucoseChart!!.visibility = View.INVISIBLE
            targetRange!!.visibility = View.INVISIBLE
        }

        // #pragma mark - Set target range text
        val format = GlucoseNumberFormat()
        // The target range text is set in both branches above, even while the chart is hidden.
        val maxInCurrentUnit = format.format(GlucoseSettings.maxGlucoseRangeMg.toDouble())
        val minInCurrentUnit = format.format(GlucoseSettings.minGlucoseRangeMg.toDouble())
        if (GlucoseSettings.glucoseUnit == GlucoseUnit.MG_PER_DECILITER) {
            // For mg/dL the formatted text must be a plain integer such as "70". Text like "70.0"
            // makes toInt throw NumberFormatException.
            val min = minInCurrentUnit!!.toInt()
            val max = maxInCurrentUnit!!.toInt()
            // For example, limits 70 and 180 give "Target Range: 70 - 180 " followed by the unit
            // string.
            targetRange!!.text = "Target Range: " + min +" - " + max + " " + getString(format.currentUnitStringRes)
        } else {
            // Other units show the formatter output unchanged, keeping any decimals it produced.
            targetRange!!.text = "Target Range: " + minInCurrentUnit +" - " + maxInCurrentUnit + " " + getString(format.currentUnitStringRes)
        }
    }
}
