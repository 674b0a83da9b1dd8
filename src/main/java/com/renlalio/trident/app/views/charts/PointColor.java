package com.renlalio.trident.app.views.charts;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Two point categories, VERY_LOW and GOOD, with a private Kotlin EnumEntries list in declaration
 * order.
 */
public enum PointColor {
    VERY_LOW,
    GOOD;

    private static final EnumEntries<PointColor> $ENTRIES = EnumEntriesKt.enumEntries(values());
}
