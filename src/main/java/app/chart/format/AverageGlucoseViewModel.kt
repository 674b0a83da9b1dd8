package app.chart.format

import com.renlalio.trident.app.views.charts.ModelProvider
import com.github.mikephil.charting.data.a_2

/**
 * Holds a non-null model, so one exists only for a report that has data.
 */
data class AverageGlucoseViewModel(
    override val model: AverageGlucoseModel,
    val chartData: a_2
) : ModelProvider<AverageGlucoseModel>
