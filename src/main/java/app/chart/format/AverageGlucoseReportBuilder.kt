/*
 * Builds the average-glucose report from historic readings over the requested number of days.
 * buildReportModel groups each reading by hour of day into eight three-hour windows and averages
 * each window and all readings together in the chosen unit. It also counts the distinct dates that
 * have readings. Each window becomes an element placed by hoursToMillis at the window's midpoint
 * and labelled by formatGlucose. A chart model is built only when some date has readings, while
 * the page model is always returned.
 */
package app.chart.format

import app.glucose3.GlucoseNumberFormat
import app.units.GlucoseUnit
import com.renlalio.trident.app.views.charts.ChartConstants
import com.renlalio.trident.app.views.charts.ChartUtils2
import com.renlalio.trident.app.views.charts.GlucoseGraphBuilder
import com.renlalio.trident.app.views.charts.GraphHeaderModel
import com.renlalio.trident.app.views.charts.GraphParameters
import com.renlalio.trident.app.views.charts.TimeAxis as GraphXAxisModel
import com.renlalio.trident.app.views.charts.PageModel
import math.GlucoseMath
import kotlin.collections.reverse
import app.numbers.NumberRounding
import org.joda.time.DateTime
import org.joda.time.LocalDate
import stats.RunningAverage

class AverageGlucoseReportBuilder {
    companion object {
        private fun Double.roundToOneDecimal(): Double {
            return NumberRounding.round(this, 1)
        }

        /**
         * Turns an hour count into milliseconds minus the device zone's offset at epoch zero, so
         * the timestamp reads as that hour in local time. For example, 3 hours in a zone one hour
         * ahead of UTC gives 10,800,000 minus 3,600,000, which is 7,200,000. The offset used is
         * the one in force at epoch zero, not the current one.
         */
        fun hoursToMillis(hours: Float): Long {
            val unadjustedHoursMilli = hours * (60 * 60 * 1000)
            val timezoneOffsetMilli = ChartConstants.deviceTimeZone.getOffset(DateTime(0L))

            return unadjustedHoursMilli.toLong() - timezoneOffsetMilli
        }

        /**
         * mg/dL values are rounded and shown as whole numbers, and both mmol units are shown with
         * one decimal, all in the chart's default locale.
         */
        private fun formatGlucose(uom: GlucoseUnit, i: Double): String {
            return when(uom) {
                GlucoseUnit.MG_PER_DECILITER ->
                    String.format(ChartConstants.defaultLocale, "%.0f", NumberRounding.round(i, 0))
                GlucoseUnit.MMOL_PER_LITER, GlucoseUnit.MMOL_PER_LITER_APPROXIMATE ->
                    String.format(ChartConstants.defaultLocale, "%.1f", NumberRounding.round(i, 1))
            }
        }

        /**
         * Builds ten headers at 0, 3, … 27 hours and reverses them into descending order. They sit
         * on an axis from hoursToMillis(0) to hoursToMillis(maxValue) with an empty label.
         */
        fun buildXAxis(maxValue: Int): GraphXAxisModel {
            val headers = (0 until 10).map {
                GraphHeaderModel(hoursToMillis(it * 3f), true)
            }.toMutableList()
            headers.reverse()

            return GraphXAxisModel(
                hoursToMillis(maxValue.toFloat()),
                hoursToMillis(0f),
                "",
                headers
            )
        }

        fun buildReportModel(parameters: GraphParameters): AverageGlucoseReportModel {
            val totalTimespan = parameters.daysOfDataRequested
            // The query reaches back daysOfDataRequested days from the end time.
            val snapshotsStartingAt =
                parameters.end.minusDays(parameters.daysOfDataRequested)
            val rawReadings = GlucoseGraphBuilder.readingsBeforeEndOfToday(
                parameters.dataManager
                    .getHistoricReadingsBetween(snapshotsStartingAt.toDate(),
                        parameters.end.toDate(), false)
            )

            // Eight accumulators, one per three-hour window, indexed by hour / 3. A reading at
            // 14:30 has hour 14 and goes to window 4, which covers 12:00–15:00.
            val readingsByHour = Array(24 / 3) { RunningAverage() }
            val uniqueDays: MutableSet<LocalDate> = mutableSetOf()
            // Both mmol units average the converted value, and only mg/dL uses the raw mg/dL
            // reading.
            val isMmolUnit = parameters.UOM != GlucoseUnit.MG_PER_DECILITER;
            val WINDOW_SIZE = 3f;
            // OFFSET centres each bar in its window, so window 4 sits at 4 × 3 + 1.5 = 13.5 hours.
            val OFFSET = WINDOW_SIZE / 2f;
            val overallAverage = RunningAverage()

            // Group readings into 3-hour windows and collect the distinct days
            rawReadings.forEach {
                val hour = DateTime(it.timestampLocal).hourOfDay;
                val hourWindow = hour / 3;

                // Collects distinct calendar dates in the zone Joda uses for a DateTime built from
                // milliseconds. Their count decides whether a chart is built.
                val hasValue = DateTime(it.timestampLocal).withTimeAtStartOfDay().toLocalDate()
                uniqueDays += hasValue

                readingsByHour[hourWindow].add(when (isMmolUnit) {
                    true -> it.convertedGlucoseValue;
                    false -> it.glucoseValueMgdL
                })

                // Every reading also feeds the overall average, unweighted by window.
                overallAverage.add(when (isMmolUnit) {
                    true -> it.convertedGlucoseValue;
                    false -> it.glucoseValueMgdL
                })
            }

            val numberOfSamples = uniqueDays.size
            var averagesInWindows = List(readingsByHour.size) { i ->
                val item = readingsByHour[i]
                val adjustedAverage = when (isMmolUnit) {
                    true -> item.average().roundToOneDecimal();
                    false -> GlucoseMath.adjust(item.average())
                }
                // The bar height and its label both come from the same adjusted average, so the
                // text matches the bar.
                AverageGlucoseElement(
                    hoursToMillis((i * WINDOW_SIZE) + OFFSET),
                    adjustedAverage,
                    formatGlucose(parameters.UOM, adjustedAverage),
                    ChartUtils2.highlightFromGlucose(when (isMmolUnit) {
                        // For highlighting, mmol averages are passed through mmolToMgdl, while
                        // mg/dL averages are passed unchanged.
                        true -> GlucoseNumberFormat().mmolToMgdl(adjustedAverage).toDouble()
                        false -> adjustedAverage
                    }, parameters.glucoseTargetMin, parameters.glucoseTargetMax, parameters.UOM)
                )
            }

            val overallAverageAdjusted = when (isMmolUnit) {
                true -> overallAverage.average().roundToOneDecimal();
                false -> GlucoseMath.adjust(overallAverage.average())
            }

            // The chart's reference time is the start of the day after end, expressed in the
            // device zone.
            val graphTime = parameters.end.withTimeAtStartOfDay().plusDays(1)
                .toDateTime(ChartConstants.deviceTimeZone);
            // With no readings there are no dates, so the chart model is null and only the page
            // model reports counts.
            val model = when(numberOfSamples > 0) {
                true -> {
                    AverageGlucoseModel(
                        AverageGlucoseReportBuilder.buildXAxis(24),
                        averagesInWindows,
                        overallAverageAdjusted,
                        parameters.UOM,
                        graphTime
                    )
                }
                false -> null
            }

            // Gets the requested day count and the number of dates that had readings, for example
            // 14 and 9.
            val pageModel = PageModel(totalTimespan, numberOfSamples)
            return AverageGlucoseReportModel(model, pageModel)
        }
    }
}
