/*
 * Kinds of home-screen info, each paired with a fixed integer code from 0 for NONE up to 7. The
 * code is kept in a private field.
 */
package com.renlalio.trident.app.ui.home.viewmodel;

public enum HomeInfoType {
    NONE(0),
    INFO_BLUETOOTH_OFF(1),
    INFO_SENSOR_TOO_HOT(2),
    INFO_SENSOR_TOO_COLD(3),
    INFO_SENSOR_ERROR(4),
    INFO_ESA(5),
    INFO_SIGNAL_LOSS(6),
    INFO_APP_PERMISSION(7);
    
    private final int rawValue;
    
    private HomeInfoType(int rawValue) {
        this.rawValue = rawValue;
    }
}
