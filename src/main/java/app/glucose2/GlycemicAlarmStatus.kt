/*
 * Glycemic alarm states keyed by integer raw value, with null-returning lookups.
 */
package app.glucose2

enum class GlycemicAlarmStatus(val rawValue: Int) {
    ALARM_NOT_DETERMINED(0),
    LOW_GLUCOSE(1),
    PROJECTED_LOW_GLUCOSE(2),
    NORMAL_GLUCOSE(3),
    PROJECTED_HIGH_GLUCOSE(4),
    HIGH_GLUCOSE(5);

    companion object {
        /**
         * Linear search; raw values outside 0 to 5 return null.
         */
        fun fromRawValue(rawValue: Int): GlycemicAlarmStatus? {
            for (status in GlycemicAlarmStatus.values()) {
                if (status.rawValue == rawValue) {
                    return status
                }
            }
            return null
        }

        /**
         * Alias delegating to fromRawValue.
         */
        fun fromValue(value: Int): GlycemicAlarmStatus? = fromRawValue(value)
    }
}
