/*
 * Builds the navigation requests that leave the alarm configuration screen for one of three alarm
 * setup screens. Each companion factory wraps its two ints in a private data class that implements
 * NavDirections. Its actionId selects the navigation action, and its arguments getter packs
 * menuName and alarmType into a Bundle. The factories return only the NavDirections interface, so
 * callers never see the concrete classes. The private constructor means the outer class is never
 * instantiated and serves only as a holder for the factories.
 */
package com.renlalio.trident.app.ui.alarm.view

import android.os.Bundle
import androidx.navigation.NavDirections
import com.freestylelibre3.app.de.R

class AlarmScreensConfigurationFragmentDirections private constructor() {
    /**
     * As a data class, two instances with the same menuName and alarmType compare equal. The three
     * action classes differ only in the actionId they return.
     */
    private data class ActionAlarmConfigurationFragmentToAlarmSetupGlucoseFragment(
        val menuName: Int,
        val alarmType: Int
    ) : NavDirections {
        override val actionId: Int =
            R.id.action_alarmConfigurationFragment_to_alarmSetupGlucoseFragment

        /**
         * A new Bundle is built on every read, so changing a returned Bundle does not affect the
         * action. The keys must match what the destination reads:
         * AlarmSetupGlucoseFragmentArgs.fromBundle throws if either key is missing.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putInt("menuName", this.menuName)
                result.putInt("alarmType", this.alarmType)
                return result
            }
    }

    private data class ActionAlarmConfigurationFragmentToAlarmSetupGlucoseNonEditFragment(
        val menuName: Int,
        val alarmType: Int
    ) : NavDirections {
        override val actionId: Int =
            R.id.action_alarmConfigurationFragment_to_alarmSetupGlucoseNonEditFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putInt("menuName", this.menuName)
                result.putInt("alarmType", this.alarmType)
                return result
            }
    }

    private data class ActionAlarmConfigurationFragmentToAlarmSetupSignalLossFragment(
        val menuName: Int,
        val alarmType: Int
    ) : NavDirections {
        override val actionId: Int =
            R.id.action_alarmConfigurationFragment_to_alarmSetupSignalLossFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putInt("menuName", this.menuName)
                result.putInt("alarmType", this.alarmType)
                return result
            }
    }

    companion object {
        fun actionAlarmConfigurationFragmentToAlarmSetupGlucoseFragment(menuName: Int,
                alarmType: Int): NavDirections =
                ActionAlarmConfigurationFragmentToAlarmSetupGlucoseFragment(menuName, alarmType)

        /**
         * Example: passing menuName 3 and alarmType 1 gives a Bundle of {menuName=3, alarmType=1}
         * paired with the non-edit action id.
         */
        fun actionAlarmConfigurationFragmentToAlarmSetupGlucoseNonEditFragment(menuName: Int,
                alarmType: Int): NavDirections =
                ActionAlarmConfigurationFragmentToAlarmSetupGlucoseNonEditFragment(menuName,
                        alarmType)

        fun actionAlarmConfigurationFragmentToAlarmSetupSignalLossFragment(menuName: Int,
                alarmType: Int): NavDirections =
                ActionAlarmConfigurationFragmentToAlarmSetupSignalLossFragment(menuName, alarmType)
    }
}
