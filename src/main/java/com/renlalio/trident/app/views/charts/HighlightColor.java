package com.renlalio.trident.app.views.charts;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Eight highlight categories in this order: NONE, NEW_SENSOR, five bands from VERY_LOW to
 * VERY_HIGH, then SIGNAL_SENSOR. Ordinals follow that order.
 */
public enum HighlightColor {
    NONE,
    NEW_SENSOR,
    VERY_LOW,
    LOW,
    NORMAL,
    HIGH,
    VERY_HIGH,
    SIGNAL_SENSOR;

    private static final EnumEntries<HighlightColor> $ENTRIES = EnumEntriesKt.enumEntries(values());
}
