/*
 * Tests the help section's event log and the troubleshooting-data flow, both through
 * SendTroubleshootingDataViewModel and through the main activity's screens. Events are written to
 * the store with createOrUpdate before the log is read. The view model's state values show each
 * step in turn: the loaded events, the opt-in requirement, and then the send screen. The screen
 * test reads the expected row count from AppEventManager and follows the same opt-in path by
 * clicks, ending at the check of the two code fields.
 */
package com.renlalio.trident.app.ui.help

import android.app.Application
import android.view.View
import android.widget.EditText
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.freestylelibre3.app.de.R
import com.renlalio.trident.app.AppHost
import com.renlalio.trident.app.activities.TridentMainActivity
import com.renlalio.trident.app.database.managers.AppEventManager
import androidx.test.core.app.ApplicationProvider
import app.glucose3.ErrorCategory
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.database.ext.createOrUpdate
import com.renlalio.trident.app.entities.AppEventEntity
import com.renlalio.trident.app.ui.help.viewModel.SendTroubleshootingDataViewModel
import com.renlalio.trident.app.ui.help.viewModel.SendTroubleshootingDataViewModel.TroubleshootingOptInUiState
import com.renlalio.trident.app.ui.help.viewModel.SendTroubleshootingDataViewModel.ViewState
import com.renlalio.trident.app.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(application = TridentMainApplication::class)
class EventLogTest {
    /**
     * A new view model for each test, since JUnit creates a new instance of the class for every
     * test method.
     */
    private val viewModel = SendTroubleshootingDataViewModel(ApplicationProvider.getApplicationContext<Application>())

    @Test
    fun eventLogListsTheShownSensorAndAppEventsNewestFirst() {
        // Four events, ids 9101 to 9104, at 1,000,000 to 4,000,000 ms. Only the first two are
        // expected in the log: 9103 has false as its last argument, and 9104 has the scan-log
        // category.
        AppEventEntity(9101, ErrorCategory.SensorException.rawValue, 365, Date(1_000_000), "UTC", "Sensor error", "", true).createOrUpdate()
        AppEventEntity(9102, ErrorCategory.AppException.rawValue, 12, Date(2_000_000), "UTC", "App error", "", true).createOrUpdate()
        AppEventEntity(9103, ErrorCategory.SensorException.rawValue, 7, Date(3_000_000), "UTC", "Not shown", "", false).createOrUpdate()
        AppEventEntity(9104, ErrorCategory.SensorScanUdoLogError.rawValue, 8, Date(4_000_000), "UTC", "Scan log", "", true).createOrUpdate()

        // Requests the data, then loads it; the state is then expected to be EventsLoaded.
        viewModel.requestEventLogData()
        viewModel.loadEventLog()
        val events = (viewModel.eventLogUiState.value as ViewState.EventsLoaded).events
        // Newest first: the app error at 2,000,000 ms comes before the sensor error at 1,000,000
        // ms, with codes 12 and 365.
        assertEquals(listOf("App error", "Sensor error"), events.map { it.body })
        assertEquals(listOf(12, 365), events.map { it.errorCode })
    }

    @Test
    fun sendingAsksForTheOptInAndTakesOnlyFullCodes() {
        viewModel.onTroubleshootingDataClick()
        // Sending first requires the opt-in; accepting it moves the UI state to showing the
        // troubleshooting data.
        assertTrue(viewModel.eventLogUiState.value is ViewState.OptInRequired)
        viewModel.onAcceptClicked()
        assertEquals(TroubleshootingOptInUiState.ShowTroubleshootingData, viewModel.getUiState().value)
        // Both codes have eight characters and pass; seven characters in the case number fails.
        assertTrue(viewModel.isValid("12345678", "ABCDEFGH"))
        assertFalse(viewModel.isValid("1234567", "ABCDEFGH"))
    }

    @Test
    fun theEventLogScreenListsTheEventsAndLeadsThroughTheOptInToTheCodes() {
        // The same stored event as the test above, so the two leave the store alike in either order.
        AppEventEntity(9101, ErrorCategory.SensorException.rawValue, 365, Date(1_000_000), "UTC", "Sensor error", "", true).createOrUpdate()
        AppHost.bindServices()
        val activity = Robolectric.buildActivity(TridentMainActivity::class.java).setup().get()
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        nav.navigate(R.id.help_graph)
        nav.navigate(R.id.action_helpFragment_to_EventLogFragment)
        // The expected row count is taken from the manager, so the check holds whatever other
        // events are stored.
        val shown = AppEventManager.eventLogEntries.size
        until("the event rows") { activity.findViewById<RecyclerView>(R.id.eventLogRecyclerView)?.adapter?.itemCount == shown }
        assertTrue(shown > 0)

        activity.findViewById<View>(R.id.btnTroubleshootingData)!!.performClick()
        until("the opt-in screen") { nav.currentDestination?.id == R.id.troubleShootingDataOPTInFragment }
        // The button is waited for separately, as the fragment's views may appear after its
        // destination is reached.
        until("its accept button") { activity.findViewById<View>(R.id.btnAccept) != null }
        activity.findViewById<View>(R.id.btnAccept)!!.performClick()
        until("the send screen") { nav.currentDestination?.id == R.id.sendTroubleshootingDataFragment && activity.findViewById<View>(R.id.edtCaseNumber) != null }
        val send = activity.findViewById<View>(R.id.btnSendTroubleshootingData)!!
        activity.findViewById<EditText>(R.id.edtCaseNumber)!!.setText("12345678")
        // Seven characters leave Send disabled. Appending H makes eight and enables it, matching
        // isValid above.
        activity.findViewById<EditText>(R.id.edtAccessCode)!!.setText("ABCDEFG")
        assertFalse(send.isEnabled)
        activity.findViewById<EditText>(R.id.edtAccessCode)!!.append("H")
        assertTrue(send.isEnabled)
    }
}
