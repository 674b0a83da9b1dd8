/*
 * Stores one sensor state change as a Realm row linked to its SensorEntity, with the change's life
 * count, time and value; eventType turns the stored code back into a SensorState2.
 */
package com.renlalio.trident.app.entities

import androidx.annotation.Keep
import app.glucose2.SensorState2
import com.renlalio.trident.app.database.ext.RuntimeMarker
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

/**
 * A change of a sensor's state. eventCode holds the SensorState2 ordinal.
 */
@RuntimeMarker
@Keep
open class SensorEventEntity(
    @PrimaryKey
    var id: Int = 1,
    var sensor: SensorEntity? = null,
    var lifeCount: Int = 0,
    var timestampUTC: Date = Date(),
    var eventCode: Int = 0,
    var eventValue: Double = 0.0
) : RealmObject() {
    /**
     * Indexes SensorState2.values() by the stored code, so a code below 0 or not below the number
     * of states throws ArrayIndexOutOfBoundsException, and reordering SensorState2 changes what
     * stored rows mean.
     */
    val eventType: SensorState2 get() = SensorState2.values()[eventCode]
}
