/*
 * A chart view model that adds the note, real-time reading and time-gap line data sets to the
 * combined chart data and graph model.
 */
package com.renlalio.trident.app.views.charts

import com.github.mikephil.charting.data.LineDataSet

class NotesChartModel(
    chartData: CombinedChartData,
    model: GraphModel,
    val notesDataSet: LineDataSet,
    val realTimeReadingsDataSet: LineDataSet,
    private val timeGapDataSet: LineDataSet): ChartViewModel(chartData = chartData, model = model)
