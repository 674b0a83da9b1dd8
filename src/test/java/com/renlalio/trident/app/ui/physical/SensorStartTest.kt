package com.renlalio.trident.app.ui.physical

import android.nfc.Tag
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import com.renlalio.trident.app.StandinServer
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.core.currentreading.ACCurrentReadingManager
import com.renlalio.trident.app.core.sensor.SensorState
import com.renlalio.trident.app.database.SensorEventHandler
import com.renlalio.trident.app.database.managers.GlucoseDataManager
import com.renlalio.trident.app.database.managers.SensorManager
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.services.mobileService.MobileManagerService
import com.renlalio.trident.app.ui.physical.viewModel.NewSensorScanViewModel
import com.renlalio.trident.app.ui.physical.viewModel.NewSensorScanViewModel.ScanState
import java.io.File
import com.renlalio.trident.app.core.appConfig.AppConfigJsonResult
import com.renlalio.trident.app.core.appConfig.AppConfigSetup
import org.junit.Before
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A new sensor as a user starts it: the app runs, the sensor service is up, the scan screen's view
 * model reads the tag of the sensor device (a device file named after the tag's id).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TridentMainApplication::class)
class SensorStartTest {

    private val tagId = byteArrayOf(0xE0.toByte(), 0x07, 0xA0.toByte(), 0, 0, 0x12, 0x34, 0x56)

    private fun tag(): Tag = Tag.createMockTag(tagId, intArrayOf(5), arrayOf(Bundle()), 0L)

    private fun deviceFile(vararg readings: Int) {
        val dir = TridentMainApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!
        dir.mkdirs()
        val lines = mutableListOf("A,3MH0012345,E007A00000123456,4,1,1,1.0,${readings.size},2,<at=current>", "C,0,162,60")
        readings.forEachIndexed { i, v -> lines += "G,${i + 1},$v,0,3,0,1,0,$v,0,0,0,0" }
        File(dir, "E007A00000123456").writeText(lines.joinToString("\n"))
    }

    @Before
    fun appConfigFromTheServer() {
        StandinServer.baseUrl
        assertEquals(AppConfigJsonResult.Success, runBlocking { AppConfigSetup.loadConfig(TridentMainApplication.getInstance(), false) })
        // What the main view model does once the phone is found compatible: the database side
        // listens to the sensor's events.
        if (!SensorEventHandler.isReceiverRegistered2()) SensorEventHandler.subscribeToEvents()
    }

    /** The scan's states until it stops on one, the main thread running meanwhile as on the phone. */
    private fun scan(viewModel: NewSensorScanViewModel): List<ScanState> {
        viewModel.activateTag(tag())
        val states = mutableListOf<ScanState>()
        waitFor {
            viewModel.scanState.tryReceive().getOrNull()?.let { states += it }
            states.isNotEmpty() && states.last() !is ScanState.NavigateTo
        }
        return states
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    @Test
    fun activatesTheScannedSensorAndStoresItsReadings() {
        // The first minute's reading comes while the link is being set up.
        deviceFile(90, 95, 110, 130)
        Robolectric.buildService(MobileManagerService::class.java).create()

        val states = scan(NewSensorScanViewModel())

        assertEquals(ScanState.Activated, states.last())
        waitFor { AppCore.sensorState?.state == SensorState.SensorStateValue.SENSOR_WARMUP }
        assertEquals(SensorState.SensorStateValue.SENSOR_WARMUP, AppCore.sensorState?.state)
        assertEquals("3MH0012345", SensorManager.findSensorBySerial("3MH0012345")?.serialNumber)
        waitFor { GlucoseDataManager.getReadingsBySensor("3MH0012345").any { it.currentGlucose == 130.0 } }
        assertTrue(GlucoseDataManager.getReadingsBySensor("3MH0012345").any { it.currentGlucose == 130.0 })
        waitFor { ACCurrentReadingManager.currentReading?.currentGlucose == 130.0 }
        assertEquals(130.0, ACCurrentReadingManager.currentReading?.currentGlucose)
    }

    @Test
    fun aTagWithoutItsSensorIsATransmissionError() {
        Robolectric.buildService(MobileManagerService::class.java).create()

        val states = scan(NewSensorScanViewModel())

        assertTrue(states.first() is ScanState.ScanError)
        assertEquals(SensorState.SensorError.SENSOR_TRANSMISSION_ERROR, (states.first() as ScanState.ScanError).error)
    }
}
