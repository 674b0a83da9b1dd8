package com.renlalio.trident.app.ui.help

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.glucose3.ErrorCategory
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.database.ext.createOrUpdate
import com.renlalio.trident.app.entities.AppEventEntity
import com.renlalio.trident.app.ui.help.viewModel.SendTroubleshootingDataViewModel
import com.renlalio.trident.app.ui.help.viewModel.SendTroubleshootingDataViewModel.TroubleshootingOptInUiState
import com.renlalio.trident.app.ui.help.viewModel.SendTroubleshootingDataViewModel.ViewState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(application = TridentMainApplication::class)
class EventLogTest {
    private val viewModel = SendTroubleshootingDataViewModel(ApplicationProvider.getApplicationContext<Application>())

    @Test
    fun eventLogListsTheShownSensorAndAppEventsNewestFirst() {
        AppEventEntity(9101, ErrorCategory.SensorException.rawValue, 365, Date(1_000_000), "UTC", "Sensor error", "", true).createOrUpdate()
        AppEventEntity(9102, ErrorCategory.AppException.rawValue, 12, Date(2_000_000), "UTC", "App error", "", true).createOrUpdate()
        AppEventEntity(9103, ErrorCategory.SensorException.rawValue, 7, Date(3_000_000), "UTC", "Not shown", "", false).createOrUpdate()
        AppEventEntity(9104, ErrorCategory.SensorScanUdoLogError.rawValue, 8, Date(4_000_000), "UTC", "Scan log", "", true).createOrUpdate()

        viewModel.requestEventLogData()
        viewModel.loadEventLog()
        val events = (viewModel.eventLogUiState.value as ViewState.EventsLoaded).events
        assertEquals(listOf("App error", "Sensor error"), events.map { it.body })
        assertEquals(listOf(12, 365), events.map { it.errorCode })
    }

    @Test
    fun sendingAsksForTheOptInAndTakesOnlyFullCodes() {
        viewModel.onTroubleshootingDataClick()
        assertTrue(viewModel.eventLogUiState.value is ViewState.OptInRequired)
        viewModel.onAcceptClicked()
        assertEquals(TroubleshootingOptInUiState.ShowTroubleshootingData, viewModel.getUiState().value)
        assertTrue(viewModel.isValid("12345678", "ABCDEFGH"))
        assertFalse(viewModel.isValid("1234567", "ABCDEFGH"))
    }
}
