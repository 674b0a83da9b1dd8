package com.renlalio.trident.app.views.charts

/**
 * viewModel may be null for a page without a chart. The page view model is always required.
 */
class ChartPageState(override val viewModel: ChartDataModel?, override val pageViewModel: DayInfoViewModel) : ChartBinding<ModelProvider<ChartModel>?, ObjectModelProvider>
