package com.renlalio.trident.app.frameworks.alarms

import android.app.NotificationManager
import android.app.job.JobScheduler
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import androidx.test.core.app.ApplicationProvider
import app.glucose3.AlarmRuleType
import app.glucose3.AlarmType
import app.glucose3.SensorLifeState
import com.freestylelibre3.app.de.R
import com.renlalio.trident.app.AppHost
import com.renlalio.trident.app.UsesStandinServer
import com.renlalio.trident.app.activities.TridentMainActivity
import com.renlalio.trident.app.appConfigLoaded
import com.renlalio.trident.app.database.managers.AlarmConfigManager
import com.renlalio.trident.app.database.managers.AlarmDetailManager
import com.renlalio.trident.app.database.managers.GlucoseDataManager
import com.renlalio.trident.app.frameworks.alarms.events.AMAlarmNotifyEvent
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.services.AlarmServiceWork
import com.renlalio.trident.app.services.GlucoseAlarmService
import com.renlalio.trident.app.services.notificationEvents.NMAlarmsUnavailableEvent
import com.renlalio.trident.app.services.notificationEvents.NMHighGlucoseEvent
import com.renlalio.trident.app.services.notificationEvents.NMLowGlucoseEvent
import com.renlalio.trident.app.services.notificationEvents.NMSignalLossEvent
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.physical.SensorDevice
import com.renlalio.trident.app.until
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowMediaPlayer
import java.util.Collections
import java.util.Date

/**
 * Readings from the sensor device go through the alarm engine; the notifications they raise are posted by the
 * alarm service. Alarm settings as the alarm settings screen stores them: low on at 70, high at 250.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
// The sensor that a test starts stays in the process's store: the test without one runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class GlucoseAlarmTest : UsesStandinServer() {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val events: MutableList<Any> = Collections.synchronizedList(mutableListOf())
    private val notices: MutableList<Any> = Collections.synchronizedList(mutableListOf())

    @Before
    fun listen() {
        // The host's media player plays any tone it is given.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        for (type in listOf(NMLowGlucoseEvent::class.java, NMHighGlucoseEvent::class.java, NMSignalLossEvent::class.java)) {
            EventBus.getInstance().registerEvent("GlucoseAlarmTest", type, false) { events.add(it) }
        }
        EventBus.getInstance().registerEvent("GlucoseAlarmTest", NMAlarmsUnavailableEvent::class.java, false) { notices.add(it) }
    }

    @After
    fun stop() = EventBus.getInstance().unRegisterReceiver("GlucoseAlarmTest")

    private fun setAlarms() {
        AlarmConfigManager.deleteAll()
        for ((type, threshold) in listOf(AlarmType.lowGlucose to 70.0, AlarmType.highGlucose to 250.0, AlarmType.signalLoss to 0.0)) {
            AlarmConfigManager.add(type.id, true, threshold, AlarmRuleType.custom.id, AlarmRuleType.custom.nameFor(type), 0.0, 0.0, false)
        }
    }

    /** A sensor started by NFC from the scan screen, with these readings, a minute each (a second here), then out of range for an hour. */
    private fun startSensor(vararg readings: Int) {
        SensorDevice.file(*readings, wear = 14 * 24 * 60, outOfRange = readings.size + 1..readings.size + 60)
        val (_, nfc) = SensorDevice.scanScreen()
        setAlarms()
        nfc.dispatchTagDiscovered(SensorDevice.tag())
    }

    private fun stored(lifeCount: Int) = GlucoseDataManager.getReadingsBySensor("3MH0012345").singleOrNull { it.lifeCount == lifeCount }

    private fun post(code: Int, event: Any) = AlarmServiceWork.run(code, event as Parcelable)

    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun lowAndHighReadingsRaiseTheirAlarmNotificationsReadingsInRangeNoneAndNoReadingsSignalLoss() {
        startSensor(120, 120, 120, 65, 65, 300, 300, 120, 120, 120)
        until("the third reading stored") { stored(3) != null }
        assertEquals(0, events.size)
        until("two alarms") { events.size >= 2 }
        assertEquals(listOf(NMLowGlucoseEvent::class.java, NMHighGlucoseEvent::class.java), events.map { it.javaClass })
        until("the low reading stored") { stored(4) != null }
        assertNotEquals(0, stored(4)!!.alarmPresentFlag)
        // The engine's life count ended the 2 minutes of warm-up.
        assertEquals(SensorLifeState.READY, AppCore.sensorState?.sensorLifeState)

        // Do not disturb is on and lets media through: the low alarm's tone plays.
        val notificationManager = context.getSystemService(NotificationManager::class.java)
        shadowOf(notificationManager).setNotificationPolicyAccessGranted(true)
        notificationManager.notificationPolicy = NotificationManager.Policy(NotificationManager.Policy.PRIORITY_CATEGORY_MEDIA, 0, 0)
        notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY)
        post(1020, events[0])
        until("the low alarm's tone") { Bootstrapper.mediaSoundManager.isAnyPlaying() }
        notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL)
        post(1025, events[1])
        assertEquals(listOf(R.string.alarm_low_glucose, R.string.alarm_high_glucose).map { context.getString(it) },
            notifications.map { shadowOf(it).contentTitle })

        // The readings stop: the engine's check, once a reading period (its first a real minute after the start),
        // finds none for the signal-loss time.
        until("the signal loss", seconds = 150) { events.any { it is NMSignalLossEvent } }
        assertEquals(3, events.size)

        // Each step of a repeating signal-loss alarm (40, then 45) is stored once; the same step again adds nothing.
        val signalLossNotice = { reading: Double -> AlarmDetailManager.onAlarmNotify(AMAlarmNotifyEvent(0, 4, reading, 0, Date(), 60, false, 0)) }
        signalLossNotice(40.0)
        assertTrue(signalLossNotice(45.0))
        assertFalse(signalLossNotice(45.0))
    }

    @Test
    fun anUnchangedAlarmsUnavailableListRaisesNoNewNotice() {
        AppHost.bindServices()
        Robolectric.buildActivity(TridentMainActivity::class.java).setup()
        appConfigLoaded()
        setAlarms()
        notices.clear()
        val bluetoothOff = Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        context.sendBroadcast(bluetoothOff)
        until("the alarms unavailable notice") { notices.isNotEmpty() }
        // The notification manager, subscribed by the app's start, queues the notice's work (this test runs first in its
        // process, where the work queue keeps the first application's job scheduler).
        until("the notice's work") {
            context.getSystemService(JobScheduler::class.java).allPendingJobs.any { it.service.className == GlucoseAlarmService::class.java.name }
        }
        context.sendBroadcast(bluetoothOff)
        until("the broadcast handled") { true }
        Thread.sleep(500)
        assertEquals(1, notices.size)
    }
}
