/*
 * Tests reminder and timer logic below the screens. RemindersViewModel schedules alarms on the
 * shadow AlarmManager. fire() hands an alarm's saved intent to GlobalAlarmReceiver as the OS
 * would, and the receiver's events are caught on the EventBus under the receiver name
 * RemindersTest. AlarmServiceWork.run then turns an event into a notification, which is read back
 * from the shadow NotificationManager. setUp registers under that name and tearDown removes it, so
 * events from one test do not reach the next.
 */
package com.renlalio.trident.app.ui.reminders

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.freestylelibre3.app.de.R
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.database.managers.ReminderManager
import com.renlalio.trident.app.entities.reminders.ReminderEntity
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.services.AlarmServiceWork
import com.renlalio.trident.app.services.clock.GlobalAlarmReceiver
import com.renlalio.trident.app.services.notificationEvents.NMUserReminderEvent
import com.renlalio.trident.app.services.notificationEvents.NMUserTimerEvent
import com.renlalio.trident.app.ui.reminders.viewModel.RemindersViewModel
import com.renlalio.trident.app.until
import com.renlalio.trident.app.util.TimeProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager
import reminders.alarm.ReminderKind
import java.util.Calendar
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
@Config(application = TridentMainApplication::class)
class RemindersTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val alarms get() = shadowOf(context.getSystemService(AlarmManager::class.java))
    /**
     * Synchronized because the EventBus callback may add to the list from another thread while the
     * test polls it.
     */
    private val events: MutableList<Any> = Collections.synchronizedList(mutableListOf())
    private lateinit var viewModel: RemindersViewModel

    @Before
    fun setUp() {
        ReminderManager.allReminders().forEach { ReminderManager.deleteReminder(it) }
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        for (type in listOf(NMUserReminderEvent::class.java, NMUserTimerEvent::class.java)) {
            // Both event types share one receiver name, which tearDown uses to remove them
            // together.
            EventBus.getInstance().registerEvent("RemindersTest", type, false) { events.add(it) }
        }
        viewModel = RemindersViewModel()
    }

    @After
    fun tearDown() = EventBus.getInstance().unRegisterReceiver("RemindersTest")

    /** The OS alarm goes off: its broadcast reaches the receiver it names. */
    private fun fire(alarm: ShadowAlarmManager.ScheduledAlarm) =
        GlobalAlarmReceiver().onReceive(context, shadowOf(alarm.operation).savedIntent)

    private fun saveReminderAt8(): ReminderEntity {
        // Today at 08:00:00 local time. The assertions only require the alarm to be in the future
        // at hour 8, whether that falls today or tomorrow.
        val at8 = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 8); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0) }
        viewModel.addNewAlarm(ReminderEntity(id = null, reminderType = ReminderKind.REMINDER.rawValue, enabled = true,
            reminderCode = ReminderKind.REMINDER.rawValue, description = "Check glucose", alarmFiringTime = at8.time,
            timeZone = TimeProvider.getInstance().id))
        // The alarm is polled because scheduling completes after addNewAlarm returns; the saved
        // reminder, now holding its id, is then read from the view model's list.
        until("the reminder's alarm") { alarms.scheduledAlarms.isNotEmpty() }
        return viewModel.alarmReminders.single()
    }

    @Test
    fun reminderIsScheduledForItsTimeAndItsBroadcastPostsItsNotification() {
        val reminder = saveReminderAt8()
        val alarm = alarms.scheduledAlarms.single()
        val next8 = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis())
        assertEquals(8, next8.get(Calendar.HOUR_OF_DAY))
        assertEquals(0, next8.get(Calendar.MINUTE))

        fire(alarm)
        until("the reminder event") { events.isNotEmpty() }
        // The test itself calls run with the event the receiver published, and the notification it
        // posts must carry the reminder's description.
        AlarmServiceWork.run(1040, events.single() as NMUserReminderEvent)
        val notification = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Check glucose", shadowOf(notification).contentText)
        // A one-time reminder is switched off once it fired.
        assertFalse(ReminderManager.findById(reminder.id!!.toInt())!!.enabled)
    }

    @Test
    fun timerFiresOnceAfterItsIntervalAndIsGone() {
        val before = System.currentTimeMillis()
        // 2 * 3600_000 ms is two hours, so the alarm must fall within a minute after before +
        // 7,200,000.
        viewModel.startNewTimer(viewModel.createTimerEntity(2 * 3600_000, "Timer"))
        until("the timer's alarm") { alarms.scheduledAlarms.isNotEmpty() }
        val alarm = alarms.scheduledAlarms.single()
        assertTrue(alarm.triggerAtTime - before in 2 * 3600_000L..2 * 3600_000L + 60_000)

        fire(alarm)
        until("the timer event") { events.isNotEmpty() }
        assertTrue(events.single() is NMUserTimerEvent)
        // By the time the event arrives, the timer is already gone from the view model's list.
        assertTrue(viewModel.timerReminders.isEmpty())
        AlarmServiceWork.run(1045, events.single() as NMUserTimerEvent)
        val notification = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // The timer's notification uses timerExpired as its title and the timer's label, Timer, as
        // its text.
        assertEquals(context.getString(R.string.timerExpired), shadowOf(notification).contentTitle)
        assertEquals("Timer", shadowOf(notification).contentText)
    }

    @Test
    fun deletedReminderLosesItsAlarmAndPostsNothing() {
        val reminder = saveReminderAt8()
        val alarm = alarms.scheduledAlarms.single()
        // Deleting removes the alarm at once, with no wait.
        viewModel.deleteReminder(reminder)
        assertTrue(alarms.scheduledAlarms.isEmpty())

        // The removed alarm's intent is delivered anyway, to check that no event follows for a
        // deleted reminder; the 300 ms sleep gives an asynchronous post time to show up.
        fire(alarm)
        Thread.sleep(300)
        assertTrue(events.isEmpty())
    }
}
