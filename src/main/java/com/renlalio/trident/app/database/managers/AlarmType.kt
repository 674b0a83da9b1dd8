/*
 * Alarm kinds carrying power-of-two raw values for fromRawValue, plus a separate sequential
 * numbering in fromId; fromRawValue(4) gives ALARM_HIGH but fromId(4) gives ALARM_SIGNAL_LOSS.
 */
package com.renlalio.trident.app.database.managers

enum class AlarmType(rawValue: Int) {
    ALARM_LOW(1),
    ALARM_FIXED_LOW(2),
    ALARM_HIGH(4),
    ALARM_SIGNAL_LOSS(8),
    ALARM_NONE(16);

    var rawValue: Int = rawValue
        private set

    companion object {
        /**
         * Only exact matches count, so a combined value such as 3 yields null.
         */
        fun fromRawValue(rawValue: Int): AlarmType? {
            for (mode in AlarmType.values()) {
                if (mode.rawValue == rawValue) {
                    return mode
                }
            }
            return null
        }

        /**
         * The alarm engine's alarm id: 1 low, 2 fixed low, 3 high, 4 signal loss; null for others.
         */
        fun fromId(alarmId: Int): AlarmType? = when (alarmId) {
            1 -> ALARM_LOW
            2 -> ALARM_FIXED_LOW
            3 -> ALARM_HIGH
            4 -> ALARM_SIGNAL_LOSS
            else -> null
        }
    }
}
