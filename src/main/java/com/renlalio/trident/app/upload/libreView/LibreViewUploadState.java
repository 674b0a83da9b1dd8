/*
 * Upload states, each with a raw integer from 0 to 4 equal to its ordinal. getEntries exposes a
 * cached EnumEntries list of them in declaration order.
 */
package com.renlalio.trident.app.upload.libreView;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LibreViewUploadState {
    NotDetermined(0),
    Idle(1),
    Uploading(2),
    Pending(3),
    Retry(4);

    private final int rawValue;
    LibreViewUploadState(int rawValue) {
        this.rawValue = rawValue;
    }
    public final int getRawValue() {
        return rawValue;
    }

    private static final EnumEntries<LibreViewUploadState> entries;

    static {
        entries = EnumEntriesKt.enumEntries(values());
    }

    public static EnumEntries<LibreViewUploadState> getEntries() {
        return entries;
    }
}
