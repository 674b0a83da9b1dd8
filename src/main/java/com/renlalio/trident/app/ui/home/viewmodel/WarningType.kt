/*
 * Lists the home screen's warning kinds, each with a fixed integer code. fromRawValue maps a code
 * back to its constant by scanning values(), and a code with no match, such as 9, yields null.
 */
package com.renlalio.trident.app.ui.home.viewmodel

enum class WarningType constructor(private val rawValue: Int) {
    NONE(0),
    WARNING_LOW_OUT_OF_RANGE(1),
    WARNING_LOW_GLUCOSE(2),
    WARNING_PROJECTED_LOW_GLUCOSE(3),
    WARNING_PROJECTED_HIGH_GLUCOSE(4),
    WARNING_HIGH_GLUCOSE(5),
    WARNING_HIGH_OUT_OF_RANGE(6),
    WARNING_SENSOR_TOO_HOT(7),
    WARNING_SENSOR_TOO_COLD(8);

    fun getRawValue(): Int {
        return rawValue
    }

    companion object {
        fun fromRawValue(rawValue: Int): WarningType? {
            // return the warning type that matches the raw value that is passed as parameter
            for (trend in values()) {
                if (trend.getRawValue() == rawValue) {
                    return trend
                }
            }
            return null
        }
    }
}
