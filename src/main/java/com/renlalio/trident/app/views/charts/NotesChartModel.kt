package com.renlalio.trident.app.views.charts

import com.github.mikephil.charting.data.q_2

/**
 * Adds data sets for notes, real-time readings and time gaps to the base chart model.
 */
class NotesChartModel(
    chartData: CombinedChartData,
    model: GraphModel,
    val notesDataSet: q_2,
    val realTimeReadingsDataSet: q_2,
    private val timeGapDataSet: q_2): ChartViewModel(chartData = chartData, model = model)
