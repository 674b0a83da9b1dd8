/*
 * Labels a chart entry as "previous weekday | weekday". The shorter name is padded with hair
 * spaces so that both sides are about equally wide.
 */
package com.renlalio.trident.app.views.charts

import android.graphics.Paint
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.utils.ViewPortHandler
import com.google.firebase.perf.R
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class TimeAxisFormatter2(private val timezone: DateTimeZone) : IValueFormatter {

    private val font = R.style.TextAppearance_AppCompat_Medium

    override fun getFormattedValue(
        value: Float,
        entry: Entry,
        index: Int,
        viewPortHandler: ViewPortHandler
    ): String {
        // entry.getX() is read as epoch millis and shown in the given zone.
        var time = DateTime(entry.getX().toLong(), timezone)
        val minuteOfHour = time.minuteOfHour
        // Past the half hour the time rounds up to the next hour, so 23:45 becomes 00:00 and both
        // weekdays move on by one.
        if (minuteOfHour > 30) {
            time = time.plusMinutes(60 - minuteOfHour)
        }
        val paint = Paint()
        var prevDay = time.minusDays(1).toString("EEE")
        var curDay = time.toString("EEE")
        val prevTextWidth = paint.measureText(prevDay)
        val curTextWidth = paint.measureText(curDay)
        val dashWidth = paint.measureText("\u200A")
        // The count is the width difference divided by one hair-space width, capped at 30; widths
        // come from a default Paint.
        val spaces = "\u200A".repeat(
            min(
                30,
                (abs(prevTextWidth - curTextWidth) / dashWidth)
                    .roundToInt()
            )
        )
        // The padding goes before the previous day if the current name is wider, and after the
        // current day otherwise.
        if (curTextWidth > prevTextWidth) {
            prevDay = spaces + prevDay
        } else {
            curDay += spaces
        }
        return "${prevDay} | ${curDay}"
    }
}
