/*
 * Fifteen constants, named for graph behaviours such as local time, realtime display, note and
 * alarm markers and 3- or 6-hour marks, with a private Kotlin EnumEntries list in declaration
 * order.
 */
package com.renlalio.trident.app.views.charts;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * A feature enumeration that configures an aspect of the graph.
 */
public enum GraphFeature {
    LOCAL_TIME,
    SHOWS_ALL_REALTIME,
    SHOWS_LATEST_REALTIME_CONNECTED_TO_HISTORIC,
    TOUCH_SUPPORT,
    HIGHLIGHT_LINE_FOR_NOTES,
    HIGHLIGHT_LINE_FOR_REALTIME,
    BREAK_FOR_DAYLIGHT_SAVING,
    PLOT_TO_END_OF_DAY,
    RANGE_HOURS_12,
    SHOWS_LAST_SCAN_TIME,
    SHOWS_ALARM_THRESHOLD,
    SHOWS_ALARM_NOTES,
    SHOWS_REALTIME_CONNECTED_NOTES,
    MARK_EVERY_3_HOURS,
    MARK_EVERY_6_HOURS;

    private static final EnumEntries<GraphFeature> $ENTRIES = EnumEntriesKt.enumEntries(values());
}
