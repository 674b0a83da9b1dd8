package com.renlalio.trident.app.ui.logbook

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.glucose2.GlycemicAlarmStatus
import app.glucose2.ResultCode
import app.glucose3.SensorLifeState
import app.glucose3.TrendArrow
import app.insulin.model.EntryType
import app.insulin.model.MealType
import com.freestylelibre3.app.de.R
import com.renlalio.trident.app.AppHost
import com.renlalio.trident.app.activities.TridentMainActivity
import com.renlalio.trident.app.core.sensor.SensorState
import com.renlalio.trident.app.database.managers.GlucoseDataManager
import com.renlalio.trident.app.database.managers.NotesManager
import com.renlalio.trident.app.database.managers.SensorEventManager
import com.renlalio.trident.app.database.managers.SensorManager
import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.frameworks.core.AppCore
import app.units.CarbUnit
import app.units.GlucoseUnit
import com.renlalio.trident.app.ui.settings.data.UnitSettings
import com.renlalio.trident.app.until
import com.renlalio.trident.app.view
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Date

/** Notes from the note entry screen, as home, the logbook and its detail reach it. */
@RunWith(RobolectricTestRunner::class)
class LogbookTest {

    private val minute = 60_000L
    private lateinit var activity: TridentMainActivity
    private lateinit var nav: NavController

    @Before
    fun start() {
        // Grams and mg/dL, whatever an earlier test chose.
        UnitSettings.setCarbUnit(CarbUnit.GRAMS)
        UnitSettings.setGlucoseUnit(GlucoseUnit.MG_PER_DECILITER)
        NotesManager.getActiveNotes().forEach { it.isDeleted = true; NotesManager.deleteNote(it) }
        // A sensor worn for a day with a reading of 120 mg/dL taken two minutes ago.
        val now = System.currentTimeMillis()
        val sensor = SensorManager.createSensor(4, "0M0000NOTE1", "0M0000NOTE1", 4, 1, 1, "1", "1", "1",
            Date(now - 24 * 60 * minute), "", 60, 20160, 1440, 1440, SensorLifeState.ACTIVE.rawValue, 0L, null, 0, 0)
        SensorEventManager.createSensorEvent(sensor, 1440, Date(now - 2 * minute), app.glucose2.SensorState2.CONNECTED, 0.0)
        GlucoseDataManager.createReading(sensor, 1440, Date(now - 2 * minute), "UTC", 120.0, 120.0, 120.0, 0,
            TrendArrow.STABLE, 0.0, 0, 0, 0, ResultCode.OK, 0, 0, 0, 0, GlycemicAlarmStatus.ALARM_NOT_DETERMINED, 0.0, 0, "", 0,
            false, true, 0, 0.0, 0)
        AppCore.sensorStateManager.sensorState(SensorState(SensorState.SensorStateValue.SENSOR_ACTIVE, sensor.serialNumber,
            SensorLifeState.ACTIVE, SensorState.SensorError.SENSOR_NO_ERROR, 0, 0, 20160 - 1440, true, false, null, 0))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        AppHost.bindServices()
        activity = Robolectric.buildActivity(TridentMainActivity::class.java).setup().get()
        nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Home's Add Note opens the entry screen. */
    private fun openEntryFromHome() {
        nav.navigate(R.id.homeFragment)
        until("home's add note button") { activity.findViewById<View>(R.id.dashboard_scan_result_add_note) != null }
        activity.view<View>(R.id.dashboard_scan_result_add_note).performClick()
        until("the note entry screen") { nav.currentDestination?.id == R.id.noteEntryFragment }
    }

    private fun enterCarbs(grams: String) {
        activity.view<CheckBox>(R.id.chkFoodNote).isChecked = true
        activity.view<EditText>(R.id.edtFoodCarb).setText(grams)
    }

    private fun onlyNote(): NotesEntity {
        val notes = NotesManager.getActiveNotes()
        assertEquals(1, notes.size)
        return notes[0]
    }

    /** Logbook from the drawer's item, its rows once loaded. */
    private fun logbookRows(count: Int): RecyclerView {
        nav.navigate(R.id.logbook_graph)
        until("$count logbook rows") { activity.findViewById<RecyclerView>(R.id.rvLogBookList)?.adapter?.itemCount == count }
        val list = activity.view<RecyclerView>(R.id.rvLogBookList)
        until("the rows laid out") { list.childCount == count }
        return list
    }

    @Test
    fun noteWithFoodAndInsulinFromHomeIsListedBesideItsReading() {
        openEntryFromHome()
        enterCarbs("45")
        activity.view<Spinner>(R.id.spnrFoodType).setSelection(MealType.BREAKFAST.ordinal)
        activity.view<CheckBox>(R.id.fastInsulinCheckbox).isChecked = true
        activity.view<EditText>(R.id.edtFastInsulinField).setText("4")
        activity.view<View>(R.id.btnNoteDone).performClick()
        until("back on home") { nav.currentDestination?.id == R.id.homeFragment }

        val note = onlyNote()
        assertEquals(120.0, note.glucoseReading!!.currentGlucose, 0.0)
        assertEquals(listOf(EntryType.FOOD.rawValue to 45.0, EntryType.FAST_INSULIN.rawValue to 4.0),
            note.noteElements.map { it.noteType to it.noteValue })
        assertEquals(MealType.BREAKFAST, note.foodType())

        val row = logbookRows(1).getChildAt(0)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.logbook_item_view).visibility)
        assertEquals(View.GONE, row.findViewById<View>(R.id.txtLogbookNote).visibility)
        // The reading's banner describes itself by its in-range colour.
        assertEquals("#" + Integer.toHexString(activity.getColor(R.color.theme_glucose_ok)),
            row.findViewById<View>(R.id.logbook_item_glucose_state).contentDescription.toString())
    }

    @Test
    fun carbsOutOfRangeShowTheErrorAndCannotBeSaved() {
        openEntryFromHome()
        enterCarbs("999")
        assertEquals(activity.getString(R.string.carbsGramsError), activity.view<EditText>(R.id.edtFoodCarb).error?.toString())
        assertFalse(activity.view<View>(R.id.btnNoteDone).isEnabled)
        // A dose over 200 units is refused the same way; back in range, the note can be saved.
        enterCarbs("400")
        activity.view<EditText>(R.id.edtFastInsulinField).setText("250")
        assertEquals(activity.getString(R.string.insulinDoseError, 200), activity.view<EditText>(R.id.edtFastInsulinField).error?.toString())
        assertFalse(activity.view<View>(R.id.btnNoteDone).isEnabled)
        activity.view<EditText>(R.id.edtFastInsulinField).setText("")
        assertEquals(null, activity.view<EditText>(R.id.edtFoodCarb).error)
        assertEquals(true, activity.view<View>(R.id.btnNoteDone).isEnabled)
        assertEquals(0, NotesManager.getActiveNotes().size)
    }

    @Test
    fun noteOpenedFromTheLogbookIsEditedAndDeleted() {
        openEntryFromHome()
        enterCarbs("45")
        activity.view<View>(R.id.btnNoteDone).performClick()
        until("back on home") { nav.currentDestination?.id == R.id.homeFragment }

        logbookRows(1).getChildAt(0).findViewById<View>(R.id.logbookListLayout).performClick()
        until("the note's detail") { nav.currentDestination?.id == R.id.logbookDetailFragment }
        // The detail lists the note of its day; its time opens the note to edit.
        until("the note on its detail") { activity.findViewById<RecyclerView>(R.id.rvLogBookDetailList)?.childCount == 1 }
        activity.view<RecyclerView>(R.id.rvLogBookDetailList).getChildAt(0).findViewById<View>(R.id.btnLogCreatedTime).performClick()
        until("the note entry screen") { nav.currentDestination?.id == R.id.noteEntryFragment }
        assertEquals("45", activity.view<EditText>(R.id.edtFoodCarb).text.toString())
        activity.view<EditText>(R.id.edtFoodCarb).setText("50")
        activity.view<View>(R.id.btnNoteDone).performClick()
        until("the edited note saved") { NotesManager.getActiveNotes().singleOrNull()?.foodGramsCarbs == 50.0 }
        assertNotNull(onlyNote().glucoseReading)

        nav.navigate(R.id.noteEntryFragment, android.os.Bundle().apply {
            putBoolean("editLogBook", true)
            putInt("com.freestylelibre3.app.de.extras.NOTE", onlyNote().id)
        })
        until("the note entry screen") { activity.findViewById<View>(R.id.btnNoteDiscard) != null }
        activity.view<View>(R.id.btnNoteDiscard).performClick()
        until("the note deleted") { NotesManager.getActiveNotes().isEmpty() }
    }
}
