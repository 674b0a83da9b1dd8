/*
 * Holds the settings fixed when a graph is built: end time, number of days, target band, unit, the
 * reading repository and the hour marker mode. All fields are read-only and set once through the
 * single constructor.
 */
package com.renlalio.trident.app.views.charts

import com.renlalio.trident.app.database.GlucoseReadingRepository
import org.joda.time.DateTime
import app.units.GlucoseUnit

/**
 * This class is responsible for holding the configurable parts of the graph.
 */
open class GraphParameters {

    val end: DateTime
    val daysOfDataRequested: Int
    val glucoseTargetMin: Double
    val glucoseTargetMax: Double
    val UOM: GlucoseUnit
    val dataManager: GlucoseReadingRepository
    val hourMarker: GraphFeature

    /**
     * The parameters take glucoseTargetMax before glucoseTargetMin, the reverse of the field
     * order, so positional callers must pass max first.
     */
    constructor(
        end: DateTime,
        daysOfDataRequested: Int,
        glucoseTargetMax: Double,
        glucoseTargetMin: Double,
        UOM: GlucoseUnit,
        dataManager: GlucoseReadingRepository,
        hourMarker: GraphFeature
    ) {
        this.end = end
        this.daysOfDataRequested = daysOfDataRequested
        this.glucoseTargetMin = glucoseTargetMin
        this.glucoseTargetMax = glucoseTargetMax
        this.UOM = UOM
        this.dataManager = dataManager
        this.hourMarker = hourMarker
    }


}
