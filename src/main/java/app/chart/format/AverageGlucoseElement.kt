/*
 * Holds one bar of the average-glucose chart: position, value, label and color.
 */
package app.chart.format

import com.renlalio.trident.app.views.charts.HighlightColor

data class AverageGlucoseElement(
    val x: Long,
    val y: Double,
    val title: String,
    val highlightColor: HighlightColor
)
