/*
 * Events with fixed raw integers that skip 4 and 6, so from APPLaunch on, rawValue differs from
 * the ordinal (APPLaunch has ordinal 4 and raw value 5). getEntries returns an EnumEntries list
 * built once from values(), in declaration order.
 */
package com.renlalio.trident.app.upload.libreView;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LibreViewStateMachineEvent {
    Unknown(0),
    NewRecord(1),
    InternetReachable(2),
    InternetNotReachable(3),
    APPLaunch(5),
    UploadSuccess(7),
    UploadFailed(8),
    SensorEnded(9),
    DNDDisable(10);

    private final int rawValue;
    LibreViewStateMachineEvent(int rawValue) {
        this.rawValue = rawValue;
    }
    public final int getRawValue() {
        return rawValue;
    }

    private static final EnumEntries<LibreViewStateMachineEvent> entries;
    static {
        entries = EnumEntriesKt.enumEntries(values());
    }

    public static EnumEntries<LibreViewStateMachineEvent> getEntries() {
        return entries;
    }
}
