/*
 * Turns durations and minute counts into localized, pluralized strings from app resources, and
 * does small time computations with Joda-Time and java.time. Each function is stateless;
 * getAbsoluteDaysFrom builds on durationFromNow. The formatters pick a single unit, or an
 * hour-and-minute pair, based on the size of the value.
 */
package com.renlalio.trident.app.util

import android.content.Context
import com.freestylelibre3.app.de.R
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Duration
import org.joda.time.ReadableDuration
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.concurrent.TimeUnit
import kotlin.math.abs

object DurationFormatter {

    const val PADDING_MILLIS = 60000L

    /**
     * Whole days between now and the given time, truncated toward zero and made positive, so 36
     * hours ago and 36 hours ahead both give 1.
     */
    fun getAbsoluteDaysFrom(millis: Long): Long {
        val duration = durationFromNow(millis)
        return abs(duration.toDays())
    }

    fun formatDurationAbbrev(context: Context, readableDuration: ReadableDuration): String {
        val resources = context.resources
        val duration = readableDuration.toDuration()
        // Each of these is a total in its unit, not a remainder. The first nonzero of hours, then
        // minutes, decides the unit: 90 minutes uses the hours plural with 1, and 59 seconds uses
        // the seconds plural with 59.
        val hours = duration.standardHours.toInt()
        val minutes = duration.standardMinutes.toInt()
        val seconds = duration.standardSeconds.toInt()
        return when {
            hours != 0 -> resources.getQuantityString(R.plurals.abbrevDurationHrs, hours, hours)
            minutes != 0 -> resources.getQuantityString(R.plurals.abbrevDurationMins, minutes, minutes)
            else -> resources.getQuantityString(R.plurals.abbrevDurationSecs, seconds, seconds)
        }
    }

    fun formatDurationHoursMinutes(context: Context, readableDuration: ReadableDuration): CharSequence {
        val resources = context.resources
        val duration = readableDuration.toDuration()
        val hours = duration.standardHours.toInt()
        // Subtracts the whole hours to get the leftover minutes: 150 minutes gives 2 hours plus 30
        // minutes, joined by the concatenation string. Exact hours drop the minutes part, and
        // anything under an hour uses only minutes.
        val remainingMinutesDuration = duration.minus(Duration.standardHours(hours.toLong()))
        val remainingMinutes = remainingMinutesDuration.standardMinutes.toInt()
        return when {
            hours > 0 ->
                if (remainingMinutes > 0) {
                    val hourString = resources.getQuantityString(R.plurals.abbrevDurationHrs, hours, hours)
                    val minuteString = resources.getQuantityString(R.plurals.abbrevDurationMins, remainingMinutes, remainingMinutes)
                    resources.getString(R.string.durationHourMinuteConcatenate, hourString, minuteString)
                } else resources.getQuantityString(R.plurals.abbrevDurationHrs, hours, hours)
            else -> resources.getQuantityString(R.plurals.abbrevDurationMins, remainingMinutes, remainingMinutes)
        }
    }

    fun getOffsetDifferenceMinutes(time1: DateTime, time2: DateTime): Int {
        val zone1 = time1.zone
        val zone2 = time2.zone
        // Offsets are in milliseconds at each instant, so dividing by 60000 gives minutes: a +2 h
        // zone against a +1 h zone yields (7200000 - 3600000) / 60000 = 60.
        return (zone2.getOffset(time2) - zone1.getOffset(time1)) / 60000
    }

    fun formatExpiresIn(context: Context, totalMins: Int): String {
        fun getDays(minutes: Int): Int {
            return TimeUnit.MINUTES.toDays(minutes.toLong()).toInt()
        }

        fun getHours(minutes: Int): Int {
            return TimeUnit.MINUTES.toHours(minutes.toLong()).toInt()
        }

        // Falls through days, then hours, then minutes: 1500 minutes gives 1 day and 90 gives 1
        // hour. Anything under 60, including zero or negative counts, is shown as the raw minute
        // count.
        var out: String? = null
        val days = getDays(totalMins)
        if (days > 0) {
            out = context.resources.getQuantityString(R.plurals.sensorExpiresInDays, days, days)
        }
        if (out == null) {
            val hours = getHours(totalMins)
            if (hours > 0) {
                out = context.resources.getQuantityString(R.plurals.sensorExpiresInHours, hours, hours)
            }
        }
        if (out == null) {
            out = context.resources.getQuantityString(R.plurals.sensorExpiresInMins, totalMins, totalMins)
        }
        return out
    }

    fun currentDateTime(timeFunctions: TimeSource): DateTime {
        val currentDate = timeFunctions.getCurrentDate()
        val currentTimeZone = timeFunctions.getCurrentTimeZone()
        // Takes the instant and the zone from the time source and presents that instant in that
        // zone.
        return DateTime(currentDate).withZone(DateTimeZone.forTimeZone(currentTimeZone))
    }

    /**
     * Duration from now until the given epoch millis, both taken as local date-times in the system zone
     */
    fun durationFromNow(epochMillis: Long): java.time.Duration {
        // Both ends are local date-times in the system zone, so the difference follows clock
        // readings rather than elapsed time across an offset change.
        val now = LocalDateTime.now()
        val end = Instant.ofEpochMilli(epochMillis).atZone(ZoneId.systemDefault()).toLocalDateTime()
        return java.time.Duration.between(now, end)
    }
}
