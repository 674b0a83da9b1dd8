/*
 * Builds the navigation action from the new-sensor entry screen to the apply screen, carrying
 * whether the sensor is warming up. The companion factory is the only way to get an action from
 * outside. It wraps the flag in a private NavDirections that rebuilds its arguments Bundle on
 * every read. The flag goes under the key "sensorIsWarmingUp", the same key
 * NewSensorEntryPointFragmentArgs reads back.
 */
package com.renlalio.trident.app.ui.physical.view

import android.os.Bundle
import androidx.navigation.NavDirections
import com.freestylelibre3.app.de.R

class NewSensorEntryPointFragmentDirections private constructor() {

    private class ActionToNewSensorApplyFragment(
        private val sensorIsWarmingUp: Boolean = false
    ) : NavDirections {
        override val actionId: Int
            get() = R.id.action_NewSensorEntryPointFragment_to_NewSensorApplyFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putBoolean("sensorIsWarmingUp", this.sensorIsWarmingUp)
                return result
            }

        /**
         * Two actions are equal exactly when their flags match, which keeps this consistent with
         * hashCode.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ActionToNewSensorApplyFragment) return false

            if (sensorIsWarmingUp != other.sensorIsWarmingUp) return false

            return true
        }

        override fun hashCode(): Int {
            return sensorIsWarmingUp.hashCode()
        }

        override fun toString(): String {
            return "ActionNewSensorEntryPointFragmentToNewSensorApplyFragment(sensorIsWarmingUp=$sensorIsWarmingUp)"
        }
    }

    companion object {
        fun toNewSensorApplyFragment(sensorIsWarmingUp: Boolean = false): NavDirections =
            ActionToNewSensorApplyFragment(sensorIsWarmingUp)
    }
}
