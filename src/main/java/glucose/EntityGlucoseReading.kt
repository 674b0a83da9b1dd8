package glucose

import app.glucose2.GlycemicAlarmStatus
import app.glucose3.TrendArrow
import com.renlalio.trident.app.entities.GlucoseReadingEntity

/**
 * Throws NullPointerException when the entity has no sensor or fromRawValue returns null. A null
 * trend becomes NOT_DETERMINED, and any positive actionable counts as true.
 */
class EntityGlucoseReading(reading: GlucoseReadingEntity) : GlucoseReading(
    reading.sensor!!.serialNumber,
    reading.currentGlucose,
    reading.projectedGlucose,
    reading.resultRange,
    reading.userResultRange,
    reading.timestampUTC,
    reading.lifeCount,
    reading.dqFlag,
    TrendArrow.fromValue(reading.trend) ?: TrendArrow.NOT_DETERMINED,
    reading.actionable > 0,
    GlycemicAlarmStatus.fromRawValue(reading.glycemicAlarmStatus)!!,
    reading.alarmPresentFlag,
    reading.alarmRemoveFlag,
    reading.alarmEpisodeFlag
)
