/*
 * Orders glucose readings by lifeCount, smallest first, for sorting or sorted collections.
 */
package com.renlalio.trident.app.database

import com.renlalio.trident.app.entities.GlucoseReadingEntity

class GlucoseLifeCountComparator : Comparator<GlucoseReadingEntity> {
    override fun compare(p0: GlucoseReadingEntity, p1: GlucoseReadingEntity): Int =
        compareValues(p0.lifeCount, p1.lifeCount)
}
