package app.numbers

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Rounds glucose and report numbers for display.
 */
object NumberRounding {
    /**
     * Rounds half up to the given count of decimal places: 5.25 with 1 decimal gives 5.3.
     */
    @JvmStatic
    fun round(value: Double, decimals: Int): Double =
        BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).toDouble()
}
