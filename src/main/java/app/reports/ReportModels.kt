package app.reports

import app.units.GlucoseUnit
import com.github.mikephil.charting.data.BarData
import com.renlalio.trident.app.views.charts.ChartBinding
import com.renlalio.trident.app.views.charts.ChartModel
import com.renlalio.trident.app.views.charts.DayInfoViewModel
import com.renlalio.trident.app.views.charts.HighlightColor
import com.renlalio.trident.app.views.charts.ModelProvider
import com.renlalio.trident.app.views.charts.ObjectModelProvider
import com.renlalio.trident.app.views.charts.PageModel
import com.renlalio.trident.app.views.charts.TimeAxis
import org.joda.time.DateTime

/**
 * The low glucose event report: chartModel is null when the range had no readings.
 */
data class ReportModel(val chartModel: ReportChartModel?, val pageModel: PageModel)

/**
 * One bar per three-hour block of the day: time in chart millis, count the events in the block.
 */
data class DailyEventBar(val time: Long, val count: Int, val title: String, val highlightColor: HighlightColor)

data class ReportChartModel(
    val xAxis: TimeAxis,
    val bars: List<DailyEventBar>,
    val total: Int,
    val uom: GlucoseUnit,
    val time: DateTime
) : ChartModel

data class ChartBundle(val chartModel: ReportChartModel, val barData: BarData) : ModelProvider<ChartModel> {
    override fun getModel(): ReportChartModel = chartModel
}

data class ChartResult(private val viewModel: ChartBundle?, private val pageViewModel: DayInfoViewModel) :
    ChartBinding<ModelProvider<ChartModel>, ObjectModelProvider> {
    override fun getViewModel(): ChartBundle? = viewModel
    override fun getPresentationModel(): DayInfoViewModel = pageViewModel
}
