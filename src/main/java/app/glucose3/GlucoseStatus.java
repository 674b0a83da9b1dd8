/*
 * Eleven glucose reading categories, each storing an int code. The codes run 0 through 10 in
 * declaration order, so each code equals its constant's ordinal.
 */
package app.glucose3;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum GlucoseStatus {
    INDETERMINATE(0),
    GLUCOSE_BELOW_RANGE(1),
    GLUCOSE_LOW(2),
    GLUCOSE_BORDERLINE_LOW(3),
    GLUCOSE_GOOD(4),
    GLUCOSE_BORDERLINE_HIGH(5),
    GLUCOSE_HIGH(6),
    GLUCOSE_ABOVE_RANGE(7),
    GLUCOSE_SIGNAL_SENSOR(8),
    GLUCOSE_MASKED_MODE(9),
    NOTE(10);

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int rawValue;

    GlucoseStatus(int rawValue) {
        this.rawValue = rawValue;
    }
}
