/*
 * Ignores its receiver and returns a zeroed reading that is not real time and is already flagged
 * ZeroReading instead of None.
 */
package banner

import app.glucose2.GlycemicAlarmStatus
import app.glucose3.TrendArrow
import com.renlalio.trident.app.core.sensor.SensorState

fun BannerReading.defaultBannerReading() =  BannerReading(0.0, 0, 0, 0.0, 0, 0,
    TrendArrow.NOT_DETERMINED, false, false,
    GlycemicAlarmStatus.ALARM_NOT_DETERMINED,
    SensorState.SensorError.SENSOR_NO_ERROR, BannerError.ZeroReading)
