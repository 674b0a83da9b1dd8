package logbook

import com.renlalio.trident.app.util.TimeAware
import java.util.Collections
import java.util.LinkedList
import java.util.TreeMap
import org.joda.time.DateTime
import org.joda.time.LocalDate

open class Logbook {

    /**
     * The TreeMap keeps dates in ascending order, so dates() lists the oldest day first.
     */
    private val logbook: MutableMap<LocalDate, MutableList<LogbookEntry<TimeAware>>> = TreeMap()

    fun add(entry: LogbookEntry<TimeAware>) {
        // The day is taken in the default time zone, so entries near midnight may fall on
        // different days in different zones.
        val date = DateTime(entry.entryDateTime().millis).toLocalDate()
        val list = logbook[date]?.toMutableList() ?: LinkedList()
        // Entries are stored with the most recently added first. The stable sort in entriesOn
        // keeps that order among entries with equal times.
        list.add(0, entry)
        logbook[date] = list
    }

    open fun entriesOn(localDate: LocalDate): List<LogbookEntry<TimeAware>> {
        return logbook[localDate]?.sortedWith(EntryTimeComparator())?.let { Collections.unmodifiableList(it) }
            ?: Collections.emptyList()
    }

    fun dates(): List<LocalDate> {
        return ArrayList(logbook.keys)
    }

    // Newest entries first
    class EntryTimeComparator : Comparator<LogbookEntry<TimeAware>> {
        override fun compare(o: LogbookEntry<TimeAware>, o1: LogbookEntry<TimeAware>): Int {
            return compareValues(o1.entryDateTime(), o.entryDateTime())
        }
    }

}
