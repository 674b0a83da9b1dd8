package com.renlalio.trident.app.database.managers

import com.renlalio.trident.app.entities.NotesEntity

// reverse sort by id.  Highest id first
class NoteIdDescComparator : Comparator<NotesEntity> {
    /**
     * Swapping the arguments to compareValues reverses the ascending id order.
     */
    override fun compare(p0: NotesEntity, p1: NotesEntity): Int {
        return compareValues(p1.id, p0.id)
    }
}
