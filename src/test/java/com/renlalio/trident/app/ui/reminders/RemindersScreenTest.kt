package com.renlalio.trident.app.ui.reminders

import android.app.AlarmManager
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.provider.Settings
import android.util.SparseArray
import android.view.View
import android.widget.CompoundButton
import android.widget.NumberPicker
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.freestylelibre3.app.de.R
import com.google.android.material.navigation.NavigationView
import com.renlalio.trident.app.AppHost
import com.renlalio.trident.app.activities.TridentMainActivity
import com.renlalio.trident.app.database.managers.ReminderManager
import com.renlalio.trident.app.ui.home.viewmodel.WarningType
import com.renlalio.trident.app.ui.widgets.CountDownTextView
import com.renlalio.trident.app.view
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import reminders.alarm.GlucoseAlertType
import reminders.alarm.ReminderKind
import java.time.Duration
import java.util.Calendar

/** The reminders screens from the main activity: the timer, and the home's add-reminder screen. */
@RunWith(RobolectricTestRunner::class)
class RemindersScreenTest {
    private lateinit var activity: TridentMainActivity
    private lateinit var nav: NavController
    private val alarmManager get() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager::class.java))

    /** The alarms set on Android's alarm manager for reminders (the app sets others too). */
    private val reminderAlarms
        get() = alarmManager.scheduledAlarms.filter { shadowOf(it.operation).savedIntent.hasExtra("FIELD_REMINDER_ENTITY_ID") }

    private fun until(what: String, condition: () -> Boolean) {
        repeat(250) {
            // The clock moves on too, so that the lists lay out their rows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** The timer row: the include's root is the row's layout. */
    private fun <T : View> timerRow(id: Int): T = activity.view<View>(R.id.reminderTimerLayout).findViewById<T>(id)!!

    @Before
    fun openTheApp() {
        ReminderManager.allReminders().forEach { ReminderManager.deleteReminder(it) }
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        Settings.Global.putInt(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.AUTO_TIME, 1)
        AppHost.bindServices()
        activity = Robolectric.buildActivity(TridentMainActivity::class.java).setup().get()
        nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
    }

    private fun openReminders() {
        activity.view<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(R.id.reminders_graph, 0)
        until("the reminders screen") { nav.currentDestination?.id == R.id.remindersFragment }
    }

    @Test
    fun timerStartedForTwoHoursRunsAndItsSwitchStopsIt() {
        openReminders()
        activity.view<View>(R.id.reminderTimerLayout).performClick()
        until("the timer editor") { nav.currentDestination?.id == R.id.timerConfigFragment }
        activity.view<Spinner>(R.id.spinnerTimerDuration).setSelection(1)
        val before = System.currentTimeMillis()
        activity.view<View>(R.id.btnStartTimer).performClick()
        until("back on the list with the timer running") {
            nav.currentDestination?.id == R.id.remindersFragment && timerRow<CompoundButton>(R.id.timerSwitch).isChecked
        }
        val alarm = reminderAlarms.single()
        assertTrue(alarm.triggerAtTime - before in 2 * 3600_000L..2 * 3600_000L + 60_000)
        assertTrue(timerRow<TextView>(R.id.txtTimerCountDown).text.toString() != "--:--:--")
        // The countdown's saved state, with the time the timer ends, is read back from a parcel, as after the process
        // was stopped in the background.
        val saved = SparseArray<Parcelable>().also { timerRow<View>(R.id.txtTimerCountDown).saveHierarchyState(it) }
        val parcel = Parcel.obtain().apply { writeBundle(Bundle().apply { putSparseParcelableArray("views", saved) }); setDataPosition(0) }
        val restored = parcel.readBundle(javaClass.classLoader)!!.getSparseParcelableArray<Parcelable>("views")!!
        assertTrue((restored[R.id.txtTimerCountDown] as? CountDownTextView.SavedState)?.finishTime ?: 0 > 0)

        timerRow<CompoundButton>(R.id.timerSwitch).performClick()
        until("the timer stopped") { reminderAlarms.isEmpty() }
        assertFalse(ReminderManager.findByType(ReminderKind.TIMER).single().enabled)
        until("the countdown cleared") { timerRow<TextView>(R.id.txtTimerCountDown).text.toString() == "--:--:--" }
    }

    @Test
    fun dailyReminderAddedAtEightIsListedAndDeletedFromTheList() {
        openReminders()
        activity.view<View>(R.id.btnAddReminder).performClick()
        until("the reminder editor") { nav.currentDestination?.id == R.id.alarmConfigFragment }
        activity.view<EditText>(R.id.editAlarmName).setText("Check glucose")
        activity.view<View>(R.id.txtAlarmTime).performClick()
        until("the time picker") { activity.supportFragmentManager.findFragmentByTag("time_picker") != null }
        val picker = activity.supportFragmentManager.findFragmentByTag("time_picker") as TimePickerDialog
        // The picker's OK reports the time chosen on its dial.
        picker.onTimeSetListener.onTimeSet(picker, 8, 0, 0)
        picker.dismiss()
        activity.view<View>(R.id.alarmRepeatSwitch).performClick()
        activity.view<View>(R.id.chkAlarmRepeatAll).performClick()
        activity.view<View>(R.id.btnAlarmDone).performClick()

        until("back on the list") { nav.currentDestination?.id == R.id.remindersFragment }
        val list = activity.view<RecyclerView>(R.id.reminderList)
        until("the reminder's row") { list.childCount == 1 }
        val row = list.getChildAt(0)
        assertEquals("Check glucose", row.findViewById<TextView>(R.id.txtReminderLabel).text.toString())
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.imgRepeatReminder).visibility)
        val alarm = reminderAlarms.single()
        val firing = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }
        assertEquals(8, firing.get(Calendar.HOUR_OF_DAY))
        assertEquals(0, firing.get(Calendar.MINUTE))

        row.findViewById<View>(R.id.imgReminderTrash).performClick()
        until("the row gone") { list.childCount == 0 }
        assertTrue(reminderAlarms.isEmpty())
        assertTrue(ReminderManager.findByType(ReminderKind.REMINDER).isEmpty())
    }
}
