/*
 * Exposes an average-glucose chart model through ModelProvider, alongside the bar data to draw.
 */
package app.chart.format

import com.renlalio.trident.app.views.charts.ChartModel
import com.renlalio.trident.app.views.charts.ModelProvider
import com.github.mikephil.charting.data.BarData

data class AverageGlucoseViewModel(
    private val model: AverageGlucoseModel,
    val chartData: BarData
) : ModelProvider<ChartModel> {
    override fun getModel(): AverageGlucoseModel = model
}
