package com.renlalio.trident.app.ui.stats.view

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.stats.DataLoadRange
import com.renlalio.trident.app.stats.LLReportFragment
import com.renlalio.trident.app.views.charts.ChartBinding
import com.renlalio.trident.app.views.charts.ChartModel
import com.renlalio.trident.app.views.charts.GraphFeature
import com.renlalio.trident.app.views.charts.GraphParameters
import com.renlalio.trident.app.views.charts.ModelProvider
import com.renlalio.trident.app.views.charts.ObjectModelProvider
import com.renlalio.trident.app.views.charts.PageViewModel
import com.freestylelibre3.app.de.R
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import app.glucose3.GlucoseSettings
import app.chart.format.AverageGlucoseReportBuilder
import app.chart.format.AverageGlucoseViewModel
import app.chart.format.DailyAverageChartHelper
import io.reactivex.Observable

/**
 * Average glucose report page shown as a bar chart. Its overrides supply the layout, texts, icon
 * and data for LLReportFragment.
 */
class AverageGlucoseGraphFragment : LLReportFragment(){

    // Average Glucose
    private var columnChart: com.github.mikephil.charting.charts.BarChart? = null

    companion object {
        fun newInstance(): AverageGlucoseGraphFragment {
            val averageGlucoseGraphFragment = AverageGlucoseGraphFragment()
            return averageGlucoseGraphFragment
        }
    }

    private val TAG = AverageGlucoseGraphFragment::class.java.name

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The layout from layoutResId must contain bar_graph_column_chart, otherwise the !! or the
        // cast below throws.
        val view: View? = super.onCreateView(inflater, container, savedInstanceState)
        // Average Glucose
        columnChart = view!!.findViewById<View>(R.id.bar_graph_column_chart) as com.github.mikephil.charting.charts.BarChart

        return view
    }

    override val infoTitleResId: Int
        get() = R.string.average_glucose_info_title

    override val titleResId: Int
        get() = R.string.navigation_drawer_average_glucose

    override val layoutResId: Int
        get() = R.layout.fragment_stats_column_chart

    override val infoMessageResId: Int
        get() = R.string.average_glucose_info_msg
    override val iconResId: Int
        get() = R.drawable.ic_average_glucose

    override fun onSetupChart() {
        super.onSetupChart()
        // Binds with a null model so the chart is configured before any report data exists.
        DailyAverageChartHelper.bindChart(requireContext(), columnChart!!, null)
    }

    /**
     * The model covers daysToLoad days ending at perceivedEndTime, uses the stored target range
     * and current unit, and marks every 6 hours.
     */
    override fun loadReportData(timeSpan: DataLoadRange): Observable<ChartBinding<ModelProvider<ChartModel>, ObjectModelProvider>> {
        return try {
            val model =
                AverageGlucoseReportBuilder.buildReportModel(
                    GraphParameters(
                        timeSpan.perceivedEndTime,
                        timeSpan.daysToLoad.days,
                        GlucoseSettings.maxGlucoseRangeMg,
                        GlucoseSettings.minGlucoseRangeMg,
                        GlucoseSettings.glucoseUnit,
                        dataManager,
                        GraphFeature.MARK_EVERY_6_HOURS
                    )
                )

            Observable.just(DailyAverageChartHelper.buildReport(requireContext(), model))
        } catch (e: Exception) {
            // Any exception while building the model is logged with its message, and Observable.empty() is
            // returned instead of propagating it.
            Logger.error { "AverageGlucoseGraphFragment Error loadModel " + e.message }
            Observable.empty()
        }
    }

    override fun showReportData(reportViewModel: ChartBinding<ModelProvider<ChartModel>, ObjectModelProvider>) {
        // A null view model hides the chart with INVISIBLE, which keeps its space in the layout.
        if (reportViewModel.viewModel != null) {
            // Both casts require the builder to have produced an AverageGlucoseViewModel and a
            // PageViewModel. Any other type throws ClassCastException.
            val reportModel = reportViewModel.viewModel as AverageGlucoseViewModel
            DailyAverageChartHelper.bindChart(requireContext(), columnChart!!, reportModel)
            val presentationModel = reportViewModel.presentationModel as PageViewModel
            chartSummary!!.text = presentationModel.extraInfoText
            // Styling runs after bindChart so it applies to the data sets just bound. barData can
            // be null, and then no labels are styled.
            if (columnChart!!.barData != null) {
                // Every data set gets black value labels of size 12 in the default typeface.
                for (set: IBarDataSet in columnChart!!.getBarData().getDataSets()) {
                    set.let {
                        it.setValueTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null))
                        it.setValueTextSize(12F)
                        it.setValueTypeface(Typeface.DEFAULT)
                    }
                }
            }
            columnChart!!.setVisibility(View.VISIBLE)
        } else {
            columnChart!!.setVisibility(View.INVISIBLE)
        }
    }
}
