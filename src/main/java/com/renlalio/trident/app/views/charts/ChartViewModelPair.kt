/*
 * Holds a possibly null NotesChartModel and a ResourceContextHolder, and hands each back unchanged
 * through the ChartBinding getters.
 */
package com.renlalio.trident.app.views.charts

class ChartViewModelPair(private val viewModel: NotesChartModel?, private val pageViewModel: ResourceContextHolder) : ChartBinding<ModelProvider<ChartModel>, ObjectModelProvider> {

    override fun getPresentationModel(): ResourceContextHolder {
        return pageViewModel
    }

    override fun getViewModel(): NotesChartModel? {
        return viewModel
    }
}
