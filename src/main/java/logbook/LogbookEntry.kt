/*
 * Wraps a timed entry and orders entries by time. It marks AdjustedNotesEntry values as time zone
 * changes. compareTo sorts ascending, unlike Logbook's comparator, which puts the newest first.
 */
package logbook

import com.renlalio.trident.app.util.AdjustedNotesEntry
import com.renlalio.trident.app.util.TimedEntry
import org.joda.time.DateTime

class LogbookEntry<T : TimedEntry>(private val note: T) : Comparable<LogbookEntry<T>> {

    private var alternateNoteId = 0

    enum class EntryKind {
        NOTE, TIME_ZONE_CHANGE
    }

    override operator fun compareTo(another: LogbookEntry<T>): Int {
        var result = entryDateTime().compareTo(another.entryDateTime())
        if (result != 0) {
            return result
        }
        // Example: two entries both at 10:00, one of them a time zone change. Compared from the
        // change's side this gives -1, and from the other side 1. Two notes at the same time give
        // 0.
        if (type != another.type) {
            // At the same time, a time zone change sorts before other entries
            result = if (type == EntryKind.TIME_ZONE_CHANGE) {
                -1
            } else if (another.type == EntryKind.TIME_ZONE_CHANGE) {
                1
            } else {
                0
            }
        }
        return result
    }

    fun entryDateTime(): DateTime {
        return note.entryDateTime
    }

    fun entryTimeInMillis(): Long {
        return note.entryTimeInMillis
    }

    val type: EntryKind
        get() = if (note is AdjustedNotesEntry) {
            EntryKind.TIME_ZONE_CHANGE
        } else EntryKind.NOTE

    fun getNote(): T {
        return note
    }
}
