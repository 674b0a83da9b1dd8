/*
 * Turns the number of stored glucose readings over a span of days into a whole percentage of the
 * readings expected for that span. The result is capped at 100 and returned as the BinSelector bin
 * index.
 */
package app.glucose

import kotlin.math.roundToInt
import app.glucose2.GlucoseRecord

class TimeInRangeCalculator : BinSelector {
    override fun findBinIndex(historicGlucoseReadingList: List<GlucoseRecord>, days: Int): Int {
        val expectedReadingCount = TOTAL_HOURS_IN_A_DAY * days
        val percentOfExpected = percentOfExpected(historicGlucoseReadingList.size, expectedReadingCount)
        // The list size is never negative, so only overshoot needs clamping: 300 readings in one
        // day gives 105, which returns 100.
        return if (percentOfExpected in 0..ONE_HUNDRED) {
            percentOfExpected
        } else {
            ONE_HUNDRED
        }
    }

    private fun expectedReadings(expectedCount: Int): Int {
        // Each hour is expected to hold (288 - 3) / 24 = 11.875 readings, so one day (24 hours)
        // expects 285. In percentOfExpected, 285 readings gives 100 and 142 gives 50.
        return (expectedCount * ((TOTAL_EXPECTED_SENSOR_READING_IN_A_DAY - TOTAL_EXPECTED_SENSOR_READING_ERROR_COUNT_IN_A_DAY) / TOTAL_HOURS_IN_A_DAY.toFloat())).roundToInt()
    }

    private fun percentOfExpected(actual: Int, expectedCount: Int) =
        (ONE_HUNDRED / expectedReadings(expectedCount).toDouble() * actual).roundToInt()

    companion object {
        const val ONE_HUNDRED = 100
        const val TOTAL_HOURS_IN_A_DAY = 24
        const val TOTAL_EXPECTED_SENSOR_READING_IN_A_DAY = 288
        const val TOTAL_EXPECTED_SENSOR_READING_ERROR_COUNT_IN_A_DAY = 3
    }
}
