/*
 * Two rounding helpers: adjust goes through NumberRounding to zero decimals, and roundToLong goes
 * through Math.round.
 */
package math

import app.numbers.NumberRounding

/**
 * Rounding of glucose figures for reports.
 */
object GlucoseMath {
    /**
     * A glucose value in mg/dL rounded half up to a whole number, as reports show it.
     */
    @JvmStatic
    fun adjust(mgdl: Double): Double = NumberRounding.round(mgdl, 0)

    /**
     * Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2.
     */
    @JvmStatic
    fun roundToLong(value: Double): Long = Math.round(value)
}
