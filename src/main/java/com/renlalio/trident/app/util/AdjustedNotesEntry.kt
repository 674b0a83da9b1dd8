/*
 * Builds a timed entry placed one second after one of two notes, in that note's zone, with a
 * record of the offset change between the two notes' date-times. All fields are fixed once in the
 * init block, and the two getters only read the result.
 */
package com.renlalio.trident.app.util

import android.content.Context

import com.renlalio.trident.app.entities.NotesEntity

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

 class AdjustedNotesEntry(
    previous: NotesEntity,
    current: NotesEntity,
    context: Context,
    useLocal: Boolean
) : TimedEntry {

    private val entryDateTime: DateTime
    override fun getEntryDateTime(): DateTime = entryDateTime
    override fun getEntryTimeInMillis(): Long = entryDateTime.millis

    private val timestampUTC: Long
    private val timeZoneID: String

    val timeZoneChange: TimeZoneOffsetInfo

    /**
     * With useLocal, the note with the smaller local time is the anchor: local times 5000 and 9000
     * give 6000 in the first note's zone. Equal times fall to the current note. Without useLocal,
     * the current note's UTC time is always the anchor.
     */
    init {
        if (useLocal) {
            if (previous.timestampLocal < current.timestampLocal) {
                timestampUTC = previous.timestampLocal + 1000
                timeZoneID = previous.timeZone
                timeZoneChange = TimeZoneOffsetInfo(previous.entryDateTime, current.entryDateTime, context)
            } else {
                timestampUTC = current.timestampLocal + 1000
                timeZoneID = current.timeZone
                timeZoneChange = TimeZoneOffsetInfo(current.entryDateTime, previous.entryDateTime, context)
            }
        }
        else {
            timestampUTC = current.timestampUTC + 1000
            timeZoneID = current.timeZone
            timeZoneChange = TimeZoneOffsetInfo(current.entryDateTime, previous.entryDateTime, context)
        }

        entryDateTime = DateTime(timestampUTC).withZone(DateTimeZone.forID(timeZoneID))
    }
}
