/*
 * Pairs combined chart data with a graph config that it returns as its model.
 */
package com.renlalio.trident.app.views.charts

open class ChartViewModel(val chartData: CombinedChartData, private val model: GraphConfig) : ModelProvider<ChartModel> {
    override fun getModel(): GraphConfig = model
}
