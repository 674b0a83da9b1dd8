/*
 * Two timestamp kinds, each mapped to the field name string that getFieldName returns.
 */
package app.glucose3;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TimestampType {
    LOCAL("timestampLocal"),
    UTC("timestampUTC");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    /**
     * Set once per constant at declaration and final afterwards.
     */
    private final String fieldName;

    TimestampType(String str) {
        this.fieldName = str;
    }

    public final String getFieldName() {
        return this.fieldName;
    }
}
