package com.renlalio.trident.app.ui.physical

import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.units.GlucoseUnit
import com.freestylelibre3.app.de.R
import com.renlalio.trident.app.AppHost
import com.renlalio.trident.app.StandinServer
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.activities.TridentMainActivity
import com.renlalio.trident.app.appConfigLoaded
import com.renlalio.trident.app.core.currentreading.ACCurrentReadingManager
import com.renlalio.trident.app.core.sensor.SensorState
import com.renlalio.trident.app.database.managers.GlucoseDataManager
import com.renlalio.trident.app.database.managers.SensorManager
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.ui.settings.data.UnitSettings
import com.renlalio.trident.app.until
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNfcAdapter

/**
 * A new sensor as a user starts it from the main activity: the apply screen's next button opens the
 * scan screen, which turns the phone's NFC reader on; the sensor device's tag (a device file named
 * after the tag's id) is read through the activity's reader callback.
 */
@RunWith(RobolectricTestRunner::class)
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
    fun server() {
        StandinServer.baseUrl
    }

    /**
     * The phone has NFC, switched on, and sets its time automatically; from the apply screen the user goes on
     * to the scan screen.
     */
    private fun scanScreen(): Pair<NavController, ShadowNfcAdapter> {
        val app = RuntimeEnvironment.getApplication()
        Settings.Global.putInt(app.contentResolver, Settings.Global.AUTO_TIME, 1)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        ShadowNfcAdapter.setNfcHardwareExists(true)
        val nfc = shadowOf(NfcAdapter.getDefaultAdapter(app))
        nfc.setEnabled(true)
        AppHost.bindServices()
        val activity = Robolectric.buildActivity(TridentMainActivity::class.java).setup().get()
        appConfigLoaded()
        UnitSettings.setGlucoseUnit(GlucoseUnit.MG_PER_DECILITER)
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        nav.navigate(R.id.action_global_sensor_activation)
        until("the apply screen") { nav.currentDestination?.id == R.id.newSensorApplyFragment }
        activity.findViewById<View>(R.id.nextBtn)!!.performClick()
        until("the scan screen reading NFC") { nav.currentDestination?.id == R.id.newSensorScanFragment && nfc.isInReaderMode }
        return nav to nfc
    }

    @Test
    fun activatesTheScannedSensorAndStoresItsReadings() {
        // The first minute's reading comes while the link is being set up.
        deviceFile(90, 95, 110, 130)
        val (nav, nfc) = scanScreen()

        nfc.dispatchTagDiscovered(tag())

        until("the warm-up screen") { nav.currentDestination?.id == R.id.newSensorWarmUpFragment }
        until("the sensor warming up") { AppCore.sensorState?.state == SensorState.SensorStateValue.SENSOR_WARMUP }
        assertEquals("3MH0012345", SensorManager.findSensorBySerial("3MH0012345")?.serialNumber)
        until("the last reading stored") { GlucoseDataManager.getReadingsBySensor("3MH0012345").any { it.currentGlucose == 130.0 } }
        until("the current reading") { ACCurrentReadingManager.currentReading?.currentGlucose == 130.0 }
    }

    @Test
    fun aTagWithoutItsSensorShowsTheTransmissionError() {
        val (nav, nfc) = scanScreen()

        nfc.dispatchTagDiscovered(tag())

        fun message() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()
        until("a dialog") { message() != null }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_sensor_transmission_msg), message())
        assertEquals(R.id.newSensorScanFragment, nav.currentDestination?.id)
    }
}
