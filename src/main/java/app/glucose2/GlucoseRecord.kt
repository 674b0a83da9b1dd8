/*
 * Holds one glucose reading with its sensor, trend, alarm flags and range statuses; the init block
 * derives every computed field once. It takes the zone from the zoned timestamp, samples DST
 * offsets, builds two shifted Date values, then rounds the glucose value and truncates it to an
 * integer.
 */
package app.glucose2

import app.glucose3.GlucoseNumberFormat
import app.glucose3.TrendArrow
import java.time.ZonedDateTime
import java.util.Date
import java.util.TimeZone

open class GlucoseRecord(
    val recordNumber: Long,
    val sensorSerialNumber: String,
    val zonedTimestamp: ZonedDateTime,
    val rawGlucoseValue: Double,
    val isRealTime: Boolean,
    val trendArrow: TrendArrow,
    isActionable: Boolean,
    val lifeCount: Int,
    val alarmPresentFlag: Int,
    val alarmRemoveFlag: Int,
    val alarmEpisodeFlag: Int,
    val glycemicAlarmStatus: GlycemicAlarmStatus,
    val uncappedGlucose: Double,
    val historicGlucose: Double,
    var isViewed: Boolean,
    val extendedUDOflag: Int,
    val readingRange: RangeStatus,
    useRealTimeConversion: Boolean,
    val userReadingRange: RangeStatus
) {
    val isActionable: Boolean? = isActionable
    var convertedGlucoseValue: Double
    var glucoseValueMgdL: Int
    private var fromSelectedSensor: Boolean
    private var millisecondsTimeChangeSincePrevious: Long

    var timestampUTC: Date

    var timestampLocal: Date
        private set

    var timeZone: TimeZone
        private set
    val timeZone2: TimeZone get() = timeZone
    private var originalDstOffset: Int
    private var currentDstOffset: Int
    /**
     * Tests one bit of extendedUDOflag: the flag's rawValue is shifted left one place to form the
     * mask, so rawValue 2 checks bit value 4; any overlap gives enable.
     */
    fun getExtendedUdoState(extendedUDOFlag: ReadingFlag): FlagState {
        return if ((extendedUDOFlag.rawValue shl 1 and extendedUDOflag) != 0) FlagState.enable else FlagState.disable
    }

    enum class RangeStatus(val rawValue: Int) {
        inRange(0),  //normal range -- in range
        belowRange(1),  //low -- below range
        aboveRange(2);

        companion object {
            /**
             * Linear search over the three statuses; any unmatched raw value, such as 3, yields
             * null.
             */
            fun fromRawValue(rawValue: Int): RangeStatus? {
                for (status in values()) {
                    if (status.rawValue == rawValue) {
                        return status
                    }
                }
                return null
            }
        }
    }

    init {
        timeZone = TimeZone.getTimeZone(zonedTimestamp.zone)
        // Both DST offsets use the reading's instant, not now: dstSavings if that instant is in
        // daylight time, else 0.
        originalDstOffset = if (timeZone.inDaylightTime(Date(zonedTimestamp.toInstant().toEpochMilli()))) timeZone.dstSavings else 0
        currentDstOffset = if (TimeZone.getDefault().inDaylightTime(Date(zonedTimestamp.toInstant().toEpochMilli()))) TimeZone.getDefault().dstSavings else 0
        // Shifts the instant by the record zone's total offset minus the device zone's, so
        // formatting in the device zone shows the record zone's wall clock; e.g. record UTC+2 and
        // device UTC without DST adds 7,200,000 ms.
        timestampLocal = Date(
            zonedTimestamp.toInstant().toEpochMilli()
                    + (timeZone.rawOffset + originalDstOffset - TimeZone.getDefault().rawOffset - currentDstOffset)
        )
        timestampUTC = if (useRealTimeConversion) {
            Date(
                zonedTimestamp.toInstant().toEpochMilli()
                        + (timeZone.rawOffset - TimeZone.getDefault().rawOffset * 2) - currentDstOffset
            )
        } else { // timestamp taken as local time
            // Removes the device zone's offset, e.g. 3,600,000 ms for UTC+1 outside daylight time.
            Date(
                zonedTimestamp.toInstant().toEpochMilli()
                        - TimeZone.getDefault().rawOffset - currentDstOffset
            )
        }
        convertedGlucoseValue = GlucoseNumberFormat().roundToPrecision(rawGlucoseValue)
        // toInt truncates toward zero, so 123.9 becomes 123.
        glucoseValueMgdL = rawGlucoseValue
            .toInt()
        fromSelectedSensor = false
        millisecondsTimeChangeSincePrevious = 0L
    }
}
