/*
 * Builds the navigation action from the signal-loss configuration screen to the sound setup
 * screen. The companion factory wraps menuName and alarmType in a private NavDirections. Its
 * arguments Bundle uses the keys that AlarmSetupSignalLossFragmentArgs.fromBundle reads, and its
 * actionId names the graph action to follow.
 */
package com.renlalio.trident.app.ui.alarm.view

import android.os.Bundle
import androidx.navigation.NavDirections
import com.freestylelibre3.app.de.R

class AlarmSetupSignalLossFragmentDirections private constructor() {
  private data class
      ActionAlarmSignalLossConfigurationFragmentToAlarmSetupSoundFragment(
      public val menuName: Int,
      public val alarmType: Int
  ) : NavDirections {
    override val arguments: Bundle
      get() {
      val result = Bundle()
      result.putInt("menuName", this.menuName)
      result.putInt("alarmType", this.alarmType)
      return result
    }

    override val actionId: Int =
        R.id.action_alarmSignalLossConfigurationFragment_to_alarmSetupSoundFragment
  }

  companion object {
    fun actionAlarmSignalLossConfigurationFragmentToAlarmSetupSoundFragment(
      menuName: Int,
      alarmType: Int
    ): NavDirections = ActionAlarmSignalLossConfigurationFragmentToAlarmSetupSoundFragment(
        menuName, 
        alarmType
    )
  }
}
