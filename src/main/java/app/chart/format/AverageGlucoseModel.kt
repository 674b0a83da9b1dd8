/*
 * Carries the average-glucose chart's data: its x-axis, one element per time window, the overall
 * average, the glucose unit and the chart's reference time.
 */
package app.chart.format

import app.units.GlucoseUnit
import com.renlalio.trident.app.views.charts.ChartModel
import com.renlalio.trident.app.views.charts.TimeAxis as GraphXAxisModel
import org.joda.time.DateTime

data class AverageGlucoseModel(
    val xAxis: GraphXAxisModel,
    val values: List<AverageGlucoseElement>,
    val overallAverage: Double,
    val UOM: GlucoseUnit,
    val graphTime: DateTime,
) : ChartModel
