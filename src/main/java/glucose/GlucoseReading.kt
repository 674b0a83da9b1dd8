/*
 * Holds one sensor glucose reading as read-only properties and, once during construction, renders
 * them into a multi-line debug string. Subclasses such as EntityGlucoseReading convert their
 * source data and pass the values up through this constructor, so debugDescription shows exactly
 * what they supplied.
 */
package glucose

import app.glucose2.GlycemicAlarmStatus
import app.glucose3.TrendArrow
import java.util.Date

//
// A glucose reading received from a sensor
//
open class GlucoseReading(

    // The serial number of the sensor that produced this reading
    val sensorSerialNumber: String,

    // The current glucose reading
    val currentGlucose: Double,

    // The projected glucose reading
    val projectedGlucose: Double,

    val resultRange: Int,

    val userResultRange: Int,

    // The time the reading was taken
    val readingTimeUTC: Date,

    val lifeCount: Int,

    // DQ flag
    val dqFlag: Int,

    // Reading trend
    val trend: TrendArrow,

    // Actionable reading
    val actionable: Boolean,

    // Glycemic alarm status
    val glycemicAlarm: GlycemicAlarmStatus,

    // Alarm flags
    val alarmPresentFlag: Int,
    val alarmRemoveFlag: Int,
    val alarmEpisodeFlag: Int

) : DatabaseEvent() {
    /**
     * Built once in init and stored, not recomputed on each access, so it is a snapshot of the
     * constructor arguments.
     */
    val debugDescription : String

    init {
        // Both come from the runtime class, so an EntityGlucoseReading instance reports
        // EntityGlucoseReading here even though this init block belongs to GlucoseReading.
        val name = this.javaClass.simpleName
        val type = this.javaClass.simpleName
        val currentGlucoseReading = this.currentGlucose
        val projectedGlucose = this.projectedGlucose
        val resultRange = this.resultRange
        val userResultRange = this.userResultRange
        val readingTimeUTC = this.readingTimeUTC
        val trend = this.trend
        val lifeCount = this.lifeCount
        val actionable = this.actionable
        val dqFlag = this.dqFlag
        val glycemicAlarm = this.glycemicAlarm
        val alarmFlag = this.alarmPresentFlag
        val alarmRemove = this.alarmRemoveFlag
        val alarmEpisode = this.alarmEpisodeFlag
        // Starts with a newline and puts each field on its own line, indented by a space and a
        // tab, so the block reads cleanly when appended to a log message. Date and enum values
        // appear in their toString forms.
        debugDescription =
            "\n" +
            " \t Name: $name\n" +
            " \t Type: $type\n" +
            " \t Current Glucose Reading: $currentGlucoseReading\n" +
            " \t Projected Glucose: $projectedGlucose\n" +
            " \t Result Range: $resultRange\n" +
            " \t User Result Range: $userResultRange\n" +
            " \t Reading Time (UTC): $readingTimeUTC\n" +
            " \t Trend: $trend\n" +
            " \t Life Count: $lifeCount\n" +
            " \t Trend: $trend\n" +
            " \t Actionable: $actionable\n" +
            " \t DQ Flag: $dqFlag\n" +
            " \t Glycemic Alarm: $glycemicAlarm\n" +
            " \t Alarm Present Flag: $alarmFlag\n" +
            " \t Alarm Remove Flag: $alarmRemove\n" +
            " \t Alarm Episode Flag: $alarmEpisode"
    }
}
