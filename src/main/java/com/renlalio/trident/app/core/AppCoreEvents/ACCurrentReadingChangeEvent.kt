/*
 * Event that copies the fields of a glucose snapshot into its own mutable properties, or fills
 * neutral defaults when no snapshot is given. The init block first sets every property, then calls
 * initialize with either the snapshot's values or the defaults, and finally builds the debug text
 * from the resulting values. The snapshot itself is also kept in reading.
 */
package com.renlalio.trident.app.core.AppCoreEvents

import app.glucose2.GlucoseSnapshot
import app.glucose2.GlycemicAlarmStatus
import app.glucose3.TrendArrow
import com.renlalio.trident.app.frameworks.core.AppClock
import java.util.Date

open class ACCurrentReadingChangeEvent(reading: GlucoseSnapshot?) : ACEvent() {
    var sensorSerialNumber: String?
    var currentGlucose: Double
    var projectedGlucose: Double
    var resultRange: Int
    var userResultRange: Int
    var readingTimeUTC: Date
    var lifeCount: Int
    var dqFlag: Int
    var trend: TrendArrow
    var actionable: Boolean
    var glycemicAlarm: GlycemicAlarmStatus
    var alarmPresentFlag: Int
    var alarmRemoveFlag: Int
    var alarmEpisodeFlag: Int
    val reading: GlucoseSnapshot?

    override var debugDescription: String =""

    /**
     * No property has an initializer, and Kotlin does not count assignments made inside
     * initialize, so these direct assignments are needed for the class to compile; initialize then
     * overwrites each of them.
     */
    init {


        this.reading = reading
        this.sensorSerialNumber = ""
        this.currentGlucose = 0.0
        this.projectedGlucose = 0.0
        this.resultRange = 0
        this.userResultRange = 0
        this.readingTimeUTC = AppClock.getCurrentTime()
        this.lifeCount = 0
        this.dqFlag = 0
        this.trend = TrendArrow.NOT_DETERMINED
        this.actionable = false
        this.glycemicAlarm = GlycemicAlarmStatus.ALARM_NOT_DETERMINED
        this.alarmPresentFlag = 0
        this.alarmRemoveFlag = 0
        this.alarmEpisodeFlag = 0


        if (reading == null) {
            // With no snapshot the defaults set above are passed back unchanged, so for example
            // currentGlucose stays 0.0 and trend stays NOT_DETERMINED; only the time is read from
            // AppClock a second time and may differ slightly from the first read.
            initialize(
                sensorSerialNumber ?: "",
                currentGlucose ?: 0.0,
                projectedGlucose ?: 0.0,
                resultRange ?: 0,
                userResultRange ?: 0,
                AppClock.getCurrentTime(),
                lifeCount ?: 0,
                dqFlag ?: 0,
                trend,
                actionable ?: false,
                glycemicAlarm ?: GlycemicAlarmStatus.ALARM_NOT_DETERMINED,
                alarmPresentFlag ?: 0,
                alarmRemoveFlag ?: 0,
                alarmEpisodeFlag ?: 0
            )
        } else {
            // Copies each snapshot field one-to-one into the matching property.
            initialize(
                reading.sensorSerialNumber,
                reading.currentGlucose,
                reading.projectedGlucose,
                reading.resultRange,
                reading.userResultRange,
                reading.readingTimeUTC,
                reading.lifeCount,
                reading.dqFlag,
                reading.trend,
                reading.actionable,
                reading.glycemicAlarm,
                reading.alarmPresentFlag,
                reading.alarmRemoveFlag,
                reading.alarmEpisodeFlag
            )
        }
        // This runs after initialize, so the text shows the final values, and it is computed only
        // once, so later edits to the properties are not reflected. The empty-string initializer
        // declared above runs before this init block; moving that declaration below init would
        // reset the text to empty.
        this.debugDescription =
            "\n \t Name: ${this::class.java.simpleName} \n \t Type: ${this::class.java.simpleName} \n \t Current Reading: $currentGlucose \n \t Reading Time (UTC): $readingTimeUTC \n \t Trend: $trend \n"
    }

    /**
     * Assigns each argument to the property of the same name and checks none of them, so callers
     * decide the values.
     */
    private fun initialize(
        sensorSerialNumber: String?,
        currentGlucose: Double,
        projectedGlucose: Double,
        resultRange: Int,
        userResultRange: Int,
        readingTimeUTC: Date,
        lifeCount: Int,
        dqFlag: Int,
        trend: TrendArrow,
        actionable: Boolean,
        glycemicAlarm: GlycemicAlarmStatus,
        alarmPresentFlag: Int,
        alarmRemoveFlag: Int,
        alarmEpisodeFlag: Int
    ) {
        this.sensorSerialNumber = sensorSerialNumber
        this.currentGlucose = currentGlucose
        this.projectedGlucose = projectedGlucose
        this.resultRange = resultRange
        this.userResultRange = userResultRange
        this.readingTimeUTC = readingTimeUTC
        this.lifeCount = lifeCount
        this.dqFlag = dqFlag
        this.trend = trend
        this.actionable = actionable
        this.glycemicAlarm = glycemicAlarm
        this.alarmPresentFlag = alarmPresentFlag
        this.alarmRemoveFlag = alarmRemoveFlag
        this.alarmEpisodeFlag = alarmEpisodeFlag
    }
}
