/*
 * Stores one glucose reading as a Realm object: the current, uncapped, historic and projected
 * glucose values, with enum-backed codes for range, trend, alarms and sensor condition kept as raw
 * ints. The trendArrow property reads the stored trend code back into an enum. The compositeKey
 * links each reading to its sensor and its lifeCount.
 */
package com.renlalio.trident.app.entities

import androidx.annotation.Keep
import app.glucose2.AlarmKind
import app.glucose2.GlycemicAlarmStatus
import app.glucose2.ReadingFlag
import app.glucose2.ResultCode
import app.glucose2.ResultRange
import app.glucose3.TrendArrow
import com.renlalio.trident.app.database.ext.RuntimeMarker
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

@RuntimeMarker
@Keep
open class GlucoseReadingEntity(
    @PrimaryKey
    var id: Int = 1,
    var sensor: SensorEntity? = null,
    var lifeCount: Int = 0,
    var timestampUTC: Date = Date(),
    var timeZone: String = "UTC",
    var currentGlucose: Double = 0.0,
    var uncappedGlucose: Double = 0.0,
    var historicGlucose: Double = 0.0,

    var resultRange: Int = ResultRange.IN_RANGE.rawValue,
    var trend: Int = TrendArrow.NOT_DETERMINED.rawValue,
    var rateOfChange: Double = 0.0,

    var dqFlag: Int = 0,
    var historicDqFlag: Int = 0,
    var actionable: Int = 0,
    var sensorCondition: Int = ResultCode.OK.rawValue,

    var esaDuration: Int = 0,
    var alarmPresentFlag: Int = AlarmKind.LOW_ALARM.rawValue,
    var alarmRemoveFlag: Int = AlarmKind.LOW_ALARM.rawValue,
    var alarmEpisodeFlag: Int = AlarmKind.LOW_ALARM.rawValue,

    var glycemicAlarmStatus: Int = GlycemicAlarmStatus.ALARM_NOT_DETERMINED.rawValue,
    var projectedGlucose: Double = 0.0,
    var temperature: Int = 0,
    var rawData: String = "",
    var rssi: Int = 0,

    var isWarmup: Boolean = false,
    var viewed: Boolean = false,
    var isBackfilled: Boolean = false,
    var isHistoric: Boolean = false,
    var episodeStartFlag: Int = 0,

    var uncappedHistoric: Double = 0.0,
    var userResultRange: Int = ResultRange.IN_RANGE.rawValue,
) : RealmObject() {
    /**
     * Computed once, from the constructor's sensor and lifeCount; changing those fields later does
     * not update it. For sensor id 3 and lifeCount 10 it is (3 shl 32) + 10 = 12884901898.
     */
    var compositeKey: Long = generateCompositeKey(sensor, lifeCount)

    /**
     * A code that TrendArrow does not recognise reads as NOT_DETERMINED, so this never returns
     * null.
     */
    val trendArrow: TrendArrow get() = TrendArrow.fromValue(trend) ?: TrendArrow.NOT_DETERMINED

    // Setting clears the given flag bits, shifted left by one, from the stored value
    var extendedUDOflag: Int = ReadingFlag.firstAfterTimeChange.rawValue
        set(flag) {
            // The setter can only clear bits, never set them: passing 1 clears the bit worth 2, so
            // a stored 6 becomes 4.
            field = field and (flag shl 1).inv()
        }

    var notes: RealmList<NotesEntity> = RealmList()

    /**
     * The sensor id fills the upper 32 bits and lifeCount the lower ones; with no sensor, the key
     * equals lifeCount.
     */
    fun generateCompositeKey(sensor: SensorEntity?, lifeCount: Int): Long =
        ((sensor?.id ?: 0L) shl 32) + lifeCount

}
