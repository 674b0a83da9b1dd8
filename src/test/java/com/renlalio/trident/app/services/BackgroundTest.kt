/*
 * Drives the app's broadcast-started background work inside Robolectric and checks what each job
 * leaves behind: scheduled alarms on the shadow AlarmManager, a recreated notification channel, a
 * downloaded allow list and a recorded agreements check. Every test prepares state, sends one
 * broadcast to the application, and then waits with until for the outcome rather than asserting
 * right after sendBroadcast. The two alarm tests cancel every scheduled alarm first, so that
 * single() can only see an alarm the broadcast itself set. The two server tests read
 * StandinServer.baseUrl, validate the network through AppHost and load the app configuration
 * before broadcasting.
 */
package com.renlalio.trident.app.services

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import com.freestylelibre3.app.de.R
import com.renlalio.trident.app.AppHost
import com.renlalio.trident.app.StandinServer
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.core.appConfig.AppConfigSetup
import com.renlalio.trident.app.database.managers.ReminderManager
import com.renlalio.trident.app.entities.reminders.ReminderEntity
import com.renlalio.trident.app.services.labeling.BrazeConfigList
import com.renlalio.trident.app.services.notificationReceivers.BrazeConfigReceiver
import com.renlalio.trident.app.services.notificationReceivers.CheckAgreementsReceiver
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.agreements.data.AgreementsManager
import com.renlalio.trident.app.ui.reminders.viewModel.RemindersViewModel
import com.renlalio.trident.app.until
import com.renlalio.trident.app.util.TimeProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowStatFs
import reminders.alarm.ReminderKind
import java.util.Calendar

/** The app's background jobs that broadcasts start: the reminders after a reboot, the locale, the Braze config, the agreements. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TridentMainApplication::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class BackgroundTest {
    /**
     * Both fields are read once for each test instance. The alarm manager is the one whose
     * Robolectric shadow lists the scheduled alarms checked below.
     */
    private val app = TridentMainApplication.getInstance()
    private val alarmManager = app.getSystemService(AlarmManager::class.java)

    @Test
    fun bootBroadcastSetsAStoredReminderAgain() {
        // Empties the reminder store first, so the reminder added below is the only one and the
        // boot broadcast has exactly one to set again.
        ReminderManager.allReminders().forEach { ReminderManager.deleteReminder(it) }
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // Today at 8:00:00 local time. The alarm's actual trigger time is recorded below rather
        // than derived from this value.
        val at8 = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 8); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0) }
        RemindersViewModel().addNewAlarm(ReminderEntity(id = null, reminderType = ReminderKind.REMINDER.rawValue, enabled = true,
            reminderCode = ReminderKind.REMINDER.rawValue, description = "Check glucose", alarmFiringTime = at8.time,
            timeZone = TimeProvider.getInstance().id))
        until("the reminder's alarm") { shadowOf(alarmManager).scheduledAlarms.isNotEmpty() }
        // single() fails unless exactly one alarm is scheduled. Its trigger time is the reference
        // that the rescheduled alarm must match.
        val before = shadowOf(alarmManager).scheduledAlarms.single().triggerAtTime
        // A reboot clears the phone's alarms.
        shadowOf(alarmManager).scheduledAlarms.forEach { alarmManager.cancel(it.operation) }

        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))

        until("the reminder set again") { shadowOf(alarmManager).scheduledAlarms.isNotEmpty() }
        // Equal times show that the boot handling restored the stored firing time rather than
        // computing a different one.
        assertEquals(before, shadowOf(alarmManager).scheduledAlarms.single().triggerAtTime)
    }

    @Test
    fun localeChangeCreatesTheNotificationChannelsAgain() {
        val notifications = app.getSystemService(NotificationManager::class.java)
        // Deleting the channel makes the wait below meaningful, because it can only pass once the
        // locale broadcast has created the channel again.
        notifications.deleteNotificationChannel("Signal Loss Notification Channel ID")

        app.sendBroadcast(Intent(Intent.ACTION_LOCALE_CHANGED))

        until("the channel made again") { notifications.getNotificationChannel("Signal Loss Notification Channel ID") != null }
        // The channel's name must be the string resource as read in the current locale.
        assertEquals(app.getString(R.string.alarm_signal_loss), notifications.getNotificationChannel("Signal Loss Notification Channel ID").name)
    }

    /** The allow lists that analytics events and traits pass through to Braze come from the server (its session timeout unchanged). */
    @Test
    fun brazeConfigBroadcastDownloadsTheServersAllowList() {
        // The value is discarded; only the read itself takes place, ahead of the network check and
        // the config load.
        StandinServer.baseUrl
        AppHost.validatedNetwork()
        runBlocking { AppConfigSetup.loadConfig(app, false) }
        // The stored braze_timeout, or the current default when none is stored, is echoed back in
        // the server's reply. For example, with a stored 30 the JSON carries
        // "sessionTimeoutMinutes":30.
        val timeout = Bootstrapper.getSharedPreferences().getInt("braze_timeout", BrazeConfigList.getSessionTimeout())
        StandinServer.request("admin/braze", """{"sessionTimeoutMinutes":$timeout,"allowedEvents":["reminder_added"],"allowedTraits":["units"]}""")
        // Clearing the list means the wait below can only pass on the downloaded list, not on one
        // left by an earlier test.
        BrazeConfigList.clearWhiteList()

        app.sendBroadcast(Intent(app, BrazeConfigReceiver::class.java))

        until("the allow list") { BrazeConfigList.getAllowedEventsList() == listOf("reminder_added") }
        assertEquals(listOf("units"), BrazeConfigList.getAllowedTraitsList())
    }

    /** With no sensor running and no check within a day, the daily broadcast checks the agreements and sets the next check. */
    @Test
    fun agreementsBroadcastChecksTheAgreementsAndSetsTheNextCheck() {
        StandinServer.baseUrl
        AppHost.validatedNetwork()
        // Registers 1,000,000 blocks, with 500,000 of them free and available, for the files
        // directory, so the shadow file system reports free space.
        ShadowStatFs.registerStats(app.filesDir, 1_000_000, 500_000, 500_000)
        runBlocking { AppConfigSetup.loadConfig(app, false) }
        // An update date of 0 puts the last check far more than a day back.
        AgreementsManager.setAgreementsUpdatedDate(0)
        shadowOf(alarmManager).scheduledAlarms.forEach { alarmManager.cancel(it.operation) }
        val before = System.currentTimeMillis()

        app.sendBroadcast(Intent(app, CheckAgreementsReceiver::class.java))

        // A lambda, so that each call reads the current alarms. It keeps only the alarms whose
        // PendingIntent targets CheckAgreementsReceiver.
        val checks = { shadowOf(alarmManager).scheduledAlarms.filter { shadowOf(it.operation).savedIntent.component?.className == CheckAgreementsReceiver::class.java.name } }
        until("the next check") { checks().isNotEmpty() }
        assertTrue(AgreementsManager.getAgreementsUpdatedDate() >= before)
        // The next check must fall one day after the broadcast, with a minute of slack: between
        // 86,400,000 and 86,460,000 ms after before.
        assertTrue(checks().single().triggerAtTime - before in AlarmManager.INTERVAL_DAY..AlarmManager.INTERVAL_DAY + 60_000)
    }
}
