/*
 * Lists notification category kinds, each with a fixed string that getType returns verbatim.
 * getEntries exposes all fifteen constants as one list, in declaration order.
 */
package com.renlalio.trident.app.services.notificationEvents;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum NMCategoryType {
    /**
     * The first nine strings are all lower case, and the last six equal their constant names
     * exactly, so anything matching on getType must use the same spelling and case.
     */
    HighGlucose("highglucose"),
    LowGlucose("lowglucose"),
    FixedLow("fixedlow"),
    SignalLoss("signalloss"),
    SensorExpiry("sensorwxpiry"),
    SensorEnded("sensorended"),
    SensorError("sensorerror"),
    AlarmsUnavailable("alarmsunavialable"),
    UserReminder("userreminder"),
    UserTimer("UserTimer"),
    SensorReady("SensorReady"),
    ReplaceSensor("ReplaceSensor"),
    CheckSensor("CheckSensor"),
    SensorEndingSoon("SensorEndingSoon"),
    InsertionFailure("InsertionFailure");
    
    private final java.lang.String type;
    /**
     * Built from values() once, when the enum class initialises; getEntries returns this same list
     * on every call.
     */
    @org.jetbrains.annotations.NotNull
    private static final EnumEntries<com.renlalio.trident.app.services.notificationEvents.NMCategoryType> $ENTRIES = EnumEntriesKt.enumEntries(values());
    
    NMCategoryType(java.lang.String type) {
        this.type = type;
    }
    
    @org.jetbrains.annotations.NotNull
    public final java.lang.String getType() {
        return type;
    }
    
    @org.jetbrains.annotations.NotNull
    public static EnumEntries<com.renlalio.trident.app.services.notificationEvents.NMCategoryType> getEntries() {
        return $ENTRIES;
    }
}
