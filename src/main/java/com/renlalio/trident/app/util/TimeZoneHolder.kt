/*
 * Provides a factory that wraps any TimeZone in a TimeZone subclass that forwards each overridden
 * call, setters included, to the wrapped zone. The wrapped reference is transient, so Java
 * serialization of a wrapper does not write the wrapped zone. The holder itself carries only a
 * private nullable id.
 */
package com.renlalio.trident.app.util

import java.io.Serializable
import java.util.Date
import java.util.TimeZone

/**
 * Serializable holder; wraps a time zone in a delegating [TimeZone] with a transient reference
 */
class TimeZoneHolder : Serializable {

    companion object TimeZoneFactory {

        fun wrap(tz: TimeZone): TimeZone {
            return TimeZoneWrapper(tz)
        }
    }

    /**
     * Every override reads from or writes to wrappedTimeZone, so setRawOffset and setID change the
     * wrapped zone, which anyone else holding it also sees.
     */
    class TimeZoneWrapper(@field:Transient private val wrappedTimeZone: TimeZone) : TimeZone() {

        override fun getOffset(era: Int, year: Int, month: Int, day: Int, dayOfWeek: Int, milliseconds: Int): Int {
            return wrappedTimeZone.getOffset(era, year, month, day, dayOfWeek, milliseconds)
        }

        override fun setRawOffset(offsetMillis: Int) {
            wrappedTimeZone.rawOffset = offsetMillis
        }

        override fun getRawOffset(): Int {
            return wrappedTimeZone.rawOffset
        }

        override fun useDaylightTime(): Boolean {
            return wrappedTimeZone.useDaylightTime()
        }

        override fun inDaylightTime(date: Date): Boolean {
            return wrappedTimeZone.inDaylightTime(date)
        }

        override fun getDSTSavings(): Int {
            return wrappedTimeZone.dstSavings
        }

        /**
         * Compares the wrapped zone's rules with other's, not this wrapper's.
         */
        override fun hasSameRules(other: TimeZone): Boolean {
            return wrappedTimeZone.hasSameRules(other)
        }

        override fun getOffset(date: Long): Int {
            return wrappedTimeZone.getOffset(date)
        }

        override fun getID(): String {
            return wrappedTimeZone.id
        }

        override fun setID(ID: String) {
            wrappedTimeZone.id = ID
        }
    }

    private var id: String? = ""
}
