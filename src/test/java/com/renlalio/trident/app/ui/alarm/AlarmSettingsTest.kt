/*
 * Sets the alarm configuration to three known, switched-off alarms. It then uses the main
 * activity's alarms screen to switch the low alarm on and set its threshold. Each UI step is
 * followed by a wait on the navigation destination or on the value stored in AppConfig, so the
 * test moves on only once the click has taken effect.
 */
package com.renlalio.trident.app.ui.alarm

import android.view.View
import android.widget.CompoundButton
import android.widget.NumberPicker
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.glucose3.AlarmRuleType
import app.glucose3.AlarmType
import com.freestylelibre3.app.de.R
import com.renlalio.trident.app.AppHost
import com.renlalio.trident.app.activities.TridentMainActivity
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.database.managers.AlarmConfigManager
import com.renlalio.trident.app.until
import com.renlalio.trident.app.view
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The alarms screen from the main activity: the list, the low alarm's switch and its threshold picker. */
@RunWith(RobolectricTestRunner::class)
class AlarmSettingsTest {

    @Test
    fun lowAlarmIsSwitchedOnAndSetTo70WithinThePickersRange() {
        // Removing every stored config leaves the list with exactly the three alarms added below.
        AlarmConfigManager.deleteAll()
        for ((type, threshold) in listOf(AlarmType.lowGlucose to 80.0, AlarmType.highGlucose to 250.0, AlarmType.signalLoss to 0.0)) {
            // Each alarm is added switched off (false) with the custom rule: low at 80, high at
            // 250 and signal loss at 0.
            AlarmConfigManager.add(type.id, false, threshold, AlarmRuleType.custom.id, AlarmRuleType.custom.nameFor(type), 0.0, 0.0, false)
        }
        AppHost.bindServices()
        val activity = Robolectric.buildActivity(TridentMainActivity::class.java).setup().get()
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        nav.navigate(R.id.alarms_graph)
        // Three rows are expected, one per config. The first row is checked to be the low alarm.
        until("the alarm rows") { activity.findViewById<RecyclerView>(R.id.alarmMenuList)?.childCount == 3 }
        val lowRow = activity.view<RecyclerView>(R.id.alarmMenuList).getChildAt(0)
        assertEquals(activity.getString(R.string.alarm_low_glucose), lowRow.findViewById<TextView>(R.id.textRowName)!!.text)
        // The row reads as off because the low config was added switched off.
        assertEquals(activity.getString(R.string.alarm_config_off), lowRow.findViewById<TextView>(R.id.textState)!!.text)

        lowRow.performClick()
        until("the low alarm screen") { nav.currentDestination?.id == R.id.alarmSetupGlucoseFragment }
        activity.view<CompoundButton>(R.id.alarmSwitch).performClick()
        // The switch's effect is checked in the stored configuration, not only on screen.
        until("the low alarm switched on") { AppConfig.retrieveAlarmConfigForType(AlarmType.lowGlucose.id)?.enabled == true }

        activity.view<View>(R.id.setupAlarmAction).performClick()
        until("the threshold screen") { nav.currentDestination?.id == R.id.alarmSetupThresholdFragment }
        val picker = activity.view<NumberPicker>(R.id.glucoseValuePicker)
        // The picker's labels are filled in after the screen opens, so the test waits for them.
        until("the picker values") { picker.displayedValues != null }
        // The low alarm offers 60 to 100 mg/dL: a value past the end stays on the last one.
        assertEquals("60 mg/dL", picker.displayedValues.first())
        picker.value = 100
        assertEquals("100 mg/dL", picker.displayedValues[picker.value])
        // Selects by label rather than by index, so the test does not depend on the picker's step.
        picker.value = picker.displayedValues.indexOf("70 mg/dL")
        activity.view<View>(R.id.saveAction).performClick()
        // 70.0 is stored after Save, and the screen then returns to the low alarm.
        until("the threshold saved") { AppConfig.retrieveAlarmConfigForType(AlarmType.lowGlucose.id)?.threshold == 70.0 }
        until("back on the low alarm screen") { nav.currentDestination?.id == R.id.alarmSetupGlucoseFragment }
    }
}
