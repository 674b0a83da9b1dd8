/*
 * Describes the glucose (y) axis of a chart: its bounds, an optional title, its ticks and whether
 * an icon header is added.
 */
package com.renlalio.trident.app.views.charts

import com.renlalio.trident.app.views.charts.GraphHeaderModel as AxisTick

data class GlucoseAxis(
    val max: Int,
    val min: Int,
    private val title: String?,
    val values: List<AxisTick>,
    val isAddIconsHeader: Boolean = false
) {
    /**
     * The text uses the name GraphYAxisModel and includes the private title.
     */
    override fun toString() =
        "GraphYAxisModel(max=$max, min=$min, title=$title, values=$values, addIconsHeader=$isAddIconsHeader)"
}
