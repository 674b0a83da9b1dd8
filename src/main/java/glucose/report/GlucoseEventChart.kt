/*
 * Turns a report model into bar chart data, then applies that data to a bar chart view.
 * buildChartResult runs first. It packs the chart model and its bar data into a ChartBundle and
 * adds a page header. bindChart later takes that bundle, assigns the data and turns off
 * interaction, then calls configureYAxes and configureXAxis, so both axes are set up from the same
 * chart model. A null model gives a header with no summary, and a null bundle gives an emptied
 * chart.
 */
package glucose.report

import android.content.Context
import androidx.core.content.ContextCompat
import app.reports.ChartBundle
import app.reports.ChartResult
import app.reports.ReportChartModel
import app.reports.ReportModel
import chart.UnitFormatter
import com.renlalio.trident.app.views.charts.GraphFeature as ChartOption
import com.renlalio.trident.app.views.charts.ChartUtils2
import com.renlalio.trident.app.views.charts.TimeAxisFormatter
import com.renlalio.trident.app.views.charts.ValuesAxisRenderer
import com.freestylelibre3.app.de.R
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry

class GlucoseEventChart {

     companion object {

         fun buildChartResult(
             context: Context,
             reportModel: ReportModel
         ): ChartResult {

             // Without a chart model no bars are built, and the result carries only a header whose
             // summary argument is null.
             val chartModel = reportModel.chartModel
             if (chartModel == null) {
                 val header = ChartUtils2.buildPageHeader(context, reportModel.pageModel, null)
                 return ChartResult(null, header)
             }

             // The summary is the localized total_events string, formatted with the model's total
             // event count.
             val summary = context.resources.getString(R.string.total_events, chartModel.total)

             // Each bar becomes its own data set holding one entry: x is the bar's time, y is its
             // count, and the bar object is kept as the entry's data. All sets share one color and
             // one value formatter.
             val dataSets = chartModel.bars
                 .map {
                     val entries = listOf(
                         BarEntry(
                             it.time.toFloat(),
                             it.count.toFloat(),
                             it
                         )
                     )
                     val set = BarDataSet(entries, null)
                     set.setColor(ContextCompat.getColor(context, R.color.theme_glucose_low))
                     set.setValueFormatter(UnitFormatter.WITH_ZEROS)
                     set
                 }

             val barData = BarData(dataSets)
             // Bar width is in x units, which are milliseconds: 2 * 60 * 60 * 1000 = 7,200,000, so
             // each bar is two hours wide, and bars placed three hours apart leave a one-hour gap.
             barData.setBarWidth(2 * 60 * 60 * 1000f)

             val bundle = ChartBundle(chartModel, barData)

             return ChartResult(bundle, ChartUtils2.buildPageHeader(context, reportModel.pageModel, summary))
         }

         fun bindChart(context: Context, chartView: BarChart, chartData: ChartBundle?) {

             // A blank no-data text makes an empty chart show nothing at all.
             chartView.setNoDataText("")

             // A missing bundle clears any earlier data and skips all axis and offset setup.
             if (chartData == null) {
                 chartView.clear()
                 return
             }

             chartView.apply {
                 setDrawValueAboveBar(true)
                 axisRight.setEnabled(true)
                 axisLeft.setEnabled(true)
                 legend.setEnabled(false)

                 setClipValuesToContent(true)
                 maxHighlightDistance = 50f
                 data = chartData.barData
                 description = null

                 // Zoom, drag, scale and highlight gestures are all turned off, so the chart
                 // cannot be moved or selected.
                 setPinchZoom(false)
                 isDragEnabled = false
                 setDoubleTapToZoomEnabled(false)
                 setScaleXEnabled(false)
                 setScaleYEnabled(false)

                 isHighlightPerDragEnabled = false
                 isHighlightPerTapEnabled = false
             }

             val chartModel = chartData.chartModel

             // The axes are configured after the data is assigned, and configureXAxis takes the
             // bundle's chart model for its range, time zone and tick values.
             configureYAxes(chartView)
             configureXAxis(context, chartView, chartModel)

             chartView.minOffset = 10f
             chartView.extraLeftOffset = 15f
             chartView.extraRightOffset = 15f
             chartView.extraBottomOffset = 10f
         }

         /**
          * Draws the axis at the bottom with dashed grid lines. It formats labels through
          * TimeAxisFormatter in the chart model's time zone and bounds the axis to the model's min
          * and max.
          */
         fun configureXAxis(
             context: Context,
             chartView: BarChart,
             chartModel: ReportChartModel
         ) {
             val xAxis = chartView.xAxis

             xAxis.setAxisLineWidth(1f)

             xAxis.setAxisLineColor(ContextCompat.getColor(context, R.color.graphAxisColor))
             xAxis.setTextColor(ContextCompat.getColor(context, R.color.graphLabelAxisColor))
             xAxis.setCenterAxisLabels(true)
             xAxis.setDrawGridLines(true)

             xAxis.enableGridDashedLine(8f, 2f, 0f)

             xAxis.setGridLineWidth(1f)

             xAxis.setGridColor(ContextCompat.getColor(context, R.color.graphDottedLineColor))
             xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
             xAxis.setValueFormatter(
                 TimeAxisFormatter(
                     context,
                     chartModel.time.zone,
                     ChartOption.MARK_EVERY_6_HOURS
                 )
             )

             xAxis.setAxisMaximum(chartModel.xAxis.max.toFloat())
             xAxis.setAxisMinimum(chartModel.xAxis.min.toFloat())

             // The replacement ValuesAxisRenderer reuses the current renderer's transformer and
             // the chart's viewport handler, so values map to pixels as before, and it receives
             // the model's explicit axis values.
             val xAxisRenderer = chartView.rendererXAxis

             chartView.setXAxisRenderer(
                 ValuesAxisRenderer(
                     chartModel.xAxis.values,
                     chartView.viewPortHandler,
                     xAxis,
                     xAxisRenderer.getTransformer()
                 )
             )
         }

         /**
          * Both left and right axes get the same settings. A minimum of 0 anchors the bars at
          * zero, since event counts start from zero.
          */
         fun configureYAxes(chartView: BarChart) {
             listOf(chartView.axisLeft, chartView.axisRight)
                 .forEach {
                     it.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
                     it.setDrawGridLines(false)
                     it.setAxisLineWidth(1f)
                     it.setAxisMinimum(0f)
                 }
         }
    }
}
