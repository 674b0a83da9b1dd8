/*
 * Holds the axes, glucose unit, reference time, hour range, high and low limits and hour marker
 * that glucose graph configurations share.
 */
package com.renlalio.trident.app.views.charts

import app.units.GlucoseUnit
import org.joda.time.DateTime

open class GraphConfig(
    val graphType: GlucoseGraphType,
    val xAxis: TimeAxis,
    val yAxis: GlucoseAxis,
    val UOM: GlucoseUnit,
    val graphTime: DateTime,
    private val rangeHours: Int,
    val highLimit: Double,
    val lowLimit: Double,
    val hourMarker: GraphFeature
) : ChartModel {

}
