/*
 * Helpers that build the sensor side of an activation test. file writes a device description into
 * the app's external Documents directory. tag makes the NFC tag a test dispatches. scanScreen
 * prepares the phone's NFC and time settings, starts the main activity and walks from the apply
 * screen to the scan screen. Tests call file first, if at all, then scanScreen, then dispatch
 * tag() through the returned shadow adapter.
 */
package com.renlalio.trident.app.ui.physical

import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.View
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.units.GlucoseUnit
import com.freestylelibre3.app.de.R
import com.renlalio.trident.app.AppHost
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.activities.TridentMainActivity
import com.renlalio.trident.app.appConfigLoaded
import com.renlalio.trident.app.ui.settings.data.UnitSettings
import com.renlalio.trident.app.until
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNfcAdapter

/**
 * The sensor device as a user starts it from the main activity: its NFC tag, and its device file (named after the
 * tag's id) that the device stand-in reads.
 */
object SensorDevice {
    /**
     * A fixed id, so every tag() call presents the same tag.
     */
    private val tagId = byteArrayOf(0xE0.toByte(), 0x07, 0xA0.toByte(), 0, 0, 0x12, 0x34, 0x56)

    /**
     * One technology entry and one empty extras Bundle, with arrays of matching length.
     */
    fun tag(): Tag = Tag.createMockTag(tagId, intArrayOf(5), arrayOf(Bundle()), 0L)

    /**
     * The sensor started now, with 2 minutes of warm-up, sends [readings] one a minute, its clock 60 times faster
     * (a minute a second); it is worn [wear] minutes, and out of range for the minutes of [outOfRange].
     */
    fun file(vararg readings: Int, wear: Int = readings.size, outOfRange: IntRange? = null) {
        // The app's external Documents directory; mkdirs makes sure it exists before the write.
        val dir = TridentMainApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!
        dir.mkdirs()
        // The header carries wear in place, and wear defaults to the reading count, so file(90,
        // 95, 110, 130) writes 4.
        val lines = mutableListOf("A,3MH0012345,E007A00000123456,4,1,1,1.0,$wear,2,<at=current>", "C,0,162,60")
        // One G line per reading, numbered from 1 with the value in two places: 90 as the first
        // reading writes G,1,90,0,3,0,1,0,90,0,0,0,0.
        readings.forEachIndexed { i, v -> lines += "G,${i + 1},$v,0,3,0,1,0,$v,0,0,0,0" }
        // Written only when outOfRange is given, holding the range's first and last: 5..7 writes
        // I,5,7.
        outOfRange?.let { lines += "I,${it.first},${it.last}" }
        // writeText replaces any earlier file of the same name, so each call describes the device
        // anew.
        File(dir, "E007A00000123456").writeText(lines.joinToString("\n"))
    }

    /**
     * The phone has NFC, switched on, and sets its time automatically; from the apply screen the user goes on
     * to the scan screen.
     */
    fun scanScreen(): Pair<NavController, ShadowNfcAdapter> {
        val app = RuntimeEnvironment.getApplication()
        Settings.Global.putInt(app.contentResolver, Settings.Global.AUTO_TIME, 1)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        // The NFC feature and hardware flags are set before getDefaultAdapter, so an adapter
        // exists for the shadow to wrap.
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
        // The wait also requires reader mode, so a tag dispatched right after this returns reaches
        // the activity's reader callback.
        until("the scan screen reading NFC") { nav.currentDestination?.id == R.id.newSensorScanFragment && nfc.isInReaderMode }
        // Returns the navigation controller for destination checks and the shadow adapter for
        // dispatching tags.
        return nav to nfc
    }
}
