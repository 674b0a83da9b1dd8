package com.renlalio.trident.app.util;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Three anchor positions, Start, End and Center, with a private Kotlin EnumEntries list.
 */
public enum Anchor {
    Start,
    End,
    Center;

    private static final EnumEntries<Anchor> $ENTRIES = EnumEntriesKt.enumEntries(values());
}
