/*
 * Names five slots, coded 0 to 4: the low, fixed low, high and signal loss alarms, and an episode
 * start flag.
 */
package com.renlalio.trident.app.database.managers;

public enum MapIndex {
    MAP_INDEX_LOW_ALARM(0),
    MAP_INDEX_FIXED_LOW_ALARM(1),
    MAP_INDEX_HIGH_ALARM(2),
    MAP_INDEX_SIGNAL_LOSS_ALARM(3),
    MAP_INDEX_EPISODE_START_FLAG(4);

    private int rawValue;

    MapIndex(int value) {
        rawValue = value;
    }

    public final int getRawValue() {
        return rawValue;
    }
}
