/*
 * Hands combined chart data and band graph config straight to ChartViewModel and adds nothing.
 */
package com.renlalio.trident.app.views.charts

class ChartDataModel(
    chartData: CombinedChartData,
    model: BandGraphConfig
) : ChartViewModel(chartData, model) {


}
