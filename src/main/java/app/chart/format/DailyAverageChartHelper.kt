/*
 * Turns an average-glucose report model into chart data plus a page header, then applies that data
 * and a fixed, non-interactive style to an MPAndroidChart BarChart. buildReport runs first. It
 * formats the overall average for the header and builds one single-entry BarDataSet per average
 * value, so each bar gets its own color. bindChart takes the resulting view model, sets the data
 * and then calls configureYAxes and configureXAxis; a null view model clears the chart instead.
 * The X axis takes its bounds, tick values and time zone from the model.
 */
package app.chart.format

import android.content.Context
import androidx.core.content.ContextCompat
import app.numbers.NumberRounding
import app.units.GlucoseUnit
import com.renlalio.trident.app.views.charts.ChartConstants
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

class DailyAverageChartHelper {

    companion object {
        private val TAG = this::class.java.name

        /**
         * MG_PER_DECILITER values are rounded by NumberRounding.round to 0 digits and printed with
         * %.0f, while both mmol variants are rounded to 1 digit and printed with %.1f, always in
         * ChartConstants.defaultLocale.
         */
        private fun formatValue(unit: GlucoseUnit, value: Double): String {
            return when (unit) {
                GlucoseUnit.MG_PER_DECILITER -> {
                    val rounded = NumberRounding.round(value, 0)
                    String.format(ChartConstants.defaultLocale, "%.0f", rounded)
                }
                GlucoseUnit.MMOL_PER_LITER,
                GlucoseUnit.MMOL_PER_LITER_APPROXIMATE -> {
                    val rounded = NumberRounding.round(value, 1)
                    String.format(ChartConstants.defaultLocale, "%.1f", rounded)
                }
            }
        }

        /**
         * Create the report details (i.e. header string) and data.
         */
        fun buildReport(context: Context, reportModel: AverageGlucoseReportModel): AverageGlucoseReportViewModel {

            // With no model, the result carries a null chart view model and the header is built
            // with null text; bindChart handles a null view model by clearing the chart.
            reportModel.model ?: return AverageGlucoseReportViewModel(
                    null,
                    ChartUtils2.buildPageHeader(context, reportModel.pageModel, null)
            )

            val overallAverage = reportModel.model.overallAverage
            val overallAverageText = formatValue(reportModel.model.UOM, overallAverage)
            // The formatted average and the unit's display label fill the daily_average string, so
            // the header uses the same precision as the unit.
            val headerText = context.resources.getString(R.string.daily_average, overallAverageText, reportModel.model.UOM.getDisplayLabel(context))

            val dataSets = reportModel.model.values.map { average ->

                val entryListForDay = listOf(BarEntry(average.x.toFloat(), average.y.toFloat(), average))
                // One data set per bar lets each bar take its own highlight color; the null label
                // is never shown because bindChart disables the legend.
                val dataSet = BarDataSet(entryListForDay, null).also {
                    // Set color based on the theme colors
                    it.color = ChartUtils2.resolveHighlightColor(context, average.highlightColor)

                    // The value text color
                    it.valueTextColor = ContextCompat.getColor(context, R.color.black)
                    it.valueFormatter = ChartLabelFormatter()
                }

                dataSet
            }

            val data = BarData(dataSets).also {
                // Bar width is set once on BarData, so it applies to every data set. It is
                // measured in X axis units, the same scale as the entry x values and the axis
                // bounds.
                it.barWidth = 7.2E6F
            }

            return AverageGlucoseReportViewModel(
                    AverageGlucoseViewModel(reportModel.model, data),
                    ChartUtils2.buildPageHeader(context, reportModel.pageModel, headerText)
            )
        }

        fun bindChart(context: Context, chartView: BarChart, viewModel: AverageGlucoseViewModel?) {
            // An empty no-data text makes a chart without data draw nothing instead of the
            // library's default message.
            chartView.setNoDataText("")

            if (viewModel == null) {
                chartView.clear()
                return
            }

            chartView.setDrawValueAboveBar(true)
            chartView.axisRight.setEnabled(true)
            chartView.axisLeft.setEnabled(true)
            chartView.legend.setEnabled(false)
            chartView.setClipValuesToContent(true)
            chartView.setMaxHighlightDistance(50F)

            chartView.data = viewModel.chartData

            // Disable the description and all touch / zoom interaction
            chartView.description = null
            chartView.setPinchZoom(false)
            chartView.setDragEnabled(false)
            chartView.setDoubleTapToZoomEnabled(false)
            chartView.setScaleXEnabled(false)
            chartView.setScaleYEnabled(false)
            chartView.setHighlightPerDragEnabled(false)
            chartView.setHighlightPerTapEnabled(false)

            val chartModel = viewModel.model

            // Update the left/right Y axes
            configureYAxes(chartView)

            // Configure the X axis
            configureXAxis(context, chartView, chartModel)

            // Offset X axis so that we get room for the time labels along the X axis
            chartView.setMinOffset(10F)
            chartView.setExtraLeftOffset(15F)
            chartView.setExtraRightOffset(15F)
            chartView.setExtraBottomOffset(10F)
        }

        /**
         * Granularity 1 keeps X labels on whole-value steps, and the formatter prints values as
         * times in the model's zone with the 6-hour marking option. The renderer swapped in
         * afterwards draws the model's own tick values. It reuses this same xAxis object and the
         * existing renderer's transformer, so it picks up the settings made here.
         */
        fun configureXAxis(context: Context, chartView: BarChart, chartModel: AverageGlucoseModel) {

            chartView.xAxis.apply {
                granularity = 1f
                axisLineColor = ContextCompat.getColor(context, R.color.graphAxisColor)
                textColor = ContextCompat.getColor(context, R.color.graphLabelAxisColor)
                textSize = 12f
                setDrawAxisLine(true)
                setDrawGridLines(true)

                // Dotted vertical grid lines
                enableGridDashedLine(8F, 2F, 0F)
                gridLineWidth = 1f
                gridColor = ContextCompat.getColor(context, R.color.graphDottedLineColor)

                position = XAxis.XAxisPosition.BOTTOM

                valueFormatter = TimeAxisFormatter(context, chartModel.graphTime.zone, ChartOption.MARK_EVERY_6_HOURS)

                // Set the bounds of the graph
                axisMinimum = chartModel.xAxis.min.toFloat()
                axisMaximum = chartModel.xAxis.max.toFloat()
            }

            // Replace the default X axis renderer to draw the model's ticks
            chartView.setXAxisRenderer(ValuesAxisRenderer(
                    chartModel.xAxis.values,
                    chartView.viewPortHandler,
                    chartView.xAxis,
                    chartView.rendererXAxis.transformer
            ))
        }

        /**
         * Both Y axes get the same settings: labels inside the plot, no horizontal grid lines,
         * whole-unit steps and a floor of zero so every bar rises from the baseline. The maximum
         * stays automatic.
         */
        fun configureYAxes(chartView: BarChart) {
            val yAxes = listOf(chartView.axisLeft, chartView.axisRight)
            yAxes.forEach { axis ->
                axis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART)
                axis.setDrawGridLines(false)
                axis.granularity = 1F
                axis.axisMinimum = 0F
            }
        }
    }
}
