/*
 * Builds Navigation directions for two global actions, each carrying its arguments in a Bundle.
 * Callers use only the companion's two factory methods. The private classes hold the argument
 * values and map them to action ids from R. They also give value equality, so two directions with
 * the same action and arguments compare equal and hash alike. The Bundle keys are the field names
 * as written.
 */
package com.renlalio.trident.app

import android.os.Bundle
import androidx.navigation.NavDirections
import com.freestylelibre3.app.de.R

class GlobalActionDirections private constructor() {
    public companion object {
        /**
         * Both arguments are required here, so the class constructor's default values are not used
         * on this path.
         */
        public fun actionToAlarmTutorial(
            openAlarmTutorial: Boolean,
            compatibilityStatusSource: String,
        ): NavDirections = ActionGlobalAlarmTutorialFragment(openAlarmTutorial,
            compatibilityStatusSource)

        public fun actionToAgreementsGraph(agreementsGraphDestination: String): NavDirections =
            ActionGlobalToAgreementsGraph(agreementsGraphDestination)
    }

    private class ActionGlobalAlarmTutorialFragment(
        private val openAlarmTutorial: Boolean = true,
        private val compatibilityStatusSource: String = "LoginFragment",
    ) : NavDirections {
        public override val actionId: Int =
            R.id.action_global_alarmTutorialFragment

        /**
         * A new Bundle is built on each read, so a caller that changes it does not alter this
         * object. For example, true and "LoginFragment" give two entries under the keys
         * "openAlarmTutorial" and "compatibilityStatusSource".
         */
        public override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putBoolean("openAlarmTutorial", this.openAlarmTutorial)
                result.putString("compatibilityStatusSource",
                    this.compatibilityStatusSource)
                return result
            }

        public override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            // The type check smart-casts other, so its private fields can be read in the
            // comparisons below.
            if (other !is ActionGlobalAlarmTutorialFragment) {
                return false
            }
            if (this.openAlarmTutorial !=
                other.openAlarmTutorial
            ) {
                return false
            }
            if (this.compatibilityStatusSource !=
                other.compatibilityStatusSource
            ) {
                return false
            }
            return true
        }

        /**
         * Computes 31 times the flag's hash plus the source's hash, built from the same two fields
         * that equals compares.
         */
        public override fun hashCode(): Int {
            var result = this.openAlarmTutorial.hashCode()
            result = 31 * result + this.compatibilityStatusSource.hashCode()
            return result
        }

        public override fun toString(): String =
            "ActionGlobalAlarmTutorialFragment(openAlarmTutorial=${this.openAlarmTutorial}, compatibilityStatusSource=${this.compatibilityStatusSource})"
    }

    /**
     * Direction for the global agreements-graph action, with the destination string as its one
     * argument.
     */
    private class ActionGlobalToAgreementsGraph(
        private val agreementsGraphDestination: String,
    ) : NavDirections {
        public override val actionId: Int = R.id.action_Global_To_AgreementsGraph

        public override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("agreementsGraphDestination",
                    this.agreementsGraphDestination)
                return result
            }

        public override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is ActionGlobalToAgreementsGraph) {
                return false
            }
            if (this.agreementsGraphDestination !=
                other.agreementsGraphDestination
            ) {
                return false
            }
            return true
        }

        /**
         * Uses only the field that equals compares, so equal objects share a hash.
         */
        public override fun hashCode(): Int = this.agreementsGraphDestination.hashCode()

        public override fun toString(): String =
            "ActionGlobalToAgreementsGraph(agreementsGraphDestination=${this.agreementsGraphDestination})"
    }
}
