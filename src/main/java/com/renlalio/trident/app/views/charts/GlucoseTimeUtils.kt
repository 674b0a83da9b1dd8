/*
 * Extensions that turn chart timestamps and glucose readings into display values: seconds from a
 * chart reference time, wall-clock times relabelled as UTC, glucose text with HI/LO limits, and
 * hour and day indices.
 */
package com.renlalio.trident.app.views.charts

import com.renlalio.trident.app.entities.NotesEntity
import app.glucose2.GlucoseRecord
import java.util.Date
import app.numbers.NumberRounding.round
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import app.units.GlucoseUnit

/**
 * Integer division drops the sub-second part before ChartConstants.chartReferenceTime is
 * subtracted.
 */
fun Date.toCustomEpochSeconds(): Long {
    /**
     * Jan 1 2019, 08:00, UTC
     */
    return time / 1000 - ChartConstants.chartReferenceTime
}

/**
 * Keeps the wall-clock fields the instant shows in timeZone but labels them UTC, so 10:00 in UTC+2
 * becomes 10:00 UTC.
 */
fun org.joda.time.DateTime.toZoneLocalUtc(timeZone: DateTimeZone) =
    toDateTime(timeZone).run {
        org.joda.time.DateTime(
            year,
            monthOfYear,
            dayOfMonth,
            hourOfDay,
            minuteOfHour,
            secondOfMinute,
            millisOfSecond,
            org.joda.time.DateTimeZone.UTC
        )
    }

internal fun formatGlucose(glucose: Int, UOM: GlucoseUnit): String {
    val value = glucose.toDouble()
    return when (UOM) {
        GlucoseUnit.MG_PER_DECILITER -> String.format(ChartConstants.defaultLocale, "%.0f", round(value, 0))
        // mmol/L is mg/dL divided by 18, rounded to one decimal, so 100 gives 5.6.
        GlucoseUnit.MMOL_PER_LITER,
        GlucoseUnit.MMOL_PER_LITER_APPROXIMATE -> String.format(
            ChartConstants.defaultLocale,
            "%.1f",
            round(value / 18.0, 1)
        )
    }
}


internal fun formatGlucoseOrRange(glucose: Int, UOM: GlucoseUnit): String {
    val value = glucose.toDouble()
    return if (value > ChartConstants.glucoseUpperLimit) {
        "HI"
    } else if (value < ChartConstants.glucoseLowerLimit) {
        "LO"
    } else {
        formatGlucose(glucose, UOM)
    }
}

internal fun GlucoseRecord.formatReading(UOM: GlucoseUnit) = formatGlucoseOrRange(glucoseValueMgdL, UOM)

/**
 * Adding 30 minutes to local wall time rounds to the nearest hour, so local 13:40 becomes 14:10
 * and yields 14.
 */
val DateTime.roundedHourOfDay: Int get() = (shiftToLocalTime().plusMinutes(30).millis % ChartConstants.kOneDayMillis / 3600000).toInt()

/**
 * Counts local days since the epoch with the same 30-minute shift, so 23:30 local and later count
 * as the next day.
 */
val DateTime.dayIndex: Int get() = (shiftToLocalTime().plusMinutes(30).millis / ChartConstants.kOneDayMillis).toInt()

fun DateTime.shiftToLocalTime(): DateTime {
    return plusMillis(zone.getOffset(this@shiftToLocalTime))
}

fun NotesEntity.noteTime(zoned: Boolean): DateTime {
    var time = DateTime(timestampUTC)
    if (zoned) {
        val zone = DateTimeZone.forID(timeZone)
        time = time.toZoneLocalUtc(zone)
    }
    return time
}
fun GlucoseRecord.readingTime(zoned: Boolean): DateTime {
    var time = DateTime(timestampUTC)
    if (zoned) {
        time = time.plus(timeZone2.getOffset(time.millis).toLong())
    }
    return time
}

/**
 * The start of the next day in this zone, minus 1 ms.
 */
fun DateTime.endOfDay () = this.plusDays(1).withTimeAtStartOfDay().minusMillis(1)
