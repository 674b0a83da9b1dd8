/*
 * Builds the daily-pattern chart. Historic glucose readings over the requested days are folded
 * into 25 bins by hour of day, and each bin with sufficient data yields five percentiles (5th,
 * 25th, median, 75th, 95th). The five series then pass through the same steps in order: neighbour
 * smoothing, half-hour edge points around gaps, cross-band clamping and splitting into continuous
 * runs. They are then packed with time and glucose axes into a BandGraphConfig. Throughout, a y of
 * 0 marks an hour without enough data, and every series keeps the same x at each index so bands
 * can be compared index by index.
 */
package com.renlalio.trident.app.views.charts

import com.renlalio.trident.app.views.charts.GraphHeaderModel as AxisTick
import com.renlalio.trident.app.views.charts.GlucoseGraphType as ChartType
import app.glucose3.GlucoseSettings
import app.units.GlucoseUnit
import org.joda.time.DateTime
import org.joda.time.LocalDate
import timber.log.Timber
import kotlin.math.max
import kotlin.math.min

/**
 * All members live in the companion object, so callers use them without an instance.
 */
class DailyPatternChart {

    companion object {

        /**
         * Both minimums are handed to every hourly ReadingStatistics; whether a bin qualifies is
         * left to its hasSufficientData.
         */
        const val kTridentDailyPatternsMinimumDaysOfData: Int = 5
        const val kTridentDailyPatternsMinimumPointsPerDayAverage:Int = 2

        const val k95thPercentile = 0.95
        const val k75thPercentile = 0.75
        const val k50thPercentile = 0.50
        const val k25thPercentile = 0.25
        const val k5thPercentile = 0.05

        /**
         * A PageModel is returned in every case; the chart model is null when no hour of the day
         * has sufficient data.
         */
        fun computePatterns(parameters: GraphParameters): GraphModelPair {

            val intervalEnd = parameters.end.endOfDay()

            val intervalStart  =
                    intervalEnd
                            .minusDays(parameters.daysOfDataRequested)

            // The fetch window is the requested span moved 30 minutes earlier, e.g. 14 days ending
            // at intervalEnd become 14 days ending half an hour before it.
            val start = intervalStart.minusMinutes(30)

            val end = intervalEnd.minusMinutes(30)

            var originalReadings = parameters.dataManager.getHistoricReadingsBetween(start.toDate(), end.toDate(), false)

            Timber.d("Historic readings - ${originalReadings.size}")

            val zone = ChartConstants.deviceTimeZone

            // graphTime is the midnight following intervalEnd's day, in the device zone.
            val endOfDayLocal = intervalEnd.withTimeAtStartOfDay().plusDays(1).toDateTime(zone)

            originalReadings =  GlucoseGraphBuilder.readingsBeforeEndOfToday(originalReadings)

            // 25 bins cover hours 0 through 24; bin 24 receives the same readings as bin 0 so the
            // curve closes at both ends of the day.
            val numPointsPerDayExpected = 25

            var sets: MutableList<ReadingStatistics> = arrayListOf()

            for (i in 0 until numPointsPerDayExpected) {
                val statsPerHour = ReadingStatistics(
                        kTridentDailyPatternsMinimumDaysOfData,
                        kTridentDailyPatternsMinimumPointsPerDayAverage)
                sets.add(statsPerHour)
            }

            var materialDays = 0

            val uniqueCalendarDays = mutableSetOf<LocalDate>()
            for (glucoseRecord in originalReadings) {
                // Only readings strictly after intervalStart count as days of data, so readings
                // from the 30-minute lead-in still fill hourly bins but do not raise materialDays.
                if (glucoseRecord.timestampLocal > intervalStart.toDate()) {
                    uniqueCalendarDays.add(DateTime(glucoseRecord.timestampLocal).withTimeAtStartOfDay().toLocalDate())
                }

                val hourOfDay =
                        DateTime(glucoseRecord.timestampLocal).roundedHourOfDay

                // Readings from all days share a bin by hour of day alone; the date plays no part
                // here.
                sets[hourOfDay].addReading(glucoseRecord)
                if (hourOfDay == 0) {
                    // Hour 24 = hour 0
                    sets[sets.size - 1].addReading(glucoseRecord)
                }
            }

            materialDays = uniqueCalendarDays.size

            val pageModel = PageModel(parameters.daysOfDataRequested, materialDays)

            // Compute the actual percentiles
            var medians: MutableList<GraphPercentileModel> = mutableListOf()
            var gray05: MutableList<GraphPercentileModel> = mutableListOf()
            var gray25: MutableList<GraphPercentileModel> = mutableListOf()
            var gray75: MutableList<GraphPercentileModel> = mutableListOf()
            var gray95: MutableList<GraphPercentileModel> = mutableListOf()

            var numValidPoints: Int = 0
            for (i in 0 until numPointsPerDayExpected) {

                val statsOfHour = sets[i]
                val time = getTimeAtHour(i)

                // Percentiles are truncated to Int, e.g. 123.8 becomes 123. An hour without
                // sufficient data gets 0 in all five series, which later steps treat as a gap.
                if (statsOfHour.hasSufficientData()) {
                    medians.add(GraphPercentileModel(time, (statsOfHour.percentile(k50thPercentile)).toInt()))
                    gray95.add(GraphPercentileModel(time, (statsOfHour.percentile(k95thPercentile)).toInt()))
                    gray05.add(GraphPercentileModel(time, (statsOfHour.percentile(k5thPercentile)).toInt()))
                    gray75.add(GraphPercentileModel(time, (statsOfHour.percentile(k75thPercentile)).toInt()))
                    gray25.add(GraphPercentileModel(time, (statsOfHour.percentile(k25thPercentile)).toInt()))
                    numValidPoints++
                } else {
                    medians.add(GraphPercentileModel(time, 0))
                    gray95.add(GraphPercentileModel(time, 0))
                    gray05.add(GraphPercentileModel(time, 0))
                    gray75.add(GraphPercentileModel(time, 0))
                    gray25.add(GraphPercentileModel(time, 0))
                }

            }

            // medians always has 25 entries here, so only numValidPoints decides; with no
            // qualifying hour the page model is still returned so the day counts can be shown.
            if (numValidPoints > 0 && medians.size > 0) {

                // Smoothing must come before filterToDay: both rely on the one-point-per-hour,
                // 25-point layout that getPointWrapped assumes, and filterToDay adds extra points.
                gray95 = smoothPoints(gray95)
                gray75 = smoothPoints(gray75)
                medians = smoothPoints(medians)
                gray25 = smoothPoints(gray25)
                gray05 = smoothPoints(gray05)

                gray95 = filterToDay(gray95)
                gray75 = filterToDay(gray75)
                medians = filterToDay(medians)
                gray25 = filterToDay(gray25)
                gray05 = filterToDay(gray05)

                // Order matters: gray25 and gray75 are pinned to the medians first, then gray05
                // and gray95 are bounded by those clamped values, giving 5th ≤ 25th ≤ median ≤
                // 75th ≤ 95th at every index.
                gray25 = clampValues(gray25, medians, null)
                gray75 = clampValues(gray75, null, medians)
                medians = clampValues(medians, null, null)
                gray05 = clampValues(gray05, gray25, null)
                gray95 = clampValues(gray95, null, gray75)

                // The x axis always spans hour 0 to hour 24 from getTimeAtHour; the y axis uses a
                // fixed scale (see buildYAxis).
                val xAxisModel = buildTimeAxis(24)
                val yAxisModel = buildYAxis(gray95, parameters.UOM)

                // Each band becomes a list of continuous runs, so the drawing never bridges an
                // hour without data.
                val gray95PathsPoints = splitIntoRuns(gray95)
                val gray75PathsPoints = splitIntoRuns(gray75)
                val mediansPathsPoints = splitIntoRuns(medians)
                val gray25PathsPoints = splitIntoRuns(gray25)
                val gray05PathsPoints = splitIntoRuns(gray05)

                val bandGraphModel =
                        BandGraphConfig(
                                ChartType.PATTERNS,
                                xAxisModel,
                                yAxisModel,
                                UOM = parameters.UOM,
                                graphTime = endOfDayLocal,
                                rangeHours = 24,
                                highLimit = parameters.glucoseTargetMax,
                                lowLimit = parameters.glucoseTargetMin,
                                outerTopPoints = gray95PathsPoints,
                                outerBottomPoints = gray05PathsPoints,
                                innerTopPoints = gray75PathsPoints,
                                innerBottomPoints = gray25PathsPoints,
                                medianPoints = mediansPathsPoints)

                return GraphModelPair(model = bandGraphModel, pageModel = pageModel)

            } else {
                return GraphModelPair(model = null, pageModel = pageModel)
            }

        }


        /**
         * Each point with positive neighbours on both sides becomes (prev + 4·point + next) / 6,
         * rounded; e.g. 90, 120, 180 gives 750 / 6 = 125. Points next to a gap, and gaps
         * themselves, pass through unchanged. Neighbours are read from the input list, not from
         * already smoothed values, and exactly one point is emitted per input, so 25 points stay
         * 25.
         */
        fun smoothPoints(points: List<GraphPercentileModel>): MutableList<GraphPercentileModel> {

            return mapWithNeighbors(points, radius = 1) { before, point, after ->

                val prevPoint = before.firstOrNull()
                val nextPoint = after.firstOrNull()

                if (prevPoint != null && nextPoint != null && prevPoint.y > 0 && nextPoint.y > 0 && point.y > 0) {
                    val sum = prevPoint.y + (4 * point.y) + nextPoint.y
                    val average = (Math.round(sum.toDouble() / 6)).toInt()
                    listOf(GraphPercentileModel(point.x, average))
                } else {
                    listOf(point)
                }
            }
        }


        /**
         * For each gap point next to data, a point half an hour toward the data is added so the
         * band ends midway rather than at the last full hour. With two data points on that side it
         * continues their slope; with one it repeats that value. Points outside hour 0 to hour 24
         * are dropped afterwards, removing any added beyond either end of the day. The gap point
         * itself stays, so splitIntoRuns still breaks there.
         */
        fun filterToDay(points: List<GraphPercentileModel>): MutableList<GraphPercentileModel> {

            // 1,800,000: half an hour in the millisecond units used for x.
            val secondsHalfHour = 30 * 60 * 1000L

            val ret = mapWithNeighbors(points, radius = 2) { before, point, after ->
                if (point.y > 0) {
                    listOf(point)
                } else {
                    val results = mutableListOf<GraphPercentileModel>()
                    val prevPoint = before.firstOrNull()
                    val nextPoint = after.firstOrNull()

                    if (prevPoint != null && prevPoint.y > 0) {
                        // before is ordered nearest first, so lastOrNull is the point two hours
                        // back.
                        val prevPrevPoint = before.lastOrNull()
                        if (before.count() == 2 && prevPrevPoint != null && prevPrevPoint.y > 0) {
                            // Example: 100 at hour 8 and 120 at hour 9, with a gap at hour 10,
                            // gives 130 at 9:30.
                            results.add(interpolatePoint(prevPoint, prevPrevPoint, point.x - secondsHalfHour))
                        } else {
                            results.add(GraphPercentileModel(point.x - secondsHalfHour, prevPoint.y))
                        }
                    }
                    results.add(point)
                    if (nextPoint != null && nextPoint.y > 0) {
                        val nextNextPoint = after.lastOrNull()
                        if (after.count() == 2 && nextNextPoint != null && nextNextPoint.y > 0) {
                            results.add(interpolatePoint(nextNextPoint, nextPoint, point.x + secondsHalfHour))
                        } else {
                            results.add(GraphPercentileModel(point.x + secondsHalfHour, nextPoint.y))
                        }
                    }

                    results
                }
            }.filterTo(mutableListOf()) { it.x >= getTimeAtHour(0) && it.x <= getTimeAtHour(24)}

            return ret

        }


        /**
         * Evaluates the line through both points at missingX, rounds, and limits the result to
         * 39..501. A NaN slope (same x and same y) gives 0, which marks a gap.
         */
        fun interpolatePoint(point1: GraphPercentileModel, point2: GraphPercentileModel, missingX: Long): GraphPercentileModel {

            val slope = (point2.y - point1.y).toDouble()/(point2.x - point1.x)

            if (slope.isNaN()) {
                return GraphPercentileModel(missingX, 0)
            } else {
                val y = point2.y - (point2.x - missingX) * slope
                val yRounded = Math.round(y)
                val trident_glucose_value_min = 39
                val trident_histo_graph_maximum_mgdl = 501

                return GraphPercentileModel(missingX, max(trident_glucose_value_min, min(trident_histo_graph_maximum_mgdl, yRounded.toInt())))
            }
        }

        /**
         * Zero-valued points are dropped and split the series; e.g. y values 0, 120, 130, 0, 0,
         * 140 give [[120, 130], [140]]. An all-zero list gives no runs.
         */
        fun splitIntoRuns(points: List<GraphPercentileModel>): List<List<GraphPercentileModel>> {
            val runs = mutableListOf<MutableList<GraphPercentileModel>>()
            var currentRun = mutableListOf<GraphPercentileModel>()

            for (point in points) {
                if (point.y == 0) {
                    if (currentRun.count() > 0) {
                        runs.add(currentRun)
                        currentRun = mutableListOf()
                    }
                } else {
                    currentRun.add(point)
                }
            }

            if (currentRun.count() > 0) {
                runs.add(currentRun)
            }

            return runs.map { it }
        }

        /**
         * upperBounds is an upper bound (min) and lowerBounds a lower bound (max), matched by index. Both must be at
         * least as long as points, with the same x at each index. The five bands line up because
         * their gaps fall at the same hours.
         */
        fun clampValues(points: List<GraphPercentileModel>, upperBounds: List<GraphPercentileModel>?, lowerBounds: List<GraphPercentileModel>?): MutableList<GraphPercentileModel> {

            var newList = mutableListOf<GraphPercentileModel>()

            for (index in points.indices) {

                val point1 = points[index]
                var newY = point1.y

                if (upperBounds != null) {
                    val point2 = upperBounds[index]
                    newY = min(point2.y, newY)
                }

                if (lowerBounds != null) {
                    val point3 = lowerBounds[index]
                    newY = max(point3.y, newY)
                }

                // The ceiling follows the global GlucoseSettings unit rather than the UOM in
                // parameters: 351 for mg/dL, 378 otherwise.
                if (GlucoseSettings.glucoseUnit == GlucoseUnit.MG_PER_DECILITER) {
                    if (newY > 351) {
                        newY = 351
                    }
                } else {
                    if (newY > 378) {
                        newY = 378
                    }
                }

                val clampedPoint  = GraphPercentileModel(point1.x, newY)

                newList.add(clampedPoint)
            }

            return newList
        }


        /**
         * Calls block with up to radius neighbours on each side, nearest first, and concatenates
         * what it returns, so the output can be longer than the input. Because getPointWrapped
         * never returns null, both lists always hold radius points.
         */
        fun mapWithNeighbors(points: List<GraphPercentileModel>, radius: Int, block: (List<GraphPercentileModel>, GraphPercentileModel, List<GraphPercentileModel>) -> List<GraphPercentileModel>): MutableList<GraphPercentileModel> {
            val result = mutableListOf<GraphPercentileModel>()

            for ((index, item) in points.withIndex()) {
                val before = (1..radius).mapNotNull { getPointWrapped(points, index, -it) }.map { it }
                val after = (1..radius).mapNotNull { getPointWrapped(points, index, it) }.map { it }

                result.addAll(block(before, item, after))
            }

            return result
        }

        // Neighbours outside the day wrap around to the adjacent day, shifted by 24 hours
        fun getPointWrapped(points: List<GraphPercentileModel>, index: Int, offset: Int): GraphPercentileModel {

            // 86,400,000: one day in milliseconds.
            val secondsInDay = 24 * 60 * 60 * 1000

            val wrappedIndex = index + offset

            return when {
                wrappedIndex < 0 -> points[wrappedIndex + 24].let { GraphPercentileModel(it.x - secondsInDay, it.y) }
                wrappedIndex > 24 -> points[wrappedIndex - 24].let { GraphPercentileModel(it.x + secondsInDay, it.y) }
                else -> points[wrappedIndex]
            }
        }


    /**
     * Adds a tick for each hour from 0 to durationHours inclusive, flagging every third (0, 3,
     * ..., 24); the list is then reversed so the latest hour comes first.
     */
    fun buildTimeAxis(durationHours: Int): TimeAxis {

        val timeAxisMarks: MutableList<AxisTick> = arrayListOf()

        for (i in 0 .. durationHours) {
            val timeStamp = getTimeAtHour(i)
            timeAxisMarks.add(AxisTick(timeStamp, ((i % 3) == 0) ))
        }

        timeAxisMarks.reverse()
        return TimeAxis(max = getTimeAtHour(durationHours), min = getTimeAtHour(0), title = "", values = timeAxisMarks)
    }

    /**
     * The scale is fixed regardless of points: ticks run from 0 in steps of 50 up to 351 for mg/dL
     * (last tick 350), or in steps of 54 up to 378 otherwise (last tick 378), and the axis top
     * sits 10 above, at 361 or 388.
     */
    fun buildYAxis(points: List<GraphPercentileModel>, UOM: GlucoseUnit): GlucoseAxis {

        var minimum = 0
        var maximum = 0
        val interval = if (UOM == GlucoseUnit.MG_PER_DECILITER) 50 else 54

        for (point in points) {
            maximum = max(maximum, point.y)
        }

        maximum = if(UOM == GlucoseUnit.MG_PER_DECILITER) 351 else 378

        val yAxisMarks: MutableList<AxisTick> = arrayListOf()

        for (y in minimum..maximum step interval) {
            yAxisMarks.add(AxisTick(y.toLong(), true))
        }

        return GlucoseAxis(maximum + 10, minimum, null, yAxisMarks)
    }

    /**
     * Returns the instant that lies the given number of hours after local midnight of the epoch
     * day in the device zone, using the zone's offset at instant 0; e.g. at UTC+1, hour 0 is
     * -3,600,000 ms. All chart x values therefore fall on that one day, not on the readings'
     * dates.
     */
    fun getTimeAtHour(hour: Int):Long {
        val hourLong: Long = hour.toLong()
        val offset: Long = ChartConstants.deviceTimeZone.getOffset(DateTime(0L)).toLong()
        return hourLong * 3600 * 1000 - offset
    }
    }
}
