/*
 * Kinds of logged entries, each with a fixed raw integer code from 0 to 5; MAXCOUNT's value 5
 * equals the number of constants declared before it.
 */
package app.insulin.model;

public enum EntryType {
    FOOD(0),
    FAST_INSULIN(1),
    SLOW_INSULIN(2),
    EXERCISE(3),
    COMMENT(4),
    MAXCOUNT(5);

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    private final int rawValue;

    EntryType(int rawValue) {
        this.rawValue = rawValue;
    }

    public final int getRawValue() {
        return this.rawValue;
    }
}
