/*
 * Builds sorted sets of notes from comparators on their timestamps, with id as the last tiebreak.
 * Because the set keeps only one of any notes that compare equal, two notes that share both times
 * and the id become one.
 */
package com.renlalio.trident.app.util

import com.renlalio.trident.app.entities.NotesEntity
import java.util.SortedSet

/**
 * Orders notes for the charts and the logbook.
 */
object NoteSortUtils {
    /**
     * By the clock time the note was written at (local time), then by UTC time.
     */
    fun sortByClockDateAndUtc(notes: Collection<NotesEntity>): SortedSet<NotesEntity> =
        notes.toSortedSet(compareBy<NotesEntity>({ it.timestampLocal }, { it.timestampUTC }, { it.id }))

    /**
     * Same ordering as sortByClockDateAndUtc, under a second name.
     */
    fun sortByClockDateTimeAndUtc(notes: Collection<NotesEntity>): SortedSet<NotesEntity> = sortByClockDateAndUtc(notes)

    /**
     * By UTC time, then by id.
     */
    fun sortByUtcAndId(notes: Collection<NotesEntity>): SortedSet<NotesEntity> =
        notes.toSortedSet(compareBy<NotesEntity>({ it.timestampUTC }, { it.id }))
}
