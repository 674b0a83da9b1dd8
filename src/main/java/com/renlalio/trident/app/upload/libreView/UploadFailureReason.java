/*
 * Upload failure reasons with raw integers 0 to 3 matching their ordinals. getEntries returns an
 * EnumEntries list built once in the static initializer, in declaration order.
 */
package com.renlalio.trident.app.upload.libreView;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum UploadFailureReason {
    Unknown(0),
    NetworkUnreachable(1),
    NetworkError(2),
    Others(3);

    private final int rawValue;
    UploadFailureReason(int rawValue) {
        this.rawValue = rawValue;
    }
    public final int getRawValue() {
        return rawValue;
    }

    private static final EnumEntries<UploadFailureReason> entries;
    static {
        entries = EnumEntriesKt.enumEntries(values());
    }

    public static EnumEntries<UploadFailureReason> getEntries() {
        return entries;
    }
}
