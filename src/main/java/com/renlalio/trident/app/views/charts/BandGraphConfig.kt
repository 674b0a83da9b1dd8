/*
 * Carries percentile band data for a glucose graph: outer and inner band edges plus a median, each
 * as a list of point series, on top of the shared axis, unit, time and limit settings, with marks
 * every six hours.
 */
package com.renlalio.trident.app.views.charts

import app.units.GlucoseUnit
import org.joda.time.DateTime

class BandGraphConfig(
    graphType: GlucoseGraphType,
    xAxis: TimeAxis,
    yAxis: GlucoseAxis,
    UOM: GlucoseUnit,
    graphTime: DateTime,
    rangeHours: Int,
    highLimit: Double,
    lowLimit: Double,
    val outerTopPoints: List<List<GraphPercentileModel>>,
    val outerBottomPoints: List<List<GraphPercentileModel>>,
    val innerTopPoints: List<List<GraphPercentileModel>>,
    val innerBottomPoints: List<List<GraphPercentileModel>>,
    val medianPoints: List<List<GraphPercentileModel>>
) : GraphConfig(graphType, xAxis, yAxis, UOM, graphTime, rangeHours, highLimit, lowLimit, GraphFeature.MARK_EVERY_6_HOURS)
