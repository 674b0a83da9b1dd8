/*
 * Extension helpers for java.util.Date that read or shift calendar fields through Calendar
 * instances in the default zone and locale. Most create a fresh Calendar on each call.
 * addCalendarField changes the receiver itself, while withFields works through one lazily created
 * calendar shared at file level.
 */
package com.renlalio.trident.app.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Created on first use and reused by every withFields call, so it keeps the last date set into it
 * between calls.
 */
private val calendar: Calendar by lazy { Calendar.getInstance() }

/**
 * Shifts the receiver in place by copying the adjusted millis back into it, and returns that same
 * instance. Calendar.add carries overflow into larger fields, so adding 1 day to January 31 gives
 * February 1.
 */
fun Date.addCalendarField(field: Int, amount: Int): Date {
    Calendar.getInstance().let {
        it.time = this
        it.add(field, amount)
        this.time = it.time.time
        it.clear()
    }

    return this
}

fun Date.addDays(days: Int): Date {
    return addCalendarField(Calendar.DAY_OF_MONTH, days)
}

fun Date.addMinutes(minutes: Int): Date {
    return addCalendarField(Calendar.MINUTE, minutes)
}

fun Date.getDayOfMonth(): Int {
    return toCalendar().get(Calendar.DAY_OF_MONTH)
}

fun Date.getDayOfWeek(): Int {
    return toCalendar().get(Calendar.DAY_OF_WEEK)
}

fun Date.formatDateTime(): String {
    val sdf = SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault())
    return sdf.format(this)
}

@JvmName("getSharedCalendar")
private fun getCalendar(): Calendar {
    return calendar
}

fun Date.getHourOfDay(): Int {
    return toCalendar().get(Calendar.HOUR_OF_DAY)
}

/**
 * Moves today by offset days, then compares only year, month and day, so any time of day on the
 * target date matches.
 */
private fun Date.isDayOffsetFromToday(offset: Int): Boolean {
    val todayCal = Calendar.getInstance()
    val dateCal = Calendar.getInstance().apply {
        this.timeInMillis = this@isDayOffsetFromToday.time
    }
    todayCal.add(Calendar.DAY_OF_MONTH, offset)
    return (todayCal.get(Calendar.YEAR) == dateCal.get(Calendar.YEAR) &&
            todayCal.get(Calendar.MONTH) == dateCal.get(Calendar.MONTH) &&
            todayCal.get(Calendar.DAY_OF_MONTH) == dateCal.get(Calendar.DAY_OF_MONTH))
}

fun Date.isToday(): Boolean {
    return isDayOffsetFromToday(0)
}

fun Date.getMinuteOfHour(): Int {
    return toCalendar().get(Calendar.MINUTE)
}

/**
 * Zero-based as in Calendar, so January yields 0.
 */
fun Date.getMonthOfYear(): Int {
    return toCalendar().get(Calendar.MONTH)
}

fun Date.toCalendar(): Calendar {
    return Calendar.getInstance().apply {
        time = this@toCalendar
    }
}

/**
 * A value of -1 keeps a field (for month and day, anything 0 or below does). Month is taken
 * 1-based and converted, so month = 3 sets March. The result is a new Date read from the shared
 * calendar, the receiver is left unchanged, and milliseconds are kept.
 */
fun Date.withFields(year: Int = -1, month: Int = -1, day: Int = -1, hour: Int = -1, minute: Int = -1, second: Int = -1): Date {
    getCalendar().apply {
        time = this@withFields
        if (year > -1) getCalendar().set(Calendar.YEAR, year)
        if (month > 0) getCalendar().set(Calendar.MONTH, month - 1)
        if (day > 0) getCalendar().set(Calendar.DAY_OF_MONTH, day)
        if (hour > -1) getCalendar().set(Calendar.HOUR_OF_DAY, hour)
        if (minute > -1) getCalendar().set(Calendar.MINUTE, minute)
        if (second > -1) getCalendar().set(Calendar.SECOND, second)
    }
    return getCalendar().time
}

fun Date.getYear(): Int {
    return toCalendar().get(Calendar.YEAR)
}

/** Returns number of years between two dates */
fun Date.getYearsBetween(first: Date): Int {
    val locale = Locale.US // just for Calendar instances
    // the "first" date
    val firstCalendar = Calendar.getInstance(locale).apply {
        time = first
    }
    // the "to" date
    val dateCalendar = Calendar.getInstance(locale).apply {
        time = this@getYearsBetween
    }
    // Year difference, less one if first's month and day fall later in the year: from 2000-06-15
    // to 2024-06-14 gives 24, then 23 because the 15th comes after the 14th in June.
    var diff = dateCalendar[Calendar.YEAR] - firstCalendar[Calendar.YEAR]

    // one year less if the anniversary has not been reached yet
    if (firstCalendar[Calendar.MONTH] > dateCalendar[Calendar.MONTH] ||
            firstCalendar[Calendar.MONTH] == dateCalendar[Calendar.MONTH] && firstCalendar[Calendar.DAY_OF_MONTH] > dateCalendar[Calendar.DAY_OF_MONTH]) {
        diff--
    }
    return diff
}
