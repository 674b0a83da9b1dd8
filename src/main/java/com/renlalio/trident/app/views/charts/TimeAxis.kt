/*
 * Describes the time (x) axis with long bounds, an optional title and ticks; toString uses the
 * name GraphXAxisModel.
 */
package com.renlalio.trident.app.views.charts

import com.renlalio.trident.app.views.charts.GraphHeaderModel as AxisTick

data class TimeAxis(
    val max: Long,
    val min: Long,
    private val title: String?,
    val values: List<AxisTick>
) {
    override fun toString() = "GraphXAxisModel(max=$max, min=$min, title=$title, values=$values)"
}
