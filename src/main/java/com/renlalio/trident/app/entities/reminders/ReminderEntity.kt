/*
 * Stores one reminder or timer as a Realm record and derives its schedule from the stored fields.
 * repeatType packs seven weekday bits plus an enable bit, and the day accessors, setters and
 * hasRepeatingDay all read or write that one integer. intervalMillis is split into hours and
 * minutes for a daily time of day, while for timers it is the run length added to createdTime.
 * expiryTime picks one of two paths. Timers add the interval to their creation time. Other kinds
 * take the firing time's hour and minute in the current zone and add a day offset chosen by
 * whether that time has already passed today. Results read AppClock, so they change with the
 * moment of the call.
 */
package com.renlalio.trident.app.entities.reminders

import android.icu.util.Calendar
import androidx.annotation.Keep
import com.renlalio.trident.app.database.ext.RuntimeMarker
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.util.TimeProvider
import com.renlalio.trident.app.util.ViewUtils
import com.renlalio.trident.app.util.getDayOfMonth
import com.renlalio.trident.app.util.getHourOfDay
import com.renlalio.trident.app.util.getMinuteOfHour
import com.renlalio.trident.app.util.getMonthOfYear
import com.renlalio.trident.app.util.getYear as getCalendarYear
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.io.Serializable
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Date
import reminders.alarm.GlucoseAlertType
import reminders.alarm.ReminderAlarmUtils
import reminders.alarm.ReminderKind

@Keep
@RuntimeMarker
open class ReminderEntity(
    @PrimaryKey
    var id : Long? = 1,
    var reminderType : Int = ReminderKind.REMINDER.rawValue,
    var enabled : Boolean = false,
    var reminderCode : Int = 0,
    var repeatType : Int = 0,
    var description : String = "",
    var intervalMillis : Int = 0,
    var intervalType : Int = 0,
    var createdTime : Date = AppClock.getCurrentTime(),
    var alarmFiringTime : Date = AppClock.getCurrentTime(),
    var timeZone : String = "UTC"
)
    : RealmObject(),
    Serializable {
    companion object {
        const val REPEAT_TYPE_NONE = 0
        // Bits 0-6 of repeatType are the weekdays, Sunday first
        const val REPEAT_ENABLE_FLAG_MASK = 0x7f
    }
    /**
     * The getter looks for the type whose value equals intervalType and falls back to AUTOMATIC
     * when none matches; the setter writes the ordinal.
     */
    var timerType : GlucoseAlertType
        get() = GlucoseAlertType.values().firstOrNull { it.value == this.intervalType } ?: GlucoseAlertType.AUTOMATIC
        set(value) {this.intervalType = value.ordinal}
    // Bit 7 of repeatType marks repeating as enabled
    var repeatingDayEnabled : Boolean
        get() = ViewUtils.isBitSet(this.repeatType,7)
        set(value) {
            // Only bit 7 changes; it lies outside REPEAT_ENABLE_FLAG_MASK, so hasRepeatingDay
            // ignores it.
            repeatType =
                if (value) ViewUtils.setBit(repeatType, 7)
                else ViewUtils.clearBit(repeatType,7)
        }
    /**
     * Example: repeatType 34 (bits 1 and 5) reads as Monday and Friday only.
     */
    val repeatMonday: Boolean
        get() = ViewUtils.isBitSet(this.repeatType,1)
    val repeatTuesday: Boolean
        get() = ViewUtils.isBitSet(this.repeatType,2)
    val repeatWednesday: Boolean
        get() = ViewUtils.isBitSet(this.repeatType,3)
    val repeatThursday: Boolean
        get() = ViewUtils.isBitSet(this.repeatType,4)
    val repeatFriday: Boolean
        get() = ViewUtils.isBitSet(this.repeatType,5)
    val repeatSaturday: Boolean
        get() = ViewUtils.isBitSet(this.repeatType,6)
    val repeatSunday: Boolean
        get() = ViewUtils.isBitSet(this.repeatType,0)
    /**
     * The indexed set takes year, month, day, hour and minute, with 0 as the seconds value; hour
     * and minute come from splitting intervalMillis.
     */
    val dateForToday : Date
        get() {
            val now : Date = AppClock.getCurrentTime()
            val calendar = Calendar.getInstance()
            calendar[
                    now.getCalendarYear(),
                    now.getMonthOfYear(),
                    now.getDayOfMonth(),
                    ViewUtils.splitMinutes(this.intervalMillis).first.toInt(),
                    ViewUtils.splitMinutes(this.intervalMillis).second.toInt()
            ] = 0
            return calendar.time
        }
    /**
     * True when any weekday bit is set, whatever the enable bit says.
     */
    fun hasRepeatingDay() : Boolean = (repeatType and REPEAT_ENABLE_FLAG_MASK) > 0
    /**
     * Bit 7 is masked off first, so 0x7f and 0xff both count as every day.
     */
    fun allDaysRepeating() : Boolean = (repeatType and REPEAT_ENABLE_FLAG_MASK) == REPEAT_ENABLE_FLAG_MASK
    // The stored firing time read as local time in the current time zone
    val zonedFiringTime : Date
        get() = Date.from(
            ZonedDateTime
                .ofInstant(alarmFiringTime.toInstant(), ZoneId.of(this.timeZone))
                .withZoneSameLocal(TimeProvider.defaultTimeZone().toZoneId()).toInstant()
        )
    /**
     * Timers expire intervalMillis after creation; for example, 600000 gives ten minutes after
     * createdTime.
     */
    val expiryTime : Date
        get() =
            if (reminderType == ReminderKind.TIMER.rawValue)
                Date(createdTime.time + this.intervalMillis)
            else alarmReminderExpiryDate
    /**
     * The hour and minute come from the zone-adjusted firing time and are placed on today's date
     * plus a day offset.
     */
    private val alarmReminderExpiryDate : Date
        get() {
            val alarmFiringTime : Date = this.zonedFiringTime
            val expiry           = Calendar.getInstance()
            val dateNow          : Date = AppClock.getCurrentTime()
            val alarmHour        : Int = alarmFiringTime.getHourOfDay()
            val alarmMinute      : Int = alarmFiringTime.getMinuteOfHour()
            val repeatDayOf                 = if (hasRepeatingDay())
                getNextRepeatAlarmDaysDiff(dateNow, alarmHour, alarmMinute)
            else getNonRepeatDaysDiff(dateNow, alarmHour, alarmMinute)

            // A day past the month end rolls into the next month, so Jan 31 plus 1 becomes Feb 1.
            expiry.set(dateNow.getCalendarYear(), dateNow.getMonthOfYear(), dateNow.getDayOfMonth() + repeatDayOf, alarmHour, alarmMinute, 0)
            return expiry.time
        }

    /**
     * When today's alarm time has passed, the day count starts with offset 1, otherwise with 0;
     * the weekday bits decide the rest.
     */
    private fun getNextRepeatAlarmDaysDiff(dateNow : Date,alarmHour : Int, alarmMinute : Int) : Int =
        if (isAlarmHourEarlierThanDateHour(dateNow,alarmHour,alarmMinute))
            ReminderAlarmUtils.countDaysUntilRepeatDay(dateNow, repeatType, 1)
        else ReminderAlarmUtils.countDaysUntilRepeatDay(dateNow, repeatType, 0)

    /**
     * A one-off alarm fires today if its time is still ahead, otherwise tomorrow.
     */
    private fun getNonRepeatDaysDiff(dateNow : Date,alarmHour : Int, alarmMinute : Int) : Int =
        if (isAlarmHourEarlierThanDateHour(dateNow,alarmHour,alarmMinute)) 1
        else 0

    /**
     * Equal hour and minute counts as passed: at 14:05 an alarm set for 14:05 returns true; at
     * 13:59 an alarm for 14:00 returns false.
     */
    private fun isAlarmHourEarlierThanDateHour(dateNow : Date,alarmHour : Int, alarmMinute : Int) : Boolean {
        val hourCurrent: Int = dateNow.getHourOfDay()

        if (hourCurrent == alarmHour) {
            val minuteCurrent = dateNow.getMinuteOfHour()
            return minuteCurrent >= alarmMinute
        }
        return hourCurrent > alarmHour
    }

    /**
     * Example: a split of (7, 30) gives 7 * 60 + 30 = 450.
     */
    val minutesPastMidnight : Int
        get() {
            val hours: Int = ViewUtils.splitMinutes(this.intervalMillis).first.toInt()
            val minutes: Int = ViewUtils.splitMinutes(this.intervalMillis).second.toInt()
            return hours * 60 + minutes
        }
    /**
     * Only ids are compared and the receiver is not used; two null ids are equal.
     */
    fun isEqual(lhs : ReminderEntity, rhs : ReminderEntity) : Boolean = lhs.id == rhs.id
    /**
     * Index 0 is Sunday through 6 for Saturday, and index 7 is the enable bit.
     */
    fun setRepeatDayForIndex(index : Int, dayValue : Boolean ) {
        repeatType =
            if (dayValue) ViewUtils.setBit(this.repeatType, index)
            else ViewUtils.clearBit(this.repeatType,index)
    }
    /**
     * The text includes expiryTime, which reads the current clock, so the same record prints
     * differently over time.
     */
    override fun toString(): String  {
        return """ReminderEntity(
            id=$id,
            reminderType=$reminderType, 
            enabled=$enabled, 
            reminderCode=$reminderCode, 
            repeatType=$repeatType, 
            description=$description, 
            createdTime=$createdTime,
            intervalMillis=$intervalMillis, 
            intervalType=$intervalType,
            expiryTime=$expiryTime,
            alarmFiringTime=$alarmFiringTime,
            timeZone=$timeZone)
            """
    }

    // Shifts each day in as the next lowest bit of repeatType
    fun updateRepeats(daysOfWeek: Array<Boolean>) {
        // Earlier bits are not cleared; they move up one place per element. Example: from 0, the
        // array [true, false, false, false, false, false, true] gives 65, which sets the Saturday
        // and Sunday bits.
        for (day in daysOfWeek) {
            repeatType = (repeatType shl 1) + if (day) 1 else 0
        }
    }
}
