/*
 * Describes a shift between the zones of two date-times. A signed minute difference from
 * DurationFormatter is split into hours and minutes, and getFormattedOffset turns it into signed
 * text; the name getters give each side's short zone name.
 */
package com.renlalio.trident.app.util

import android.content.Context

import org.joda.time.DateTime
import org.joda.time.Duration

import kotlin.math.abs

class TimeZoneOffsetInfo(
    val fromDateTime: DateTime,
    val toDateTime: DateTime,
    private val context: Context
) {
    private val totalOffsetAsMinutes: Int = DurationFormatter
        .getOffsetDifferenceMinutes(fromDateTime, toDateTime)

    /**
     * Both portions truncate toward zero, so -90 gives -1 and -30, and -30 gives 0 and -30. That
     * is why offsetSign checks minutes when hours are zero, and gives no sign for a zero
     * difference.
     */
    private val offsetHoursPortion: Int = totalOffsetAsMinutes / 60
    private val offsetMinutesPortion: Int = totalOffsetAsMinutes % 60

    private fun offsetSign() : String {
        return when {
            offsetHoursPortion > 0 -> "+"
            offsetHoursPortion < 0 -> "-"
            offsetMinutesPortion > 0 -> "+"
            offsetMinutesPortion < 0 -> "-"
            else -> ""
        }
    }

    private fun shortZoneName(time: DateTime): String {
        // The name is taken at the time's own instant, so a daylight-saving name is used where it
        // applies.
        return time.zone.getShortName(time.millis)
    }

    fun getFromZoneName(): String {
        return shortZoneName(fromDateTime)
    }

    fun getToZoneName(): String {
        return shortZoneName(toDateTime)
    }

    fun getFormattedOffset(): String {
        return offsetSign() +
            DurationFormatter.formatDurationHoursMinutes(context, Duration.standardMinutes(abs(totalOffsetAsMinutes).toLong()))
    }
}
