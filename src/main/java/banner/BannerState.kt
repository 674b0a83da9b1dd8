/*
 * Keeps process-wide banner configuration flags read from AppConfig, plus the mutable readings
 * currently shown on the home screen. Masked mode is read once when the object initializes, while
 * auto-dismiss and GMax are computed lazily on first access.
 */
package banner

import app.glucose2.GlucoseRecord
import app.glucose2.GlycemicAlarmStatus
import app.glucose3.TrendArrow
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.util.AppUtils
import java.time.ZonedDateTime

object BannerState {

    /**
     * A missing or non-String config value yields false; a String is true only when it equals
     * "true", ignoring case.
     */
    val maskedMode: Boolean = (AppConfig.retrieveConfigurationForKey("MaskedMode") as? String)?.toBoolean() == true

    fun isMaskedMode() = maskedMode

    fun isAutoDismissAlarm() = autoDismissAlarm

    val autoDismissAlarm: Boolean by lazy {
        (AppConfig.retrieveConfigurationForKey("AutoDismissAlarm") as? String)?.toBoolean() == true
    }
    /**
     * Evaluates to 400 when the country code is US and 500 otherwise, and then stays fixed for the
     * life of the process.
     */
    val GMax: Int by lazy {
        if ("US" == AppUtils.getCountryCode()) {
            400
        }
        else {
            500
        }
    }

    var homeFragmentVisible: Boolean = false

    var homeBannerReading = BannerReading().defaultBannerReading()

    private val zeroReading: GlucoseRecord = GlucoseRecord(
        0L,
        "sensorSerialNumber",
        ZonedDateTime.now().minusDays(1),
        0.0,
        false,
        TrendArrow.NOT_DETERMINED,
        false,
        0,
        0,
        0,
        0,
        GlycemicAlarmStatus.ALARM_NOT_DETERMINED,
        0.0,
        0.0,
        false,
        0,
        GlucoseRecord.RangeStatus.inRange,
        false,
        GlucoseRecord.RangeStatus.inRange
    )
    var homeReading: GlucoseRecord = zeroReading
}
