/*
 * Two build kinds, each carrying a fixed int code, 1 or 2, that getNumber and getRawValue both
 * return unchanged.
 */
package app.glucose3;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum BuildType {
    BUILD(1), RUNTIME(2);

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int rawValue;

    BuildType(int rawValue) {
        this.rawValue = rawValue;
    }

    public final int getNumber() {
        return this.rawValue;
    }

    public final int getRawValue() {
        return this.rawValue;
    }
}
