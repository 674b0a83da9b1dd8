/*
 * Builds the navigation requests from the glucose alarm setup step to its sound screen or its
 * threshold screen. Both forward the same menuName and alarmType ints unchanged, so the next
 * screen receives the alarm context it was opened with. Each factory returns a private data class
 * seen only as NavDirections. The two actions differ only in actionId.
 */
package com.renlalio.trident.app.ui.alarm.view

import android.os.Bundle
import androidx.navigation.NavDirections
import com.freestylelibre3.app.de.R

class AlarmSetupGlucoseFragmentDirections private constructor() {
    private data class ActionAlarmGlucoseConfigurationFragmentToAlarmSetupSoundFragment(
        val menuName: Int,
        val alarmType: Int
    ) : NavDirections {
        override val actionId: Int =
            R.id.action_alarmGlucoseConfigurationFragment_to_alarmSetupSoundFragment

        /**
         * A fresh Bundle is created on each access. Example: menuName 2 and alarmType 5 give
         * {menuName=2, alarmType=5}.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putInt("menuName", this.menuName)
                result.putInt("alarmType", this.alarmType)
                return result
            }
    }

    private data class ActionAlarmGlucoseConfigurationFragmentToAlarmSetupThresholdFragment(
        val menuName: Int,
        val alarmType: Int
    ) : NavDirections {
        override val actionId: Int =
            R.id.action_alarmGlucoseConfigurationFragment_to_alarmSetupThresholdFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putInt("menuName", this.menuName)
                result.putInt("alarmType", this.alarmType)
                return result
            }
    }

    companion object {
        fun actionAlarmGlucoseConfigurationFragmentToAlarmSetupSoundFragment(menuName: Int,
                alarmType: Int): NavDirections =
                ActionAlarmGlucoseConfigurationFragmentToAlarmSetupSoundFragment(menuName,
                        alarmType)

        /**
         * The factory forwards both ints unchanged; neither factory checks their values.
         */
        fun actionAlarmGlucoseConfigurationFragmentToAlarmSetupThresholdFragment(menuName: Int,
                alarmType: Int): NavDirections =
                ActionAlarmGlucoseConfigurationFragmentToAlarmSetupThresholdFragment(menuName,
                        alarmType)
    }
}
