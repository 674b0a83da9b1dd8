/*
 * Gives the current date and the device's default time zone through companion functions, several
 * of them under extra alias names. It also converts a Date into a zoned date-time in a named zone,
 * using either java.time or Joda-Time.
 */
package com.renlalio.trident.app.util

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import java.time.ZonedDateTime
import java.util.Date
import java.util.TimeZone

class TimeProvider {
    companion object {

        fun currentDate(): Date {
            return Date()
        }

        fun defaultTimeZone(): TimeZone {
            return TimeZone.getDefault()
        }

        /**
         * TimeZone.getTimeZone falls back to GMT for an unknown ID, so a bad name yields a GMT
         * time rather than an error; toDateTime shares this.
         */
        fun toZonedDateTime(timeZone: String, timeStamp: Date): ZonedDateTime {
            val timeZoneObject = TimeZone.getTimeZone(timeZone)
            return timeStamp.toInstant().atZone(timeZoneObject.toZoneId())
        }

        // The names callers use for the same current date, time zone and zoned time.
        fun now(): Date = currentDate()
        /**
         * Each alias calls through on every use, so every call reads the clock or default zone
         * anew and nothing is cached.
         */
        fun nowUtc(): Date = currentDate()
        fun getCurrentTime(): Date = currentDate()
        fun currentTimeZone(): TimeZone = defaultTimeZone()
        fun current(): TimeZone = defaultTimeZone()
        fun getInstance(): TimeZone = defaultTimeZone()
        fun getTimeZone(): TimeZone = defaultTimeZone()
        fun getDeviceTimeZone(): TimeZone = defaultTimeZone()
        fun zonedDateTime(timeZone: String, timeStamp: Date): ZonedDateTime = toZonedDateTime(timeZone, timeStamp)

        /** The time stamp as a date-time in the given zone. */
        fun toDateTime(timeZone: String, timeStamp: Date): DateTime =
            DateTime(timeStamp).withZone(DateTimeZone.forTimeZone(TimeZone.getTimeZone(timeZone)))

        private var overrideTime: Date? = null
        private var overrideZone: TimeZone? = null
    }
}
