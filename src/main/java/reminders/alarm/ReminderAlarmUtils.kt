/*
 * Stateless date and intent helpers for AlarmScheduler. They test the current weekday and
 * day-of-month against a reminder and compute the next daily occurrence of a stored time. They
 * also pick the earliest upcoming reminder and build the PendingIntent that carries a reminder id
 * to GlobalAlarmReceiver. "Now" comes from several sources: DurationFormatter with AppCore's time
 * functions, Calendar.getInstance, AppClock, and Joda's DateTime.now.
 */
package reminders.alarm

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.renlalio.trident.app.database.managers.ReminderManager
import com.renlalio.trident.app.entities.reminders.ReminderEntity
import com.renlalio.trident.app.frameworks.alarms.AlarmHelpers
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.services.clock.GlobalAlarmReceiver
import com.renlalio.trident.app.util.DurationFormatter
import com.renlalio.trident.app.util.TimeProvider
import com.renlalio.trident.app.util.ViewUtils
import com.renlalio.trident.app.util.getDayOfMonth
import com.renlalio.trident.app.util.getDayOfWeek
import com.renlalio.trident.app.util.getHourOfDay
import com.renlalio.trident.app.util.getMinuteOfHour
import java.util.Calendar
import java.util.Date
import org.joda.time.DateTime

object ReminderAlarmUtils {

    /**
     * Shifts the 1 to 7 value from getDayOfWeek to a 0 to 6 index; any other value throws
     * IllegalArgumentException.
     */
    private fun getWeekdayIndex(date: Date) : Int {
        return when (date.getDayOfWeek()) {
            1 -> 0
            2 -> 1
            3 -> 2
            4 -> 3
            5 -> 4
            6 -> 5
            7 -> 6
            else -> throw IllegalArgumentException()
        }
    }


    /**
     * The weekday of "now" uses 1 for Monday through 7 for Sunday, and the matching repeat flag is
     * returned.
     */
    fun isRepeatingOnToday(reminder: ReminderEntity): Boolean {
        val now = DurationFormatter.currentDateTime(AppCore.timeOsFunctions)
        val dayOfWeek = now.dayOfWeek().get()
        val isRepeatingOnDay = when (dayOfWeek) {
            1 -> reminder.repeatMonday
            2 -> reminder.repeatTuesday
            3 -> reminder.repeatWednesday
            4 -> reminder.repeatThursday
            5 -> reminder.repeatFriday
            6 -> reminder.repeatSaturday
            7 -> reminder.repeatSunday
            else -> false
        }
        return isRepeatingOnDay
    }

    /**
     * Returns the Boolean from updateReminder after setting the firing time and storing the
     * device's default time-zone id on the entity.
     */
    fun updateFiringTime(reminderManager: ReminderManager, reminder: ReminderEntity, newFiringTime: Date): Boolean {
        reminder.alarmFiringTime = newFiringTime
        val timeZone = TimeProvider.defaultTimeZone()
        reminder.timeZone = timeZone.id
        return reminderManager.updateReminder(reminder)
    }

    /**
     * Compares only the day-of-month numbers of the stored firing time and the current Calendar
     * time.
     */
    fun isFiringToday(reminder: ReminderEntity) : Boolean {
        val firingDate = reminder.alarmFiringTime

        val firing = firingDate.getDayOfMonth()
        val today = Calendar.getInstance().time.getDayOfMonth()

        return (today == firing)
    }

    /**
     * Copies the hour and minute onto today, with seconds and milliseconds zeroed. If the result
     * is not strictly after AppClock's current time, it moves one day later. For 07:30, at 07:00
     * this returns today 07:30, while at 07:30 or 08:00 it returns tomorrow 07:30.
     */
    fun nextFiringTime(date: Date) : Date {

        val hour = date.getHourOfDay()
        val minute = date.getMinuteOfHour()

        val calendar = Calendar.getInstance()

        calendar[Calendar.HOUR_OF_DAY] = hour
        calendar[Calendar.MINUTE] = minute
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0

        val alarmTimePlusOneDay = calendar.time.takeIf { it.after(AppClock.getCurrentTime()) }

        return alarmTimePlusOneDay ?: run {
            //  if alarm time passed for today, we need to set alarm for tomorrow at next alamTime again
            calendar.add(Calendar.DAY_OF_MONTH, 1)
            calendar.time
        }
    }

    /**
     * Among enabled reminders whose expiryTime is now or later, returns the one with the earliest
     * expiryTime. Returns null when none qualify.
     */
    fun findNearestReminder(allReminders: List<ReminderEntity>): ReminderEntity? {
        var nearestReminder: ReminderEntity? = null
        var nearestTimeDiff: DateTime? = null

        allReminders.forEach { reminder ->
            if (reminder.enabled) {

                if (DateTime(reminder.expiryTime).compareTo(DateTime.now()) >= 0) {

                    val alarmDate = DateTime(reminder.expiryTime)
                    val timeDiff = alarmDate

                    // isBefore is strict, so on equal times the earlier list entry is kept.
                    if (nearestTimeDiff == null || timeDiff.isBefore(nearestTimeDiff)) {
                        nearestTimeDiff = timeDiff
                        nearestReminder = reminder
                    }
                }
            }
        }
        return nearestReminder
    }

    /**
     * Milliseconds are not reset: 10:15:42.300 becomes 10:16:00.300.
     */
    fun nextMinuteTime(): Date {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.MINUTE, 1)
        calendar[Calendar.SECOND] = 0
        return calendar.time
    }

    /**
     * Returns how many days after the trigger's weekday the first day whose bit ViewUtils.isBitSet
     * reports as set falls, starting the search startDayOfWeek days ahead.
     */
    fun countDaysUntilRepeatDay(triggerTime: Date, daysOfWeek: Int, startDayOfWeek: Int): Int {
        var count = startDayOfWeek
        var daysUntilNext = startDayOfWeek

        val dayOfWeek = getWeekdayIndex(triggerTime)

        // count is the weekday index being tested, wrapped into 0 to 6. Take trigger index 2,
        // start 1, and only index 5 set: count goes 3, 4, 5 while daysUntilNext goes 1, 2, 3, so 3
        // is returned.
        count = (dayOfWeek + daysUntilNext) % 7
        // Search the days of week starting startDayOfWeek days after the trigger day
        while (daysUntilNext < 7 && !ViewUtils.isBitSet(daysOfWeek, count)) {
            daysUntilNext += 1
            count += 1

            // Wrap around days of week
            if (count == 7) {
                count = 0
            }
        }
        // If no tested bit is set, the loop stops when daysUntilNext reaches 7. A startDayOfWeek
        // of 7 or more is returned unchanged.
        return daysUntilNext
    }

    /**
     * The reminder id serves both as the intent extra that processAlarmTrigger reads and as the id
     * passed to AlarmHelpers, so scheduling and cancelling build matching intents.
     */
    fun buildAlarmPendingIntent(appContext: Context, reminderId: Int): PendingIntent {
        val reminderIntent = Intent(appContext, GlobalAlarmReceiver::class.java).apply {
            putExtra(GlobalAlarmReceiver.FIELD_RECEIVER_ID, GlobalAlarmReceiver.RECEIVER_ID_REMINDER)
            putExtra("FIELD_REMINDER_ENTITY_ID", reminderId)
        }
        // API levels above 30 use FLAG_MUTABLE; older levels use FLAG_UPDATE_CURRENT.
        val pendingFlag = if (Build.VERSION.SDK_INT > 30) {
            PendingIntent.FLAG_MUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        return AlarmHelpers.buildPendingIntent(appContext, reminderIntent, reminderId, pendingFlag)
    }

}
