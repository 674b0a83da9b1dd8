/*
 * Holds the tutorial screen's navigation argument; fromBundle reads the openAlarmTutorial boolean
 * from a Bundle.
 */
package com.renlalio.trident.app.ui.tutorials.alarmsInfo.view

import android.os.Bundle
import androidx.navigation.NavArgs

data class AlarmTutorialFragmentArgs(val openAlarmTutorial: Boolean = false) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AlarmTutorialFragmentArgs {
            bundle.setClassLoader(AlarmTutorialFragmentArgs::class.java.classLoader)
            val __openAlarmTutorial : Boolean
            // A missing key yields false, the same value as the constructor default.
            if (bundle.containsKey("openAlarmTutorial")) {
                __openAlarmTutorial = bundle.getBoolean("openAlarmTutorial")
            } else {
                __openAlarmTutorial = false
            }
            return AlarmTutorialFragmentArgs(__openAlarmTutorial)
        }
    }
}
