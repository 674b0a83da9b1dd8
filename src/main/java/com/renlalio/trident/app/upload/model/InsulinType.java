/*
 * Enumerates four insulin categories, Unknown first, and getEntries exposes them as a Kotlin
 * EnumEntries list in declaration order.
 */
package com.renlalio.trident.app.upload.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum InsulinType {
    Unknown,
    RapidActing,
    LongActing,
    Other;

    private static final EnumEntries<InsulinType> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<InsulinType> getEntries() {
        return $ENTRIES;
    }
}
