package com.renlalio.trident.app.ui.physical

import android.widget.TextView
import com.freestylelibre3.app.de.R
import com.renlalio.trident.app.UsesStandinServer
import com.renlalio.trident.app.core.currentreading.ACCurrentReadingManager
import com.renlalio.trident.app.core.sensor.SensorState
import com.renlalio.trident.app.database.managers.GlucoseDataManager
import com.renlalio.trident.app.database.managers.SensorManager
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.until
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowDialog

/**
 * A new sensor as a user starts it from the main activity: the apply screen's next button opens the
 * scan screen, which turns the phone's NFC reader on; the sensor device's tag (a device file named
 * after the tag's id) is read through the activity's reader callback.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class SensorStartTest : UsesStandinServer() {

    @Test
    fun activatesTheScannedSensorAndStoresItsReadings() {
        // The first minute's reading comes while the link is being set up.
        SensorDevice.file(90, 95, 110, 130)
        val (nav, nfc) = SensorDevice.scanScreen()

        nfc.dispatchTagDiscovered(SensorDevice.tag())

        until("the warm-up screen") { nav.currentDestination?.id == R.id.newSensorWarmUpFragment }
        until("the sensor warming up") { AppCore.sensorState?.state == SensorState.SensorStateValue.SENSOR_WARMUP }
        assertEquals("3MH0012345", SensorManager.findSensorBySerial("3MH0012345")?.serialNumber)
        until("the last reading stored") { GlucoseDataManager.getReadingsBySensor("3MH0012345").any { it.currentGlucose == 130.0 } }
        until("the current reading") { ACCurrentReadingManager.currentReading?.currentGlucose == 130.0 }

        // The stored state, as the app loads it again, keeps its count of lost connections.
        val stored = Bootstrapper.appCorePrefs
        val count = stored.bleDisconnectCount
        stored.bleDisconnectCount = 3
        assertEquals(3, stored.fullSensorState?.bleDisconnectCount)
        assertEquals(3, stored.bleDisconnectCount)
        stored.bleDisconnectCount = count
    }

    @Test
    fun aTagWithoutItsSensorShowsTheTransmissionError() {
        val (nav, nfc) = SensorDevice.scanScreen()

        nfc.dispatchTagDiscovered(SensorDevice.tag())

        fun message() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()
        until("a dialog") { message() != null }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_sensor_transmission_msg), message())
        assertEquals(R.id.newSensorScanFragment, nav.currentDestination?.id)
    }
}
