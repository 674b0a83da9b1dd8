package com.renlalio.trident.app.views.charts

import android.content.Context
import android.text.format.DateFormat
import com.freestylelibre3.app.de.R
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import java.util.Locale
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * This class is to format the X Axis date format.
 */
class TimeAxisFormatter(
    private val context: Context,
    private val timeZone: DateTimeZone,
    private val hourMarker: GraphFeature
) :
    IAxisValueFormatter {


    /**
     * Hours not divisible by 3 already get an empty label in getFormattedValue, so 6-hour mode
     * only thins labels further.
     */
    private val MARK_EVERY_3_HOURS = 3
    private val MARK_EVERY_6_HOURS = 6

    private val timeFormat24Hr = TimeFormats.createTime24Format()
    private val timeFormat12Hr = TimeFormats.createHourFormat12()
    private val timeFormatHr = TimeFormats.createHourFormat()
    private val timeFormatAmPm = TimeFormats.createAmPmFormat()

    /**
     * Each formatter gets the chart's time zone so the text matches the hour calculated from the
     * DateTime.
     */
    init {
        timeFormat24Hr.timeZone = timeZone.toTimeZone()
        timeFormat12Hr.timeZone = timeZone.toTimeZone()
        timeFormatAmPm.timeZone = timeZone.toTimeZone()
        timeFormatHr.timeZone = timeZone.toTimeZone()
    }

    /**
     * The value is epoch milliseconds, rounded to the nearest hour with halves going down: 14:40
     * becomes 15:00 and 14:30 becomes 14:00. Only hours divisible by 3 get a label.
     */
    override fun getFormattedValue(`val`: Float, axis: AxisBase?): String {

        var dateTime = DateTime(`val`.toLong(), timeZone)
        val minute = dateTime.minuteOfHour
        if (minute > 30) {
            dateTime = dateTime.plusMinutes((60 - minute))
        }
        dateTime = dateTime.withMinuteOfHour(0).withSecondOfMinute(0)
        val hour = dateTime.hourOfDay

        if (hour % MARK_EVERY_3_HOURS != 0) {
            return ""
        }

        return formatTime(dateTime)
    }

    /**
     * A resource flag can force 24-hour labels even when the system setting is 12-hour.
     */
    fun formatTime(dateTime: DateTime): String {
        val forceUse24Hr =
            (context.resources.getBoolean(R.bool.force24HourTimes)
                    || DateFormat.is24HourFormat(context))

        val label = if (forceUse24Hr) {
            // With any marker other than MARK_EVERY_3_HOURS, only hours divisible by 6 are
            // labelled, so 09:00 returns an empty string.
            val mod = if (hourMarker === GraphFeature.MARK_EVERY_3_HOURS) {
                MARK_EVERY_3_HOURS
            } else {
                MARK_EVERY_6_HOURS
            }
            when (dateTime.hourOfDay % mod) {
                0 -> timeFormat24Hr.format(dateTime.toDate())
                else -> ""
            }
        } // if am/pm ticks are longer than 2 characters, switch from "a"/"p" to am/pm
        else if (timeFormatAmPm.format(dateTime.withTimeAtStartOfDay().toDate()).length > 2 ||
            timeFormatAmPm.format(dateTime.endOfDay().toDate()).length > 2
        ) {
            // The locale's AM/PM text is replaced with fixed "am" or "pm" after the bare hour, so
            // 15:00 becomes "3pm". This branch does not apply the hourMarker filter.
            timeFormatHr.format(dateTime.toDate()) + if (dateTime.hourOfDay < 12) "am" else "pm"
        } else {
            val modd = if (hourMarker === GraphFeature.MARK_EVERY_3_HOURS) {
                MARK_EVERY_3_HOURS
            } else {
                MARK_EVERY_6_HOURS
            }
            when (dateTime.hourOfDay % modd) {
                // Short markers such as "3P" are lowercased to "3p". With "ah" order the marker
                // comes first.
                0 -> timeFormat12Hr.format(dateTime.toDate()).lowercase(Locale.getDefault())
                else -> ""
            }
        }
        return label
    }

}
