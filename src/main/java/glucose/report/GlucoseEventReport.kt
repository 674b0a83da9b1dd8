/*
 * Counts low-glucose events across a span of historic readings, grouped into eight three-hour
 * blocks of the day, and wraps the counts in a report model for charting. buildReport fetches and
 * sorts the readings, passes them to countEventsPerBlock, then turns each block count into a bar
 * centred in its block and adds an axis from createChartAxis. countEventsPerBlock walks the
 * readings once, in list order. It keeps the index of the previous reading, the index of a
 * candidate event start and an accumulated low duration, and uses getBlockIndex to place each
 * counted event. hoursToMillis converts hour positions into the millisecond x values that bars and
 * axis share.
 */
package glucose.report

import app.glucose2.GlucoseRecord
import app.glucose3.GlucoseSettings
import app.reports.DailyEventBar
import app.reports.ReportChartModel
import app.reports.ReportModel
import app.units.GlucoseUnit
import com.renlalio.trident.app.views.charts.ChartConstants
import com.renlalio.trident.app.views.charts.GlucoseGraphBuilder
import com.renlalio.trident.app.views.charts.GraphHeaderModel
import com.renlalio.trident.app.views.charts.GraphParameters
import com.renlalio.trident.app.views.charts.TimeAxis as GraphXAxisModel
import com.renlalio.trident.app.views.charts.PageModel
import com.renlalio.trident.app.views.charts.HighlightColor
import org.joda.time.DateTime
import org.joda.time.LocalDate

class GlucoseEventReport {

    companion object {
        private val TAG = Companion::class.java.name

        /**
         * This is the low threshold, compared against glucoseValueMgdL; readings below it are low.
         */
        private const val LOW_GLUCOSE_TRIGGER = 70

        /**
         * This is the recovery level. While an event is marked, a reading at or above it (or at or
         * above 81 when the unit is not mg/dL) ends the event.
         */
        private var HIGH_GLUCOSE_TRIGGER = 80

        private const val LOW_GLUCOSE_TRIGGER_MGDL = 70

        private const val HIGH_GLUCOSE_TRIGGER_MGDL = 80

        private const val LOW_GLUCOSE_TRIGGER_MMOL = 3.9

        private const val HIGH_GLUCOSE_TRIGGER_MMOL = 4.5

        /**
         * A run of low readings needs at least this many accumulated minutes before it counts as
         * an event.
         */
        private const val LOW_GLUCOSE_EVENT_START_MIN_TIMESPAN = 15

        /**
         * A run whose accumulated minutes reach this bound is dropped, and a new candidate starts
         * at the current reading.
         */
        private const val LOW_GLUCOSE_EVENT_START_MAX_TIMESPAN = 60

        /**
         * This is the largest gap in minutes, exclusive, between neighbouring low readings that
         * still continue one run. It is also the gap that ends a marked event.
         */
        private const val LOW_GLUCOSE_EVENT_END_TIMESPAN = 60

        private const val MINIMUM_GLUCOSE_READINGS = 2

        /**
         * Converts an hour position to milliseconds, minus the device zone's offset at the epoch.
         * Example: 1.5 h gives 5,400,000 ms, and with an offset of 3,600,000 ms the result is
         * 1,800,000.
         */
        fun hoursToMillis(h: Float): Long {
            val offsetInHours = ChartConstants.deviceTimeZone.getOffset(DateTime(0)).toLong()
            return (h * (60 * 60 * 1000)).toLong() - offsetInHours
        }

        /**
         * Returns true when curr is less than the given number of minutes after prev. A curr
         * earlier than prev gives a negative difference, which also passes.
         */
        private fun isWithinMinutes(prev: GlucoseRecord, curr: GlucoseRecord, minutes: Int): Boolean {
            return (curr.timestampLocal.time - prev.timestampLocal.time) < minutes * ChartConstants.kOneMinuteMillis.toLong()
        }

        /**
         * Returns whole minutes from prev to curr, truncated, so a gap of 14 min 59 s gives 14.
         */
        fun minutesBetween(prev: GlucoseRecord, curr: GlucoseRecord): Int {
            return ((curr.timestampLocal.time - prev.timestampLocal.time) / ChartConstants.kOneMinuteMillis).toInt()
        }

        /**
         * Block 0 covers 00:00 to 02:59 and block 7 covers 21:00 to 23:59. For example, 14:30
         * gives 14 / 3 = 4. The hour comes from a DateTime in the default zone.
         */
        private fun getTimeBlock(reading: GlucoseRecord): Int {
            return DateTime(reading.timestampLocal).hourOfDay / 3
        }

        /**
         * Returns counts for eight blocks, each event counted once in the block of its first low
         * reading. An empty list skips the loop and returns all zeros.
         */
        fun countEventsPerBlock(glucoseReadings: List<GlucoseRecord>): Array<Int> {
            //8 3h time blocks
            val eventPerTimeBlock = Array(8) { 0 }

            // The recovery level that ends a marked event is 80 for mg/dL and 81 otherwise; both
            // are compared with mg/dL values.
            val trigger = when (GlucoseSettings.glucoseUnit) {
                GlucoseUnit.MG_PER_DECILITER -> HIGH_GLUCOSE_TRIGGER
                else -> HIGH_GLUCOSE_TRIGGER + 1
            }

            // Once set, eventMarked blocks new counts until the current event ends.
            var eventMarked = false

            // lastHighReadingIndex is the previous pass's index and is null only on the first
            // reading. lastLowReadingIndex is the first reading of a candidate low run, and
            // duration is that run's accumulated minutes.
            var lastHighReadingIndex: Int? = null
            var lastLowReadingIndex: Int? = null
            var duration = 0
            for (index in glucoseReadings.indices) {

                // While an event is marked, it ends on a gap of 60 minutes or more from the
                // previous reading, on a reading at or above the recovery level, or on the final
                // reading. On the final reading the counts are returned at once.
                val currentReading = glucoseReadings[index]

                //Check for the end of a marked event
                if (eventMarked) {
                    //Reset event marker
                    if (lastHighReadingIndex != null
                        && (!isWithinMinutes(
                            glucoseReadings[lastHighReadingIndex],
                            currentReading,
                            LOW_GLUCOSE_EVENT_END_TIMESPAN
                        )
                                || (currentReading.glucoseValueMgdL >= trigger)
                                || (index == glucoseReadings.size - 1))
                    ) {

                        //last reading
                        if (index == glucoseReadings.size - 1) {
                            return eventPerTimeBlock
                        }

                        eventMarked = false
                    }

                    // The previous index advances on every marked pass, so all timing checks
                    // compare neighbouring readings.
                    lastHighReadingIndex = index
                } else if (lastHighReadingIndex != null) {

                    //Check for low glucose event
                    val previousIndex: Int = lastHighReadingIndex
                    val previousReading = glucoseReadings[previousIndex]

                    var startTracked = false
                    // With a candidate start set, duration (always under 15 here) grows while both
                    // neighbours stay below 70 and lie less than 60 minutes apart.
                    val startIndex = lastLowReadingIndex
                    if (startIndex != null) {
                        if (duration < LOW_GLUCOSE_EVENT_START_MIN_TIMESPAN) {

                            //Still below low glucose trigger?
                            if (previousReading.glucoseValueMgdL < LOW_GLUCOSE_TRIGGER
                                && currentReading.glucoseValueMgdL < LOW_GLUCOSE_TRIGGER
                                && isWithinMinutes(
                                    previousReading,
                                    currentReading,
                                    LOW_GLUCOSE_EVENT_END_TIMESPAN
                                )
                            ) {
                                duration += minutesBetween(previousReading, currentReading)

                                // Worked case: lows at 0, 5, 10 and 15 minutes give durations of
                                // 5, 10 and then 15. The fourth reading therefore counts one
                                // event, in the block of the reading at 0 minutes.
                                if (duration in LOW_GLUCOSE_EVENT_START_MIN_TIMESPAN until LOW_GLUCOSE_EVENT_START_MAX_TIMESPAN) {
                                    //Mark event start
                                    val block = getBlockIndex(glucoseReadings, startIndex)
                                    eventPerTimeBlock[block]++
                                    eventMarked = true
                                    lastLowReadingIndex = null
                                    duration = 0
                                } else if (duration >= LOW_GLUCOSE_EVENT_START_MAX_TIMESPAN) {
                                    //Time to event exceeded
                                    lastLowReadingIndex = index
                                    // A run that jumps past the bound in one step, such as 10 + 55
                                    // = 65, restarts the candidate at the current reading.
                                    duration = 0
                                }
                            } else {
                                //Invalidate
                                lastLowReadingIndex = index
                                // A reading that is not low, or a gap of 60 minutes or more, moves
                                // the candidate start to the current reading and sets the duration
                                // to zero.
                                duration = 0
                            }
                        }
                        // startTracked stops the next check from opening a second candidate on
                        // this pass.
                        startTracked = true
                    }

                    // With no candidate open, two low neighbours less than 15 minutes apart open
                    // one at the previous reading.
                    if (!startTracked
                        && (previousReading.glucoseValueMgdL < LOW_GLUCOSE_TRIGGER)
                        && (currentReading.glucoseValueMgdL < LOW_GLUCOSE_TRIGGER)
                        && isWithinMinutes(previousReading, currentReading, LOW_GLUCOSE_EVENT_START_MIN_TIMESPAN)
                    ) {
                        //Possible event start
                        duration += minutesBetween(previousReading, currentReading)
                        lastLowReadingIndex = previousIndex
                        lastHighReadingIndex = index
                    } else {
                        //Gap between two low readings within 15 to 60 minutes
                        if ((previousReading.glucoseValueMgdL < LOW_GLUCOSE_TRIGGER)
                            && (currentReading.glucoseValueMgdL < LOW_GLUCOSE_TRIGGER)
                            && isWithinMinutes(previousReading, currentReading, LOW_GLUCOSE_EVENT_END_TIMESPAN)
                            && !isWithinMinutes(previousReading, currentReading, LOW_GLUCOSE_EVENT_START_MIN_TIMESPAN)
                            && !eventMarked
                        ) {
                            // Otherwise, two low neighbours 15 to 59 minutes apart count an event
                            // on their own, in the previous reading's block, unless an event is
                            // already marked. For example, lows at 10:50 and 11:20 count in block
                            // 3.
                            val block = getBlockIndex(glucoseReadings, previousIndex)
                            eventPerTimeBlock[block]++
                            eventMarked = true
                            lastLowReadingIndex = null
                        }

                        lastHighReadingIndex = index
                    }
                } else {
                    lastHighReadingIndex = index
                }
            }

            return eventPerTimeBlock
        }

        /**
         * Orders by recordNumber, not timestamp, and countEventsPerBlock's neighbour checks follow
         * this order.
         */
        private class ReadingTimeComparator : Comparator<GlucoseRecord> {
            override fun compare(lhs: GlucoseRecord, rhs: GlucoseRecord): Int {
                return compareValues(lhs.recordNumber, rhs.recordNumber)
            }
        }

        fun getBlockIndex(readings: List<GlucoseRecord>, index: Int): Int {
            return getTimeBlock(readings[index])
        }

        /**
         * Tick values run from 27 hours down to 0 in 3-hour steps, ten values reversed into
         * descending order. The first two model arguments are the millisecond positions of
         * timeInHours and of 0.
         */
        fun createChartAxis(timeInHours: Int): GraphXAxisModel {
            val values = ArrayList<GraphHeaderModel>()

            for (i in 0..9) {
                values.add(GraphHeaderModel(hoursToMillis(i * 3.0f), true))
            }
            values.reverse()

            return GraphXAxisModel(
                hoursToMillis(timeInHours.toFloat()),
                hoursToMillis(0f),
                "",
                values
            )
        }

        /**
         * Reads the requested number of days of history ending at parameters.end and counts events
         * per block. It builds the chart model only when some day has readings.
         */
        fun buildReport(parameters: GraphParameters): ReportModel {

            val start = parameters.end.minusDays(parameters.daysOfDataRequested)
            val readings = parameters.dataManager.getHistoricReadingsBetween(start.toDate(), parameters.end.toDate(), false)
                .sortedWith(ReadingTimeComparator())

            //No glucose reading data available
            if (readings.isEmpty()) {
                // With no readings there is no chart, and the page model reports zero days with
                // data.
                return ReportModel(null, PageModel(parameters.daysOfDataRequested, 0))
            }

            val deduplicated = GlucoseGraphBuilder.readingsBeforeEndOfToday(readings)
            // This is the start of the day after end, in the device zone. It becomes the chart
            // model's time, whose zone the axis labels later use.
            val startTimeInTz = parameters.end.withTimeAtStartOfDay().plusDays(1).toDateTime(ChartConstants.deviceTimeZone)

            val eventsPerTimeBlock = countEventsPerBlock(deduplicated)

            //Days with readings
            val daysWithEvents = mutableSetOf<LocalDate>()
            // Counts distinct calendar days that have readings. The count is zero only when the
            // filtered list is empty.
            for (reading in deduplicated) {
                daysWithEvents.add(DateTime(reading.timestampLocal).withTimeAtStartOfDay().toLocalDate())
            }
            val daysCount = daysWithEvents.size

            // Each block is 24 / 8 = 3 hours wide, and each bar sits at its block's centre: block
            // i at i * 3 + 1.5 hours, giving 1.5, 4.5 and so on up to 22.5, converted through
            // hoursToMillis.
            val arraySlice = (24 / eventsPerTimeBlock.size).toFloat()

            //Center of a time block
            val offset = arraySlice / 2

            //Create side bars
            val sideBars = eventsPerTimeBlock.mapIndexed { index, value ->
                DailyEventBar(hoursToMillis((index * arraySlice) + offset), value, value.toString(), HighlightColor.VERY_LOW)
            }

            //All events
            val totalEvents = eventsPerTimeBlock.asIterable().sum()

            // The total is the sum of all eight block counts. The chart model is left out when no
            // day has readings, but the page model always carries the requested and found day
            // counts.
            return ReportModel(
                if (daysCount > 0) {
                    // The axis spans 24 hours, from hoursToMillis(24) to hoursToMillis(0).
                    ReportChartModel(
                        xAxis = createChartAxis(24),
                        bars = sideBars,
                        total = totalEvents,
                        uom = parameters.UOM,
                        time = startTimeInTz
                    )
                } else {
                    null
                },
                PageModel(parameters.daysOfDataRequested, daysCount)
            )
        }
    }
}
