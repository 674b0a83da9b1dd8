/*
 * Turns stored reminder and timer records into OS alarms, and turns fired alarms into notification
 * events on the event bus. processAlarmTrigger is the entry point. It reads the reminder id from
 * the intent and loads the entity. Timers go to processTimer, which notifies and deletes.
 * Reminders go to processReminderAlarm, which may disable a one-time reminder, notify, and re-arm
 * the alarm at the next daily occurrence. Every re-arm passes through scheduleOsAlarm, which
 * persists the new firing time before calling AlarmManager. The public bulk methods re-read lists
 * from ReminderManager each time, then cancel, re-arm or replay overdue alarms.
 */
package reminders.alarm

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.os.Build
import com.renlalio.trident.app.database.managers.ReminderManager
import com.renlalio.trident.app.entities.reminders.ReminderEntity
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.services.notificationEvents.NMCategoryType
import com.renlalio.trident.app.services.notificationEvents.NMUserReminderEvent
import com.renlalio.trident.app.services.notificationEvents.NMUserTimerEvent
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.util.PermissionUtils
import com.renlalio.trident.app.util.formatDateTime
import com.freestylelibre3.app.de.R
import java.util.Date

/**
 * alarmManager and eventBus default to the instances held by Bootstrapper; passing others replaces
 * both the OS alarm calls and the destination of notification events.
 */
class AlarmScheduler(
    private val context: Context, private val alarmManager: AlarmManager = Bootstrapper.getAlarmServiceManager(), private val eventBus: EventBus = Bootstrapper.eventBus
) {

    private val TAG: String = AlarmScheduler::class.java.name
    /**
     * Added to the entity id to form the notification id: id 42 gives 1042, and an entity with a
     * null id gets 1000.
     */
    private val NOTIFICATION_ID_OFFSET = 1000

    /**
     * Resolved on first use; all database reads and writes in this class go through it.
     */
    private val reminderManager by lazy { ReminderManager }

    /**
     * Posts the reminder notification, carrying the entity's expiryTime and alarmFiringTime
     * alongside its title and description.
     */
    private fun sendReminderNotification(entity: ReminderEntity) {
        val notificationId = entity.id?.plus(NOTIFICATION_ID_OFFSET)?.toInt() ?: NOTIFICATION_ID_OFFSET
        val nmUserReminderEvent = NMUserReminderEvent(
            context.getString(R.string.reminder), entity.description, NMCategoryType.UserReminder,
            notificationId,
            entity.expiryTime,
            entity.alarmFiringTime,
            "",
        )
        eventBus.sendEvent(nmUserReminderEvent)
    }

    /**
     * Posts the timer notification using the same id scheme as reminders; no times are attached.
     */
    private fun sendTimerNotification(entity: ReminderEntity) {
        val notificationId = entity.id?.plus(NOTIFICATION_ID_OFFSET)?.toInt() ?: NOTIFICATION_ID_OFFSET
        val nmUserReminderEvent = NMUserTimerEvent(
            context.getString(R.string.timerExpired), entity.description, NMCategoryType.UserTimer,
            notificationId,
            "",
        )
        eventBus.sendEvent(nmUserReminderEvent)
    }

    /**
     * A disabled reminder is never notified here, but it is still re-armed for its next daily
     * time, so its alarm keeps firing. An enabled reminder is split by whether hasRepeatingDay()
     * reports any repeat day.
     */
    private fun processReminderAlarm(entity: ReminderEntity) {

        if (!entity.enabled) {
            return scheduleAlarmAtNextFiring(entity)
        }

        when (entity.hasRepeatingDay()) {
            false -> disableOneTimeReminder(entity)
            true -> processRepeatingReminder(entity)
        }
    }

    /**
     * enabled is cleared and persisted before notifying, so the re-armed alarm's next trigger
     * takes the disabled branch in processReminderAlarm and posts nothing.
     */
    private fun disableOneTimeReminder(entity: ReminderEntity) {
        entity.enabled = false
        reminderManager.updateReminder(entity)
        sendReminderNotification(entity)
        scheduleAlarmAtNextFiring(entity)
    }

    //region Reminders processing
    private fun processRepeatingReminder(entity: ReminderEntity) {
        // Notification needs both conditions: today is a selected weekday, and the stored
        // alarmFiringTime falls on today's day-of-month. With repeatingDayEnabled set, the
        // reminder stays enabled and notifies each time. Otherwise enabled is cleared and
        // persisted, and the reminder notifies only if it had been enabled.
        val isRepeatingOnToday = ReminderAlarmUtils.isRepeatingOnToday(entity)
        val isFiringToday = ReminderAlarmUtils.isFiringToday(entity)
        if (isRepeatingOnToday && isFiringToday) {
            val isRepeatingDayEntity = entity.repeatingDayEnabled
            if (isRepeatingDayEntity) {
                sendReminderNotification(entity)
            } else {
                val isActive = entity.enabled
                if (isActive) {
                    entity.enabled = false
                    reminderManager.updateReminder(entity)
                }
                // process repeating if isActive otherwise skip...
                if (isActive) {
                    sendReminderNotification(entity)
                }
            }
        }
        // Re-arms whether or not a notification went out.
        scheduleAlarmAtNextFiring(entity)
    }
    //endregion


    private fun processTimer(entity: ReminderEntity) {
        // A timer is deleted whether it was enabled or not, and it is never re-armed.
        if (entity.enabled) sendTimerNotification(entity)
        reminderManager.deleteReminder(entity)
    }

    /**
     * Only the hour and minute of zonedFiringTime carry over. A 07:30 reminder handled at 08:00 is
     * armed for 07:30 tomorrow.
     */
    private fun scheduleAlarmAtNextFiring(entity: ReminderEntity) {
        val firingDate = entity.zonedFiringTime
        val nextFiringDate = ReminderAlarmUtils.nextFiringTime(firingDate)
        this.scheduleOsAlarm(entity, nextFiringDate)
    }

    private fun scheduleOsAlarm(entity: ReminderEntity, firingDate: Date) {
        // The entity must already have an id; a null id throws here.
        val reminderId = entity.id!!.toInt()
        val pendingIntent = ReminderAlarmUtils.buildAlarmPendingIntent(context, reminderId)
        var canScheduleExactAlarms: Boolean? = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            canScheduleExactAlarms = alarmManager?.canScheduleExactAlarms()
        }
        val message = entity.description
        // Log text is built here but not written anywhere
        val logMessage = """::scheduleOsAlarm -> Scheduling Alarm: $reminderId, 
                | Text: $message, 
                | On: ${firingDate.formatDateTime()}
                | Exact Alarm: ${canScheduleExactAlarms}""".trimMargin()

        // alarmFiringTime and the device's default time-zone id are written to the database before
        // the alarm is set. isFiringToday later reads this stored time.
        ReminderAlarmUtils.updateFiringTime(reminderManager, entity, firingDate)

        // Both branches use wall-clock RTC_WAKEUP times and may fire in Doze. Without exact-alarm
        // permission on Android 12 or above, the inexact call is used and the system may delay
        // delivery.
        if (PermissionUtils.isAndroid12OrAbove() && !alarmManager.canScheduleExactAlarms()) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, firingDate.time, pendingIntent)
        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, firingDate.time, pendingIntent)
        }
    }

    /**
     * Rebuilds the PendingIntent from the reminder id, the same way scheduling does, so that
     * AlarmManager matches the earlier alarm.
     */
    private fun cancelOsAlarm(entity: ReminderEntity) {
        val reminderId = entity.id!!.toInt()
        val pendingIntent = ReminderAlarmUtils.buildAlarmPendingIntent(context, reminderId)
        alarmManager.cancel(pendingIntent)
    }


    // ---------------------------------------------------------------------------------------------
    //  APIS
    // ---------------------------------------------------------------------------------------------
    fun cancelAllAlarms() {
        // Only enabled entries are cancelled, and no database record changes.
        reminderManager.findByType(ReminderKind.REMINDER).forEach {
            if (it.enabled) {
                cancelOsAlarm(it)
            }
        }
        reminderManager.findByType(ReminderKind.TIMER).forEach {
            if (it.enabled) {
                cancelOsAlarm(it)
            }
        }
    }

    fun rescheduleAllAlarms() {
        // Each enabled entry is armed at its expiryTime rather than its next daily time, and
        // scheduleOsAlarm overwrites alarmFiringTime with that value.
        reminderManager.findByType(ReminderKind.REMINDER).forEach {
            if (it.enabled) {
                cancelOsAlarm(it)
                this.scheduleOsAlarm(it, it.expiryTime)
            }
        }
        reminderManager.findByType(ReminderKind.TIMER).forEach {
            if (it.enabled) {
                cancelOsAlarm(it)
                this.scheduleOsAlarm(it, it.expiryTime)
            }
        }
    }

    /**
     * Replays overdue alarms. Enabled reminders whose zonedFiringTime is earlier than AppClock's
     * now are pushed through processAlarmTrigger, one at a time, inside this call. Timers are not
     * scanned.
     */
    fun triggerExpiredReminders() {
        reminderManager.findByType(ReminderKind.REMINDER).forEach {
            if (it.enabled) {
                val firingTime = it.zonedFiringTime.time

                if (AppClock.currentTimeMillis() > firingTime) {
                    val expiredReminderIntent = Intent().apply {
                        putExtra("FIELD_REMINDER_ENTITY_ID", it.id?.toInt())
                    }
                    processAlarmTrigger(expiredReminderIntent)
                }
            }
        }
    }

    fun processAlarmTrigger(reminderIntent: Intent) {
        // The same extra key is written by buildAlarmPendingIntent and triggerExpiredReminders. An
        // intent without it yields -1 and is ignored.
        val reminderId = reminderIntent.getIntExtra("FIELD_REMINDER_ENTITY_ID", -1)
        if (reminderId >= 0) {
            val entity = reminderManager.findById(reminderId)
            // The id has no record left, so any alarm still registered under it is cancelled, and
            // nothing is posted.
            if (entity == null) {
                val appContext = context.applicationContext!!
                val bloodGlucosePendingIntent = ReminderAlarmUtils.buildAlarmPendingIntent(appContext, reminderId)
                alarmManager.cancel(bloodGlucosePendingIntent)
                return
            }
            // Only the TIMER code 0 selects the timer path; every other stored value is handled as
            // a reminder.
            when (entity.reminderType) {
                ReminderKind.TIMER.rawValue -> {
                    processTimer(entity)
                }
                else -> {
                    processReminderAlarm(entity)
                }
            }
        }
    }

    fun rescheduleReminders() {
        // Every REMINDER record is re-armed at its next daily time, enabled or not; timers are
        // left alone.
        this.reminderManager.findByType(ReminderKind.REMINDER).forEach {
            val firingDate = it.zonedFiringTime
            val nextFiringDate = ReminderAlarmUtils.nextFiringTime(firingDate)
            this.scheduleOsAlarm(it, nextFiringDate)
        }
    }
}
