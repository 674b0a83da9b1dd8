/*
 * Holds a possibly null chart data model and a page header model, and returns each unchanged
 * through the ChartBinding getters.
 */
package com.renlalio.trident.app.views.charts

class ChartPageState(private val viewModel: ChartDataModel?, private val pageViewModel: DayInfoViewModel) : ChartBinding<ModelProvider<ChartModel>, ObjectModelProvider> {
    override fun getViewModel(): ChartDataModel? = viewModel

    override fun getPresentationModel(): DayInfoViewModel = pageViewModel
}
