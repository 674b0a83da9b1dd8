/*
 * Turns a report's percentile and median point series into line data sets and wraps them with a
 * page header in a ChartPageState. Data sets are added in drawing order: outer percentile bands
 * first, then inner bands, then median lines on top. Each band pairs a top series and a bottom
 * series at the same index.
 */
package com.renlalio.trident.app.views.charts

import android.content.Context

import androidx.core.content.ContextCompat
import com.freestylelibre3.app.de.R
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

import java.util.ArrayList

class ReportChart : ChartBuilder() {

    companion object {

        fun createChart(context: Context, reportModel: GraphModelPair): ChartPageState {
            val chartModel = reportModel.model
            // With no chart model the page still gets its header, but its chart data is null.
            if (chartModel == null) {
                return ChartPageState(null, ChartUtils2.buildPageHeader(context, reportModel.pageModel, null))
            } else {
                val dataSets = ArrayList<ILineDataSet>()

                // do outer bands first
                val topOuterLines = chartModel.outerTopPoints.map { it.map { bp -> Entry(bp.x.toFloat(), bp.y.toFloat(), bp) } }
                // Each Entry keeps its source point as its data object, so the original point
                // travels with the plotted value.
                val bottomOuterLines = chartModel.outerBottomPoints.map { it.map { bp -> Entry(bp.x.toFloat(), bp.y.toFloat(), bp) } }

                // The loop runs over the top list's size, so the bottom list needs a series at
                // every top index. If it has fewer, indexing throws IndexOutOfBoundsException.
                for (i in 0 until topOuterLines.size) {
                    dataSets.add(ChartBuilder.createRangeDataSet(context, topOuterLines[i], bottomOuterLines[i], R.color.graphOuterPercentileColor))
                }

                // and then inner
                val topInnerLines = chartModel.innerTopPoints.map { it.map { bp -> Entry(bp.x.toFloat(), bp.y.toFloat(), bp) } }
                val bottomInnerLines = chartModel.innerBottomPoints.map { it.map { bp -> Entry(bp.x.toFloat(), bp.y.toFloat(), bp) } }

                for (i in 0 until topInnerLines.size) {
                    dataSets.add(ChartBuilder.createRangeDataSet(context, topInnerLines[i], bottomInnerLines[i], R.color.graphInnerPercentileColor))
                }

                //and finally the foreground
                val medianLines = chartModel.medianPoints.map { it.map { bp -> Entry(bp.x.toFloat(), bp.y.toFloat(), bp) } }
                // Each median series becomes its own data set, drawn as a smooth cubic curve with
                // width 4 in one colour. It has no label, no value text and no point circles.
                for (lineData in medianLines) {
                    dataSets.add(LineDataSet(lineData, null).apply {
                        setMode(LineDataSet.Mode.CUBIC_BEZIER)
                        setLineWidth(4f)
                        setColors(listOf(ContextCompat.getColor(context, R.color.graphLineColor)))
                        setFillAlpha(100)
                        setDrawValues(false)
                        setDrawCircles(false)
                    })
                }

                // The chart model is passed along with the combined data so the binding exposes
                // both.
                return ChartPageState(ChartDataModel(CombinedChartData(dataSets), chartModel), ChartUtils2.buildPageHeader(context, reportModel.pageModel, null))
            }
        }
    }

}
