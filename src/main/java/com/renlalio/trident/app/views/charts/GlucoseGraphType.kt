/*
 * Lists the kinds of glucose graph and maps each kind to a fixed set of graph features, from which
 * a time span is derived. Callers read a type's features to switch chart behaviour on or off. The
 * duration reads those same features, so editing a set can also change the span.
 */
package com.renlalio.trident.app.views.charts

import java.util.EnumSet

import org.joda.time.Duration

enum class GlucoseGraphType {
    /**
     * Support for 24h graph
     */
    HOUR24,

    /**
     * Support for results 12-hour graph
     */
    RESULTS,

    /**
     * Support for the daily report graph
     */
    DAILY,

    /**
     * Support for the logbook graph
     */
    LOGBOOK,

    /**
     * Support for patterns
     */
    PATTERNS;

    /**
     * Builds a new EnumSet on every read, so a caller that changes the returned set does not
     * affect later reads. The when is exhaustive, so each new enum constant needs its own branch.
     */
    val features: EnumSet<GraphFeature>
        get() = when(this) {
            HOUR24 -> EnumSet.of(
                GraphFeature.SHOWS_LATEST_REALTIME_CONNECTED_TO_HISTORIC,
                GraphFeature.TOUCH_SUPPORT,
                GraphFeature.SHOWS_LAST_SCAN_TIME,
                GraphFeature.SHOWS_ALARM_THRESHOLD
            )
            RESULTS -> EnumSet.of(
                GraphFeature.SHOWS_LATEST_REALTIME_CONNECTED_TO_HISTORIC,
                GraphFeature.TOUCH_SUPPORT,
                GraphFeature.HIGHLIGHT_LINE_FOR_REALTIME,
                GraphFeature.RANGE_HOURS_12,
                GraphFeature.SHOWS_ALARM_THRESHOLD
            )
            LOGBOOK -> EnumSet.of(
                GraphFeature.LOCAL_TIME,
                GraphFeature.PLOT_TO_END_OF_DAY,
                GraphFeature.SHOWS_LATEST_REALTIME_CONNECTED_TO_HISTORIC,
                GraphFeature.TOUCH_SUPPORT,
                GraphFeature.HIGHLIGHT_LINE_FOR_NOTES,
                GraphFeature.HIGHLIGHT_LINE_FOR_REALTIME,
                GraphFeature.BREAK_FOR_DAYLIGHT_SAVING,
                GraphFeature.SHOWS_ALARM_NOTES,
                GraphFeature.SHOWS_REALTIME_CONNECTED_NOTES
            )
            DAILY -> EnumSet.of(
                GraphFeature.LOCAL_TIME,
                GraphFeature.PLOT_TO_END_OF_DAY,
                GraphFeature.BREAK_FOR_DAYLIGHT_SAVING
            )
            PATTERNS -> EnumSet.of(
                GraphFeature.PLOT_TO_END_OF_DAY
            )
        }

    val duration: Duration get() {
        val ms = 1000L
        val s = 60
        // Only RESULTS includes RANGE_HOURS_12, so RESULTS gets 30 * 60 * 1000 = 1,800,000 ms (30
        // minutes). The other four types get 90 * 60 * 1000 = 5,400,000 ms (90 minutes).
        return if(features.contains(GraphFeature.RANGE_HOURS_12))
            Duration(30 * s * ms)
        else
            Duration(90 * s * ms)
    }
}
