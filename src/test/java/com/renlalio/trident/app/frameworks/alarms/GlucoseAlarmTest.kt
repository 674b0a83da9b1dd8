package com.renlalio.trident.app.frameworks.alarms

import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.glucose3.AlarmRuleType
import app.glucose3.AlarmType
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.database.managers.AlarmConfigManager
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3DeviceActivatedEvent
import com.renlalio.trident.app.services.AlarmServiceWork
import com.renlalio.trident.app.services.notificationEvents.NMHighGlucoseEvent
import com.renlalio.trident.app.services.notificationEvents.NMLowGlucoseEvent
import com.renlalio.trident.app.services.notificationEvents.NMSignalLossEvent
import com.renlalio.trident.app.services.notificationReceivers.NotificationDismissActionReceiver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import java.util.Collections
import java.util.Date

/** Readings go through the alarm manager and its engine; the notifications they raise are posted by the alarm service. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TridentMainApplication::class)
class GlucoseAlarmTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val events: MutableList<Any> = Collections.synchronizedList(mutableListOf())
    private val alarms = AlarmManager.getInstance()

    @Before
    fun startSensor() {
        // The host's media player plays any tone it is given.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        AlarmConfigManager.deleteAll()
        for ((type, threshold) in listOf(AlarmType.lowGlucose to 70.0, AlarmType.highGlucose to 240.0, AlarmType.signalLoss to 0.0)) {
            AlarmConfigManager.add(type.id, true, threshold, AlarmRuleType.custom.id, AlarmRuleType.custom.nameFor(type), 0.0, 0.0, false)
        }
        for (type in listOf(NMLowGlucoseEvent::class.java, NMHighGlucoseEvent::class.java, NMSignalLossEvent::class.java)) {
            EventBus.getInstance().registerEvent("GlucoseAlarmTest", type, false) { events.add(it) }
        }
        alarms.resetEngine()
        val activation = Date(AppClock.currentTimeMillis() - 3 * 3600_000L)
        AlarmManager.a(alarms, MSLibre3DeviceActivatedEvent(4, "SENSOR1", "uid", 4, 0, 0, "1.0", activation,
            20160, 60, 0, 0L, 0.0, ByteArray(0), 0, false))
    }

    @After
    fun stop() {
        EventBus.getInstance().unRegisterReceiver("GlucoseAlarmTest")
        AppClock.setAcceleration(0.0)
        alarms.resetEngine()
    }

    private fun reading(mgdl: Int) = alarms.processISFReading(mgdl, 0, 0, 200, 0, mgdl, 200, 0, 0, 0)

    private fun awaitEvents(count: Int): List<Any> {
        val end = System.currentTimeMillis() + 5000
        while (events.size < count && System.currentTimeMillis() < end) Thread.sleep(20)
        Thread.sleep(200)
        return events.toList()
    }

    private fun post(code: Int, event: android.os.Parcelable) = AlarmServiceWork.run(code, event)

    private val notificationManager get() = shadowOf(context.getSystemService(NotificationManager::class.java))

    @Test
    fun lowAlarmAt70FiresOn60NotOn80ThenHighOn250() {
        reading(90)
        reading(80)
        assertEquals(0, alarms.alarmPresentFlag)
        reading(65)
        reading(250)
        val raised = awaitEvents(2)
        assertEquals(listOf(NMLowGlucoseEvent::class.java, NMHighGlucoseEvent::class.java), raised.map { it.javaClass })

        post(1020, raised[0] as android.os.Parcelable)
        val low = notificationManager.allNotifications.single()
        assertEquals(context.getString(com.freestylelibre3.app.de.R.string.alarm_low_glucose), shadowOf(low).contentTitle)
    }

    @Test
    fun dismissKeepsTheAlarmQuietUntilItsEpisodeEnds() {
        reading(60)
        post(1020, awaitEvents(1)[0] as android.os.Parcelable)
        val notification = notificationManager.allNotifications.single()
        val dismiss = shadowOf(notification.actions.single().actionIntent).savedIntent
        NotificationDismissActionReceiver().onReceive(context, dismiss)
        assertTrue(notificationManager.allNotifications.isEmpty())

        reading(60)
        assertEquals(1, awaitEvents(2).size)
        reading(80)
        reading(60)
        assertEquals(2, awaitEvents(2).size)
    }

    @Test
    fun signalLossFiresAfterItsTimeWithoutReadings() {
        reading(100)
        alarms.onTimeout(null)
        assertEquals(0, awaitEvents(1).size)
        // 60 times faster from 21 s ago: the clock reads 20 minutes later.
        AppClock.setAcceleration(60.0, Date(System.currentTimeMillis() - 21_000))
        alarms.onTimeout(null)
        assertEquals(listOf(NMSignalLossEvent::class.java), awaitEvents(1).map { it.javaClass })
    }
}
