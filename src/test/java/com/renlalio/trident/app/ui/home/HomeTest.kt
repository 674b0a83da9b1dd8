/*
 * Checks the home dashboard under Robolectric against sensors and glucose readings written
 * straight into the database. activeSensorWith clears old readings, creates an active sensor with
 * readings of given ages and points the sensor state manager at it. startHome then enables
 * Bluetooth, builds the main activity and takes the DashboardFragment out of HomeFragment. plotted
 * polls the chart until its data has loaded, and most tests call it first so the dashboard has
 * finished loading before banners are read or icons tapped. The later tests follow a new reading,
 * a signal-loss dialog and a low-glucose reminder through to its scheduled alarm.
 */
package com.renlalio.trident.app.ui.home

import android.Manifest
import android.app.AlarmManager
import android.content.DialogInterface
import android.bluetooth.BluetoothAdapter
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.NumberPicker
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import app.glucose2.GlycemicAlarmStatus
import app.glucose2.ResultCode
import app.glucose3.SensorLifeState
import app.glucose3.TrendArrow
import com.freestylelibre3.app.de.R
import com.google.android.material.navigation.NavigationView
import com.renlalio.trident.app.AppHost
import com.renlalio.trident.app.activities.TridentMainActivity
import com.renlalio.trident.app.core.sensor.SensorState
import com.renlalio.trident.app.database.managers.GlucoseDataManager
import com.renlalio.trident.app.database.managers.ReminderManager
import com.renlalio.trident.app.database.managers.SensorManager
import com.renlalio.trident.app.entities.GlucoseReadingEntity
import com.renlalio.trident.app.entities.SensorEntity
import io.realm.Realm
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.ui.home.view.DashboardFragment
import com.renlalio.trident.app.ui.home.view.HomeFragment
import com.renlalio.trident.app.views.charts.GraphElementModel
import com.renlalio.trident.app.views.charts.LLLineChartView
import org.junit.Assert.assertEquals
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.until
import glucose.EntityGlucoseReading
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog
import reminders.alarm.GlucoseAlertType
import reminders.alarm.ReminderKind
import java.util.Date

/**
 * Unlike the other screen tests, this class extends no server base class and leaves Conscrypt at
 * Robolectric's default.
 */
@RunWith(RobolectricTestRunner::class)
class HomeTest {

    /**
     * Milliseconds in a minute; ages given in minutes are multiplied by it to get timestamps.
     */
    private val minute = 60_000L

    /** A sensor worn for a day (past its 60-minute warm-up), active in the app's sensor state, with readings (current and historic) a given number of minutes old. */
    private fun activeSensorWith(vararg readings: Pair<Double, Long>, deviceType: Int = 4, alarm: GlycemicAlarmStatus = GlycemicAlarmStatus.ALARM_NOT_DETERMINED): SensorEntity {
        // Only these readings, whatever an earlier test of the class stored.
        Realm.getDefaultInstance().use { realm -> realm.executeTransaction { it.where(GlucoseReadingEntity::class.java).findAll().deleteAllFromRealm() } }
        // One value of now serves the sensor's start and every reading's age, so the readings'
        // times are exact relative to each other.
        val now = System.currentTimeMillis()
        val sensor = SensorManager.createSensor(deviceType, "0M0000HOME$deviceType", "0M0000HOME$deviceType", 4, 1, 1, "1", "1", "1",
            Date(now - 24 * 60 * minute), "", 60, 20160, 1440, 1440, SensorLifeState.ACTIVE.rawValue, 0L, null, 0, 0)
        // Indices are chosen so the last reading gets 1440; for example, three readings get 1438,
        // 1439 and 1440. Each age becomes a timestamp, so age 15 is now minus 900 000 ms, and the
        // same mg/dL value fills all three value fields.
        readings.forEachIndexed { i, (mgdl, age) ->
            GlucoseDataManager.createReading(sensor, 1440 - readings.size + i + 1, Date(now - age * minute), "UTC", mgdl, mgdl, mgdl, 0,
                TrendArrow.RISING, 0.0, 0, 0, 0, ResultCode.OK, 0, 0, 0, 0, alarm, 0.0, 0, "", 0,
                false, true, 0, 0.0, 0)
        }
        // The state is set first with the new serial and then again from loadSensorState, so the
        // manager ends up holding the state as its own load returns it.
        val manager = AppCore.sensorStateManager
        manager.sensorState(SensorState(SensorState.SensorStateValue.SENSOR_ACTIVE, sensor.serialNumber, SensorLifeState.ACTIVE,
            SensorState.SensorError.SENSOR_NO_ERROR, 0, 0, 20160 - 1440, true, false, null, 0))
        manager.sensorState(manager.loadSensorState())
        return sensor
    }

    private fun startHome(): DashboardFragment {
        // The Bluetooth scan and connect permissions are granted before anything starts, so the
        // app finds them already given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        AppHost.bindServices()
        // Bluetooth on, as the phone has it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // Phone state is initialised after the adapter is enabled, so it reads Bluetooth as on.
        AppCore.initPhoneState()
        val activity = Robolectric.buildActivity(TridentMainActivity::class.java).setup().get()
        // Idling runs the main-looper work that the activity posted during setup before any
        // navigation happens.
        shadowOf(Looper.getMainLooper()).idle()
        val navHost = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        navHost.navController.navigate(R.id.homeFragment)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.homeFragment, navHost.navController.currentDestination?.id)
        // HomeFragment is the navigation host's primary fragment, and the dashboard sits in its
        // homeContent container.
        val home = navHost.childFragmentManager.primaryNavigationFragment as HomeFragment
        return home.childFragmentManager.findFragmentById(R.id.homeContent) as DashboardFragment
    }

    /** The readings plotted on the home graph once the background load has delivered them. */
    private fun plotted(dashboard: DashboardFragment): List<Int> {
        val chart = dashboard.requireView().findViewById<LLLineChartView>(R.id.glucose_line_chart)
        // Up to 100 passes 50 ms apart, about 5 s in all. Because let is inline, the return inside
        // it leaves plotted itself as soon as chart data exists, giving the y of every
        // GraphElementModel entry.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            chart.data?.let { data ->
                return data.dataSets.flatMap { set -> (0 until set.entryCount).map { set.getEntryForIndex(it).data } }
                    .filterIsInstance<GraphElementModel>().map { it.y }
            }
            Thread.sleep(50)
        }
        // An empty list means the chart never received data within that time.
        return emptyList()
    }

    @Test
    fun homeWithoutReadingsShowsTheNoReadingBanner() {
        activeSensorWith()
        val dashboard = startHome()
        // The result is unused; the call only lets the dashboard finish its background load before
        // the banner is read.
        plotted(dashboard)
        val noReading = dashboard.requireView().findViewById<View>(R.id.scan_result_no_reading)
        assertEquals(View.VISIBLE, noReading.visibility)
    }

    @Test
    fun homeShowsTheLatestReadingRisingAndTheGraphOfAllThree() {
        // Readings 100, 140 and 190 over a quarter of an hour, rising; the sensor's five-minute history holds the first two.
        val sensor = activeSensorWith(100.0 to 15L, 140.0 to 10L, 190.0 to 1L)
        val now = System.currentTimeMillis()
        // The first two readings are also stored as historic readings with ids 1430 and 1435, five
        // apart, at the same times as the current ones.
        listOf(100.0 to 15L, 140.0 to 10L).forEachIndexed { i, (mgdl, age) ->
            val time = Date(now - age * minute)
            GlucoseDataManager.upsertHistoricReading(sensor, 1430 + 5 * i, time, time, "UTC", mgdl, 0)
        }
        // 100 and 140 are plotted both as current and as historic readings, which is why the check
        // below takes the distinct values, in time order.
        val dashboard = startHome()
        // The line and, on it, the latest reading's point.
        assertEquals(listOf(100, 140, 190), plotted(dashboard).distinct())
        val view = dashboard.requireView()
        assertEquals("190", view.findViewById<TextView>(R.id.glucoseValue).text.toString())
        // The content description must end with the trend word, which comes here from
        // TrendArrow.RISING.
        assertEquals(true, view.findViewById<TextView>(R.id.glucoseValue).contentDescription?.endsWith("rising"))
    }

    @Test
    fun aReadingOverTwentyMinutesOldShowsSignalLoss() {
        // A sensor of the phone's (not the virtual type 4, whose readings are never late).
        activeSensorWith(120.0 to 25L, deviceType = 1)
        // The only reading is 25 minutes old, past the twenty minutes in the test's name.
        val dashboard = startHome()
        plotted(dashboard)
        val view = dashboard.requireView()
        // A late reading leaves the no-reading banner shown, together with the info icon that
        // explains it.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.scan_result_no_reading).visibility)
        val info = view.findViewById<View>(R.id.scanResultAlarmInfoImage)
        assertEquals(View.VISIBLE, info.visibility)
        info.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The info icon opens an AlertDialog, and its title is read from the appcompat alertTitle
        // view.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(dashboard.getString(R.string.signal_loss_title), dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
    }

    @Test
    fun aReadingArrivingWhileHomeIsShownTakesTheBanner() {
        // The starting reading gets id 1440 and is 2 minutes old, so it is the value the banner
        // shows.
        val sensor = activeSensorWith(140.0 to 2L)
        val dashboard = startHome()
        plotted(dashboard)
        val value = dashboard.requireView().findViewById<TextView>(R.id.glucoseValue)
        assertEquals("140", value.text.toString())
        // The sensor's next reading, stored and announced as the database side does with each reading.
        val reading = GlucoseDataManager.createReading(sensor, 1441, Date(), "UTC", 190.0, 190.0, 190.0, 0,
            TrendArrow.RISING, 0.0, 0, 0, 0, ResultCode.OK, 0, 0, 0, 0, GlycemicAlarmStatus.ALARM_NOT_DETERMINED, 0.0, 0, "", 0,
            false, true, 0, 0.0, 0)
        // After the reading is stored it is announced on the event bus, and the banner's change to
        // 190 is waited for instead of being checked at once.
        EventBus.getInstance().sendEvent(EntityGlucoseReading(reading))
        until("the new reading on the banner") { value.text.toString() == "190" }
    }

    @Test
    fun aLowReadingsWarningOffersAReminderWhoseThirtyMinutesScheduleTheLowGlucoseTimer() {
        // Exact alarms are allowed before the reminder is made, so the timer's alarm is allowed to
        // be scheduled.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // A 62 mg/dL reading one minute old, stored with LOW_GLUCOSE status, gives the warning
        // icon a low reading to explain.
        activeSensorWith(62.0 to 1L, alarm = GlycemicAlarmStatus.LOW_GLUCOSE)
        val dashboard = startHome()
        plotted(dashboard)
        dashboard.requireView().findViewById<View>(R.id.scanResultWarningImage).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The message keeps the low warning's dimmed colour.
        assertEquals(1, (dialog.findViewById<TextView>(android.R.id.message)!!.text as Spanned).getSpans(0, 1, ForegroundColorSpan::class.java).size)
        // The positive button shows the setReminder text in upper case.
        assertEquals(dashboard.getString(R.string.setReminder).uppercase(), dialog.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        val nav = dashboard.findNavController()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until("the add-reminder screen") { nav.currentDestination?.id == R.id.addReminderFragment }
        val activity = dashboard.requireActivity()
        // Picker value 2 is the interval whose alarm the check below expects 30 to 31 minutes out.
        activity.findViewById<NumberPicker>(R.id.reminderIntervalPicker).value = 2
        // before is taken just ahead of Continue, so the trigger time minus it falls between 30
        // and 31 minutes; the extra minute covers the time the click and the wait take.
        val before = System.currentTimeMillis()
        activity.findViewById<View>(R.id.buttonContinue).performClick()
        val alarms = shadowOf(activity.getSystemService(AlarmManager::class.java))
        // Only alarms whose saved intent carries FIELD_REMINDER_ENTITY_ID count. singleOrNull
        // gives null for none and for more than one, so the wait also requires exactly one such
        // alarm.
        val timerAlarm = { alarms.scheduledAlarms.singleOrNull { shadowOf(it.operation).savedIntent.hasExtra("FIELD_REMINDER_ENTITY_ID") } }
        until("the timer's alarm") { timerAlarm() != null }
        assertEquals(true, timerAlarm()!!.triggerAtTime - before in 30 * minute..31 * minute)
        // The saved timer must be the only TIMER reminder and must carry the low-glucose type
        // taken from the warning.
        assertEquals(GlucoseAlertType.LOW_GLUCOSE, ReminderManager.findByType(ReminderKind.TIMER).single().timerType)

        // The reminders list opens the timer's editor at its 30 minutes, the second of its two entries.
        activity.findViewById<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(R.id.reminders_graph, 0)
        until("the reminders screen") { nav.currentDestination?.id == R.id.remindersFragment }
        // Tapping the timer's layout on the reminders screen opens the editor for the saved timer.
        activity.findViewById<View>(R.id.hot_cold_reminderTimerLayout).performClick()
        until("the timer editor") { nav.currentDestination?.id == R.id.timerConfigFragment }
        assertEquals(1, activity.findViewById<Spinner>(R.id.spinnerTimerDuration).selectedItemPosition)
    }
}
