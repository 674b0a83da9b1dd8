/*
 * Maps each event kind to a fixed integer code and back, so events can be stored as plain numbers.
 */
package com.renlalio.trident.app.entities

enum class EventType(val rawValue: Int) {
    NONE(0),
    BleConnect(1),
    BleDisconnect(2),
    AlarmConfigChanged(3),
    Error(4),
    PATCH_WARMUP(5),
    PATCH_PAIRED(6),
    PATCH_ENDED(7),
    FIRST_INIT(8),
    LOGGED_IN(9),
    NO_PATCH(10),
    BleDataCountLow(11),
    BleDisconnectsHigh(12),
    AppException(13),
    AlarmStateChanged(14);

    companion object {
        /**
         * Scans every constant in declaration order; a code that no constant carries gives null
         * instead of throwing.
         */
        fun fromRawValue(value: Int): EventType? {
            for (t in EventType.values()) {
                if (t.rawValue == value) {
                    return t
                }
            }
            return null
        }
    }
}
