/*
 * Holds the data for one glucose graph. Axis and range settings go to GraphConfig, while the class
 * keeps readings grouped by segment, scans, time and day changes, note groups and alarm
 * thresholds, and builds flat reading and note lists from them.
 */
package com.renlalio.trident.app.views.charts

import com.renlalio.trident.app.entities.NotesEntity
import org.joda.time.DateTime
import app.units.GlucoseUnit
import com.renlalio.trident.app.views.charts.GraphTimeChangeModel as GapRange

class GraphModel(
    graphType: GlucoseGraphType,
    xAxis: TimeAxis,
    yAxis: GlucoseAxis,
    UOM: GlucoseUnit,
    graphTime: DateTime,
    tickCount: Int,
    lowLimit: Double,
    highLimit: Double,
    hourMarker: GraphFeature,
    val highAlarmThreshold: Int?,
    val lowAlarmThreshold: Int?,
    val values: List<List<GraphElementModel>>,
    val scans: List<GraphElementModel>,
    val timeChanges: List<GapRange>,
    val dayChanges: List<Long>,
    val noteGroups: List<NoteCluster>,
    private val lastScanTimeStampUTC: DateTime?): GraphConfig(graphType = graphType, xAxis = xAxis, yAxis = yAxis, UOM = UOM, graphTime = graphTime, rangeHours = tickCount, lowLimit = lowLimit, highLimit = highLimit, hourMarker = hourMarker) {

    private val TAG: String = this::class.java.name
    /**
     * Flattens the segment lists into one list of readings, keeping their order.
     */
    val historicReadings = values.flatMap { it.map { it.reading } }
    private val realTimeReadings = scans.map{ it.reading }
    val notes: List<NotesEntity> = noteGroups.map{ it.notes }.flatten()
    private val lastNote = notes.firstOrNull()
    val latestScan: GraphElementModel?
        get() = scans.firstOrNull()?.takeIf { it.reading.isRealTime }


}
