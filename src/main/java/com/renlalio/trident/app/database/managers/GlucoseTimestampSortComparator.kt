/*
 * Orders glucose readings by timestampUTC, earliest first, exactly as GlucoseTimestampComparator
 * does; getNotesBetween sorts the readings in its range with it before merging.
 */
package com.renlalio.trident.app.database.managers

import com.renlalio.trident.app.entities.GlucoseReadingEntity

class GlucoseTimestampSortComparator : Comparator<GlucoseReadingEntity> {
    override fun compare(p0: GlucoseReadingEntity, p1: GlucoseReadingEntity): Int {
        return compareValues(p0.timestampUTC, p1.timestampUTC)
    }
}
