/*
 * Pairs an optional average-glucose chart model with its page information.
 */
package app.chart.format

import com.renlalio.trident.app.views.charts.PageModel

data class AverageGlucoseReportModel(
    val model: AverageGlucoseModel?,
    val pageModel: PageModel
)
