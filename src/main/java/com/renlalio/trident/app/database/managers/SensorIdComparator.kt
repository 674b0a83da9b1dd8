/*
 * Orders sensor entities by ascending id; a null argument throws a NullPointerException.
 */
package com.renlalio.trident.app.database.managers

import com.renlalio.trident.app.entities.SensorEntity

class SensorIdComparator : Comparator<SensorEntity?> {
    override fun compare(o1: SensorEntity?, o2: SensorEntity?): Int {
        return compareValues(o1!!.id, o2!!.id)
    }
}
