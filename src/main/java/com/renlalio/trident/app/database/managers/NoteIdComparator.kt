/*
 * Orders notes by ascending id; getNotesBetween sorts the notes in its range with it before
 * merging.
 */
package com.renlalio.trident.app.database.managers

import com.renlalio.trident.app.entities.NotesEntity

class NoteIdComparator : Comparator<NotesEntity> {
    override fun compare(p0: NotesEntity, p1: NotesEntity): Int {
        return compareValues(p0.id, p1.id)
    }
}
