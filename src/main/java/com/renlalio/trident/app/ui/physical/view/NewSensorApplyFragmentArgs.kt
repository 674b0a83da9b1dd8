/*
 * Typed arguments for the apply screen, rebuilt from a navigation bundle by fromBundle, which
 * reads only the sensorIsWarmingUp key.
 */
package com.renlalio.trident.app.ui.physical.view

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Navigation arguments of the apply screen; an absent key gives false.
 */
data class NewSensorApplyFragmentArgs(
    val sensorIsWarmingUp: Boolean = false
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): NewSensorApplyFragmentArgs {
            // The bundle gets this class's loader before any key is read, so it unparcels its
            // contents with it.
            bundle.setClassLoader(NewSensorApplyFragmentArgs::class.java.classLoader)
            return NewSensorApplyFragmentArgs(bundle.getBoolean("sensorIsWarmingUp", false))
        }
    }
}
