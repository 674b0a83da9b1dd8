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
import com.renlalio.trident.app.views.charts.GraphFeature as ChartOption
import com.renlalio.trident.app.views.charts.DayInfoViewModel
import com.renlalio.trident.app.views.charts.GraphParameters
import com.renlalio.trident.app.views.charts.ModelProvider
import com.renlalio.trident.app.views.charts.ObjectModelProvider
import com.freestylelibre3.app.de.R
import com.github.mikephil.charting.charts.BarChart
import glucose.report.GlucoseEventChart
import glucose.report.GlucoseEventReport
import app.glucose3.GlucoseSettings
import app.units.GlucoseUnit
import io.reactivex.Observable
import reports.ChartBundle

/**
 * Low-glucose event column chart, built per load range with the event-chart report helpers.
 */
class LowGlucoseGraphFragment : LLReportFragment() {

    private var columnChart: BarChart? = null

    companion object {
        fun create() : LowGlucoseGraphFragment {
            return LowGlucoseGraphFragment()
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_stats_column_chart
    }

    public override fun getInfoTitleRes(): Int {
        return R.string.low_glucose_info_title
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v: View = super.onCreateView(inflater, container, savedInstanceState)!!
        columnChart = v.findViewById(R.id.bar_graph_column_chart)
        return v
    }

    override fun initChart() {
        super.initChart()
        // Binds with no data so the chart is configured before any report arrives. columnChart
        // must already be set by onCreateView.
        GlucoseEventChart.bindChart(requireContext(), columnChart!!, null)
    }

    public override fun getIconRes(): Int {
        return R.drawable.ic_low_glucose
    }

    public override fun getNavigationTitleRes(): Int {
        return R.string.navigation_drawer_low_glucose
    }

    override fun createReportObservable(timeSpan: DataLoadRange): Observable<ChartBinding<ModelProvider<ChartModel>, ObjectModelProvider>> {
        return try {
            // Range limits are always passed in mg. The display unit travels separately, so a
            // change of unit leaves the thresholds alone.
            val report = GlucoseEventReport.create(GraphParameters(timeSpan.getPerceivedEndTime(),
                    timeSpan.daysToLoad.days,
                    GlucoseSettings.maxGlucoseRangeMg,
                    GlucoseSettings.minGlucoseRangeMg,
                    GlucoseSettings.glucoseUnit,
                    dataManager,
                    ChartOption.MARK_EVERY_6_HOURS))
            Observable.just(GlucoseEventChart.buildChartResult(requireContext(), report))
        } catch (e: Exception) {
            Logger.error { "LowGlucoseGraphFragment Error loadModel " + e.message }
            Observable.empty()
        }
    }

    override fun showReport(reportViewModel: ChartBinding<ModelProvider<ChartModel>, ObjectModelProvider>) {
        if (reportViewModel.getViewModel() != null) {
            // Both casts throw if the binding carries other model types.
            val data = reportViewModel.getViewModel() as ChartBundle
            GlucoseEventChart.bindChart(requireContext(), columnChart!!, data)
            val dateInfo = reportViewModel.getPresentationModel() as DayInfoViewModel
            chartSummary!!.setText(dateInfo.getExtraInfoText())
            // Bar data can be null when the chart holds nothing, and then the label styling is
            // skipped.
            if (columnChart!!.getBarData() != null) {
                // Black 12pt value labels in the default typeface on every bar data set
                val dataSets: MutableList<out com.github.mikephil.charting.interfaces.datasets.IDataSet<*>> = columnChart!!.getBarData().getDataSets()
                for (set in dataSets) {
                    val barSet: com.github.mikephil.charting.interfaces.datasets.IBarDataSet = set as com.github.mikephil.charting.interfaces.datasets.IBarDataSet
                    barSet.setValueTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null))
                    barSet.setValueTextSize(12.0f)
                    barSet.setValueTypeface(Typeface.DEFAULT)
                }
            }
            columnChart!!.setVisibility(View.VISIBLE)
        } else {
            // A missing view model hides the chart but keeps its space.
            columnChart!!.setVisibility(View.INVISIBLE)
        }
    }

    public override fun getInfoMessageRes(): Int {
        // Any unit other than mg/dL gets the mmol message.
        return if (GlucoseSettings.glucoseUnit == GlucoseUnit.MG_PER_DECILITER) {
            R.string.low_glucose_info_msg_mg
        } else {
            R.string.low_glucose_info_msg_mmol
        }
    }
}
