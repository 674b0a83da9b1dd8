/*
 * Two plain fields with setters and getters; cachedNotes and getCachedNotes return the same list.
 * cachedEntries rebuilds its result on every call: it walks the cached logbook's dates in order,
 * takes each date's entries and keeps those whose note is a NotesEntity. No logbook gives null,
 * and a logbook with no entries gives an empty list.
 */
package logbook

import com.renlalio.trident.app.entities.NotesEntity

/**
 * The notes and the logbook the logbook screen built last, for the other screens to reuse
 * without querying the database again. Null until they are built, and after they are cleared.
 */
object LogbookCache {
    private var allNotes: List<NotesEntity>? = null
    private var logbook: Logbook? = null

    fun setAllNotes(notes: List<NotesEntity>?) {
        allNotes = notes
    }

    fun setLogbook(logbook: Logbook?) {
        this.logbook = logbook
    }

    fun cachedNotes(): List<NotesEntity>? = allNotes

    fun getCachedNotes(): List<NotesEntity>? = allNotes

    /**
     * The notes of the logbook's entries, day by day (time zone changes left out).
     */
    fun cachedEntries(): List<NotesEntity>? =
        logbook?.let { book -> book.dates().flatMap { book.entriesOn(it) }.mapNotNull { it.getNote() as? NotesEntity } }
}
