/*
 * Bundles what one glucose chart needs. The graph type, icon width, nullable alarm thresholds and
 * the two display flags are stored here. The time range, target band, unit, data source and hour
 * marker are handed to GraphParameters.
 */
package com.renlalio.trident.app.views.charts

import com.renlalio.trident.app.database.GlucoseReadingRepository
import org.joda.time.DateTime
import org.joda.time.Duration
import app.units.GlucoseUnit

class ChartParameters(
    val graphType : GlucoseGraphType,
    val iconWidth : Duration,
    val highAlarmThreshold : Int?,
    val lowAlarmThreshold : Int?,
    end : DateTime,
    daysOfDataRequested : Int,
    glucoseTargetMax : Double,
    glucoseTargetMin : Double,
    UOM : GlucoseUnit,
    dataManager : GlucoseReadingRepository,
    hourMarker: GraphFeature,
    val altGlucoseScreens : Boolean,
    val userThresholdEnabled: Boolean
) : GraphParameters(
    end = end,
    daysOfDataRequested = daysOfDataRequested,
    glucoseTargetMax = glucoseTargetMax,
    glucoseTargetMin = glucoseTargetMin,
    UOM = UOM,
    dataManager = dataManager,
    hourMarker = hourMarker
)
