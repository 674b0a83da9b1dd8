package app.glucose3

/**
 * Direction of the glucose change, as the sensor reports it. rawValue is the stored value (the
 * reading's trend), 0 for not determined and 1 to 5 from falling quickly to rising quickly.
 */
enum class TrendArrow(val rawValue: Int) {
    NOT_DETERMINED(0),
    FALLING_QUICKLY(1),
    FALLING(2),
    STABLE(3),
    RISING(4),
    RISING_QUICKLY(5);

    companion object {
        /**
         * Returns null for unknown values, so callers must handle that case.
         */
        fun fromValue(value: Int): TrendArrow? = values().firstOrNull { it.rawValue == value }
    }
}
