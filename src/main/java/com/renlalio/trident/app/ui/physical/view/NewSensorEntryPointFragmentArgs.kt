/*
 * Navigation arguments for the new-sensor entry screen, rebuilt from a Bundle so that each missing
 * key falls back to the same default as the constructor.
 */
package com.renlalio.trident.app.ui.physical.view

import android.os.Bundle
import androidx.navigation.NavArgs

data class NewSensorEntryPointFragmentArgs(
    val norreNixDestination: String = "newSensorApplyFragment",
    val sensorIsWarmingUp: Boolean = false
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): NewSensorEntryPointFragmentArgs {
            bundle.setClassLoader(NewSensorEntryPointFragmentArgs::class.java.classLoader)
            // A key that is present but holds null is rejected. Only a missing key yields
            // "newSensorApplyFragment".
            val norreNixDestination: String =
                if (bundle.containsKey("norreNixDestination")) {
                    val s = bundle.getString("norreNixDestination")
                    s
                        ?: throw IllegalArgumentException("Argument \"norreNixDestination\" is marked as non-null but was passed a null value.")
                } else {
                    "newSensorApplyFragment"
                }
            // An absent key gives false, which matches the constructor default.
            val sensorIsWarmingUp = if (bundle.containsKey("sensorIsWarmingUp")) {
                bundle.getBoolean("sensorIsWarmingUp")
            } else {
                false
            }
            return NewSensorEntryPointFragmentArgs(norreNixDestination, sensorIsWarmingUp)
        }
    }
}
