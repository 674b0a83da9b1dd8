package com.renlalio.trident.app.util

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
         * An unknown zone ID makes TimeZone.getTimeZone fall back to GMT instead of throwing.
         */
        fun toZonedDateTime(timeZone: String, timeStamp: Date): ZonedDateTime {
            val timeZoneObject = TimeZone.getTimeZone(timeZone)
            return timeStamp.toInstant().atZone(timeZoneObject.toZoneId())
        }

        private var overrideTime: Date? = null
        private var overrideZone: TimeZone? = null
    }
}
