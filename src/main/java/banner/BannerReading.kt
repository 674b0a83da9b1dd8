/*
 * Holds one glucose reading for the banner, built from either a live reading-change event or a
 * stored reading entity. Both secondary constructors set isRealTime to true and start otherError
 * at None. They then switch otherError to ZeroReading when the glucose value is exactly 0.0 and no
 * sensor error was passed.
 */
package banner

import app.glucose2.GlycemicAlarmStatus
import app.glucose3.TrendArrow
import com.renlalio.trident.app.core.AppCoreEvents.ACCurrentReadingChangeEvent
import com.renlalio.trident.app.core.sensor.SensorState
import com.renlalio.trident.app.entities.GlucoseReadingEntity

/**
 * Every property is mutable and has a default, so BannerReading() gives an empty reading that
 * callers can fill in later.
 */
data class BannerReading(
    var reading: Double = 0.0,
    var esaDuration: Int = 0,
    var lifeCount: Int = 0,
    var projectedReading: Double = 0.0,
    var resultRange: Int = 0,
    var userResultRange: Int = 0,
    var trendArrow: TrendArrow = TrendArrow.NOT_DETERMINED,
    var isActionable: Boolean = false,
    var isRealTime: Boolean = false,
    var glycemicAlarmStatus: GlycemicAlarmStatus = GlycemicAlarmStatus.ALARM_NOT_DETERMINED,
    var error: SensorState.SensorError = SensorState.SensorError.SENSOR_NO_ERROR,
    var otherError: BannerError = BannerError.None
) {

    /**
     * Copies the event's fields in the primary constructor's parameter order. For example, a
     * currentGlucose of 0.0 with SENSOR_NO_ERROR ends with otherError set to ZeroReading, while
     * 0.0 with any sensor error keeps None.
     */
    constructor(aCCurrentReadingChangeEvent: ACCurrentReadingChangeEvent, esaDuration: Int, error: SensorState.SensorError)
            : this(
        aCCurrentReadingChangeEvent.currentGlucose,
        esaDuration,
        aCCurrentReadingChangeEvent.lifeCount,
        aCCurrentReadingChangeEvent.projectedGlucose,
        aCCurrentReadingChangeEvent.resultRange,
        aCCurrentReadingChangeEvent.userResultRange,
        aCCurrentReadingChangeEvent.trend,
        aCCurrentReadingChangeEvent.actionable,
        true,
        aCCurrentReadingChangeEvent.glycemicAlarm,
        error,
        BannerError.None
    ) {
        // A zero reading without a sensor error is flagged as invalid
        if (otherError == BannerError.None && error == SensorState.SensorError.SENSOR_NO_ERROR && reading == 0.0
        ) {
            otherError = BannerError.ZeroReading
        }
    }

    /**
     * Maps a stored entity: actionable is true only when the entity's integer flag equals 1, and
     * the alarm status starts as ALARM_NOT_DETERMINED.
     */
    constructor(glucoseReadingEntity: GlucoseReadingEntity, esaDuration: Int, error: SensorState.SensorError) : this(
        glucoseReadingEntity.currentGlucose,
        esaDuration,
        glucoseReadingEntity.lifeCount,
        glucoseReadingEntity.projectedGlucose,
        glucoseReadingEntity.resultRange,
        glucoseReadingEntity.userResultRange,
        glucoseReadingEntity.trendArrow,
        glucoseReadingEntity.actionable == 1,
        true,
        GlycemicAlarmStatus.ALARM_NOT_DETERMINED,
        error,
        BannerError.None
    ) {
        // The raw alarm value replaces the default only when fromRawValue finds a match; a null
        // result leaves ALARM_NOT_DETERMINED in place.
        GlycemicAlarmStatus.fromRawValue(glucoseReadingEntity.glycemicAlarmStatus)?.let {
            glycemicAlarmStatus = it
        }

        // A zero reading without a sensor error is flagged as invalid
        if (otherError == BannerError.None && error == SensorState.SensorError.SENSOR_NO_ERROR && reading == 0.0
        ) {
            otherError = BannerError.ZeroReading
        }
    }
}
