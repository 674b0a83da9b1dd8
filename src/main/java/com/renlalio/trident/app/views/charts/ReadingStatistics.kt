/*
 * Gathers glucose readings and answers whether enough data exists and what a given percentile is.
 * addReading adds each value and records its day, and percentile sorts the values lazily on first
 * use after new additions.
 */
package com.renlalio.trident.app.views.charts

import math.GlucoseMath
import org.joda.time.DateTime
import app.glucose2.GlucoseRecord as GlucoseReading
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

/**
 * Keeps stats on the data field
 */
class ReadingStatistics {
    /**
     * Minimum number of days required to calculate statistics
     */
    private val minimumDayCount: Int

    /**
     * Minimum number of points per day
     */
    private val minimumPointsPerDayAverage: Int

    /**
     * Holds the mg/dL values as doubles, in insertion order until percentile sorts them.
     */
    private var values: MutableList<Double> = ArrayList()

    /**
     * Counts distinct days; a repeated day is stored once.
     */
    private var uniqueDayCollection: MutableSet<Int> = LinkedHashSet()

    /**
     * Cleared by each addReading, so sorting happens at most once between batches of additions.
     */
    private var isSorted = true

    constructor(minimumDayCount: Int, minimumPointsPerDayAverage: Int) {
        this.minimumDayCount = minimumDayCount
        this.minimumPointsPerDayAverage = minimumPointsPerDayAverage
    }

    fun addReading(reading: GlucoseReading) {
        values.add(reading.glucoseValueMgdL.toDouble())
        val day = DateTime(reading.timestampLocal).dayIndex
        uniqueDayCollection.add(day)
        isSorted = false
    }

    /**
     * Both limits must be met: with 3 days and 10 points per day, it needs at least 3 distinct
     * days and at least 30 readings.
     */
    fun hasSufficientData(): Boolean {
        return uniqueDayCollection.size >= minimumDayCount && values.size >= minimumDayCount * minimumPointsPerDayAverage
    }

    /**
     * Takes a fraction from 0 to 1 and interpolates linearly between sorted values, returning 0.0
     * when no readings exist. With 5 values and 0.3, i = 2.2, so the result is values[1] + 0.2 ×
     * (values[2] − values[1]), passed through GlucoseMath.adjust. The end positions return the raw
     * first or last value without adjust.
     */
    fun percentile(percentile: Double): Double {
        if (!isSorted) {
            values.sort()
            isSorted = true
        }

        var v = 0.0

        if (values.isNotEmpty()) {
            /**
             * Index.
             */
            var i = percentile * (values.size - 1) + 1

            // clamp to inclusive range
            i = min(max(i, 1.0), values.size.toDouble())

            val ip = floor(i)
            val d = i - ip

            /**
             * Index in [1,n]
             */
            val integerIndex = i.toInt()
            val fractionalIndex = ip.toInt()

            if (integerIndex == 1) {
                v = values[0]
            } else if (integerIndex == values.size) {
                v = values[values.size - 1]
            } else {
                val vl = values[fractionalIndex - 1]
                v = GlucoseMath.adjust(if (d != 0.0) vl + d * (values[fractionalIndex] - vl) else vl)
            }
        }

        return v
    }
}
