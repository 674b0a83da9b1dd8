/*
 * Flat snapshot of one glucose reading, built either field by field or from one of two reading
 * entity types.
 */
package app.glucose2

import app.glucose3.TrendArrow
import com.renlalio.trident.app.entities.GlucoseReadingEntity
import glucose.EntityGlucoseReading
import java.util.Date

class GlucoseSnapshot(
    val sensorSerialNumber: String,
    val currentGlucose: Double,
    val projectedGlucose: Double,
    val resultRange: Int,
    val userResultRange: Int,
    val lifeCount: Int,
    val dqFlag: Int,
    val readingTimeUTC: Date,
    val trend: TrendArrow,
    val actionable: Boolean,
    val glycemicAlarm: GlycemicAlarmStatus,
    val alarmPresentFlag: Int,
    val alarmRemoveFlag: Int,
    val alarmEpisodeFlag: Int
) {
    /**
     * Throws NullPointerException if the entity has no sensor or its glycemicAlarmStatus is
     * outside 0 to 5; an unrecognised trend becomes NOT_DETERMINED, and a stored actionable of 0
     * maps to true, any other value to false.
     */
    constructor(reading: GlucoseReadingEntity) : this(
        reading.sensor!!.serialNumber,
        reading.currentGlucose,
        reading.projectedGlucose,
        reading.resultRange,
        reading.userResultRange,
        reading.lifeCount,
        reading.dqFlag,
        reading.timestampUTC,
        TrendArrow.fromValue(reading.trend) ?: TrendArrow.NOT_DETERMINED,
        reading.actionable == 0,
        GlycemicAlarmStatus.Companion.fromRawValue(reading.glycemicAlarmStatus)!!,
        reading.alarmPresentFlag,
        reading.alarmRemoveFlag,
        reading.alarmEpisodeFlag
    )

    /**
     * Copies every field straight across; this entity already holds typed trend, alarm and
     * actionable values.
     */
    constructor(event: EntityGlucoseReading) : this(
        event.sensorSerialNumber,
        event.currentGlucose,
        event.projectedGlucose,
        event.resultRange,
        event.userResultRange,
        event.lifeCount,
        event.dqFlag,
        event.readingTimeUTC,
        event.trend,
        event.actionable,
        event.glycemicAlarm,
        event.alarmPresentFlag,
        event.alarmRemoveFlag,
        event.alarmEpisodeFlag
    )
}
