/*
 * Binds the average-glucose chart to the chart framework. getViewModel returns the optional chart
 * view model and getPresentationModel the day-info view model, both exactly as stored at
 * construction.
 */
package app.chart.format

import com.renlalio.trident.app.views.charts.ChartBinding
import com.renlalio.trident.app.views.charts.ChartModel
import com.renlalio.trident.app.views.charts.DayInfoViewModel
import com.renlalio.trident.app.views.charts.ModelProvider
import com.renlalio.trident.app.views.charts.ObjectModelProvider

data class AverageGlucoseReportViewModel(
    private var viewModel: AverageGlucoseViewModel?,
    private var pageViewModel: DayInfoViewModel
) : ChartBinding<
    ModelProvider<ChartModel>,
    ObjectModelProvider> {
    override fun getViewModel(): AverageGlucoseViewModel? = viewModel

    override fun getPresentationModel(): DayInfoViewModel = pageViewModel
}
