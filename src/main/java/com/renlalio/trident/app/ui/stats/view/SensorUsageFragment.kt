/*
 * Shows sensor usage statistics on top of a chart-loading base set to load historic and real-time
 * data in local time. The base gets its layout, title, icon and share texts from the overrides
 * here and passes loaded results to updateChart. updateChart either shows a not-enough-data state
 * or fills in total views, average views per day and the active-percent value from the bin
 * selector. Both calculators are constructor parameters with defaults, so callers can pass their
 * own, while createDefault uses the defaults.
 */
package com.renlalio.trident.app.ui.stats.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.glucose.BinSelector
import calculator.CurrentGlucoseViewsCalculator
import calculator.GlucoseViewsCalculator
import app.glucose.TimeInRangeCalculator
import com.renlalio.trident.app.stats.ChartLoadingFragment
import com.renlalio.trident.app.stats.TimezoneMode
import com.renlalio.trident.app.ui.stats.HistoricDataScope
import com.renlalio.trident.app.ui.stats.StatsChartData
import com.freestylelibre3.app.de.R
import app.ui.binding.SensorUsageReportBinding
import kotlin.math.roundToInt

// Sensor Usage
class SensorUsageFragment(
    private val currentGlucoseViewsCalculator: CurrentGlucoseViewsCalculator = GlucoseViewsCalculator(),
    private val sensorActivePercentTimeCalculator: BinSelector = TimeInRangeCalculator()
) : ChartLoadingFragment(HistoricDataScope.HISTORIC_AND_REALTIME_SENSOR_USAGE, TimezoneMode.LOCAL) {

    private var fragmentSensorUsageBinding: SensorUsageReportBinding? = null

    companion object {
        fun createDefault() = SensorUsageFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The base already creates the view, so it is bound rather than inflated; the !! throws if
        // the base returns null.
        val view = super.onCreateView(inflater, container, savedInstanceState)!!

        fragmentSensorUsageBinding = SensorUsageReportBinding.bind(view)
        return fragmentSensorUsageBinding?.root
    }

    override fun getIconResId() = R.drawable.ic_sensor_usage

    override fun getTitleResId() = R.string.sensor_usage_info_title

    override fun getShareSubjectResId() = R.string.sensor_usage_info_title

    override fun getDialogMessageResId() = R.string.sensor_usage_info_msg

    override fun getLayoutResId() = R.layout.fragment_stats_sensor_usage

    override fun updateChart(data: StatsChartData?) {
        // A null result and a result without readings share the empty state; daysOfData is hidden
        // in both branches, and its !! throws if it is null.
        if (data == null || data.hasNoReadings()) {
            fragmentSensorUsageBinding?.SensorUsageReportViewsGroup?.visibility = View.INVISIBLE
            notEnoughData?.visibility = View.VISIBLE
            daysOfData!!.visibility = View.INVISIBLE
            hideChartTime()
        } else {
            showViewStats(
                data.realTimeGlucoseReadingsViewCount.toInt(),
                data.chartTime.daysToLoad.days
            )
            // The integer from the bin selector is shown unchanged as the percentage text.
            showActivePercent(
                sensorActivePercentTimeCalculator.findBinIndex(
                    data.historicGlucoseReadings,
                    data.chartTime.daysToLoad.days
                )
            )
            notEnoughData?.visibility = View.INVISIBLE
            fragmentSensorUsageBinding?.SensorUsageReportViewsGroup?.visibility = View.VISIBLE
            daysOfData!!.visibility = View.INVISIBLE
            showChartTime(data.chartTime)
        }
    }

    private fun showActivePercent(percentOfDaySensorActive: Int) {
        fragmentSensorUsageBinding?.percentageTimeSensorIsActive?.text = percentOfDaySensorActive.toString()
    }

    private fun showViewStats(totalViews: Int, days: Int) {
        val viewsPerDay = avgViews(totalViews, days)
        fragmentSensorUsageBinding?.totalViews?.text = totalViews.toString()
        fragmentSensorUsageBinding?.averageViewsPerDay?.text = viewsPerDay.toString()
    }

    /**
     * Divides as a float and then rounds half up: 45 views over 14 days is 3.21 and shows 3, and
     * 21 over 14 is 1.5 and shows 2; a zero or negative total gives 0.
     */
    private fun avgViews(totalViews: Int, days: Int) =
        if (totalViews in 1..Int.MAX_VALUE) (totalViews / days.toFloat()).roundToInt() else 0
}
