package com.renlalio.trident.app.services

import android.app.AlarmManager
import android.content.Intent
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.database.managers.ReminderManager
import com.renlalio.trident.app.entities.reminders.ReminderEntity
import com.renlalio.trident.app.ui.reminders.viewModel.RemindersViewModel
import com.renlalio.trident.app.until
import com.renlalio.trident.app.util.TimeProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager
import reminders.alarm.ReminderKind
import java.util.Calendar

/** The app's background jobs that broadcasts start: the reminders after a reboot. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TridentMainApplication::class)
class BackgroundTest {
    private val app = TridentMainApplication.getInstance()
    private val alarmManager = app.getSystemService(AlarmManager::class.java)

    @Test
    fun bootBroadcastSetsAStoredReminderAgain() {
        ReminderManager.allReminders().forEach { ReminderManager.deleteReminder(it) }
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val at8 = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 8); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0) }
        RemindersViewModel().addNewAlarm(ReminderEntity(id = null, reminderType = ReminderKind.REMINDER.rawValue, enabled = true,
            reminderCode = ReminderKind.REMINDER.rawValue, description = "Check glucose", alarmFiringTime = at8.time,
            timeZone = TimeProvider.getInstance().id))
        until("the reminder's alarm") { shadowOf(alarmManager).scheduledAlarms.isNotEmpty() }
        val before = shadowOf(alarmManager).scheduledAlarms.single().triggerAtTime
        // A reboot clears the phone's alarms.
        shadowOf(alarmManager).scheduledAlarms.forEach { alarmManager.cancel(it.operation) }

        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))

        until("the reminder set again") { shadowOf(alarmManager).scheduledAlarms.isNotEmpty() }
        assertEquals(before, shadowOf(alarmManager).scheduledAlarms.single().triggerAtTime)
    }
}
