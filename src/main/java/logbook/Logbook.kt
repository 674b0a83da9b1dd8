/*
 * Groups logbook entries by the local calendar date of their time. A TreeMap keeps the dates
 * ascending. add files entries, and entriesOn and dates read them back.
 */
package logbook

import com.renlalio.trident.app.util.TimedEntry
import java.util.Collections
import java.util.LinkedList
import java.util.TreeMap
import org.joda.time.DateTime
import org.joda.time.LocalDate

open class Logbook {

    private val logbook: MutableMap<LocalDate, MutableList<LogbookEntry<TimedEntry>>> = TreeMap()

    fun add(entry: LogbookEntry<TimedEntry>) {
        // DateTime(millis) uses the default time zone, so the same instant can fall on a different
        // date in another zone.
        val date = DateTime(entry.entryDateTime().millis).toLocalDate()
        // The day's list is copied, prepended to and stored back, replacing the old list rather
        // than changing it.
        val list = logbook[date]?.toMutableList() ?: LinkedList()
        list.add(0, entry)
        logbook[date] = list
    }

    open fun entriesOn(localDate: LocalDate): List<LogbookEntry<TimedEntry>> {
        // Returns a sorted, read-only copy with the newest entry first; a date with no entries
        // gives an empty list.
        return logbook[localDate]?.sortedWith(EntryTimeComparator())?.let { Collections.unmodifiableList(it) }
            ?: Collections.emptyList()
    }

    fun dates(): List<LocalDate> {
        // A new list of the dates, in ascending order.
        return ArrayList(logbook.keys)
    }

    // Newest entries first
    class EntryTimeComparator : Comparator<LogbookEntry<TimedEntry>> {
        override fun compare(o: LogbookEntry<TimedEntry>, o1: LogbookEntry<TimedEntry>): Int {
            return compareValues(o1.entryDateTime(), o.entryDateTime())
        }
    }

}
