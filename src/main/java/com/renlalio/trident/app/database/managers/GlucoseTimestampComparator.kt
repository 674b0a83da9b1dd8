/*
 * Orders glucose readings by timestampUTC, earliest first; getAllNotesMerged sorts episode-start
 * readings with it before merging them with notes.
 */
package com.renlalio.trident.app.database.managers

import com.renlalio.trident.app.entities.GlucoseReadingEntity

class GlucoseTimestampComparator : Comparator<GlucoseReadingEntity> {
    override fun compare(p0: GlucoseReadingEntity, p1: GlucoseReadingEntity): Int {
        return compareValues(p0.timestampUTC, p1.timestampUTC)
    }
}
