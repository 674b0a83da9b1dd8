/*
 * Builds a chart view model by passing the state's model to ChartBuilder.buildChartModel with the
 * flag false, then pairs it with a ResourceContextHolder that wraps the page model.
 */
package com.renlalio.trident.app.views.charts

import android.content.Context

class ChartModelFactory : ChartBuilder() {

    companion object {

        @JvmStatic
        fun create(context: Context, reportModel: ChartState): ChartViewModelPair {
            val viewModel = ChartBuilder.buildChartModel(context, reportModel.model, false)
            val pageViewModel = ResourceContextHolder(reportModel.pageModel)
            return ChartViewModelPair(viewModel, pageViewModel)
        }
    }
}
