/*
 * Builds the navigation actions that leave the settings screen, with one factory per destination,
 * each returning a NavDirections that a NavController can follow. Most destinations need only an
 * action id, so they reuse ActionOnlyNavDirections. The agreements graph also needs a destination
 * string, which the private nested class packs into a Bundle.
 */
package com.renlalio.trident.app.ui.settings.view

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.freestylelibre3.app.de.R

/**
 * The private constructor leaves the companion functions as the only way in, and no instance is
 * ever made.
 */
class SettingsFragmentDirections private constructor() {
    companion object {
        fun actionToAccountSettings(): NavDirections =
                ActionOnlyNavDirections(R.id.action_SettingsFragment_to_AccountSettingsFragment)

        fun actionToCarbohydrateUnits(): NavDirections =
                ActionOnlyNavDirections(R.id.action_SettingsFragment_to_CarbohydratesFragment)

		fun actionToAccountOptions(): NavDirections =
				ActionOnlyNavDirections(R.id.action_SettingsFragment_to_AccountOptionsFragment)

        fun actionToAccountPassword(): NavDirections =
            ActionOnlyNavDirections(R.id.action_SettingsFragment_to_ChangePasswordFragment)

        fun actionToUnitMeasurement(): NavDirections = ActionOnlyNavDirections(R.id.action_SettingsFragment_to_UnitOfMeasurementSettingFragment)

        fun actionToReportSettings(): NavDirections = ActionOnlyNavDirections(R.id.action_SettingsFragment_to_ReportSettingsFragment)

        /**
         * The given string is carried unchanged to the agreements graph as its only argument.
         */
        fun actionToCreateAnAccount(agreementsGraphDestination: String): NavDirections =
            ActionSettingsFragmentToAgreementsGraph(agreementsGraphDestination)

		private class ActionSettingsFragmentToAgreementsGraph(
            private val agreementsGraphDestination: String
        ) : NavDirections {
            // Builds a fresh Bundle on every read, so a receiver changing one copy does not affect
            // later reads. The key "agreementsGraphDestination" is the name the receiving side has
            // to read the value by.
            override val arguments: Bundle get() {
                val result = Bundle()
                result.putString("agreementsGraphDestination", this.agreementsGraphDestination)
                return result
            }

            override val actionId: Int get() = R.id.action_SettingsFragment_to_AgreementsGraph

            // Equality and hash depend only on the destination string, so two actions built with
            // the same string compare equal, which keeps equals and hashCode consistent.
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false

                other as ActionSettingsFragmentToAgreementsGraph

                if (agreementsGraphDestination != other.agreementsGraphDestination) return false

                return true
            }

            override fun hashCode(): Int {
                return agreementsGraphDestination.hashCode()
            }

            override fun toString(): String {
                return "ActionSettingsFragmentToAgreementsGraph(agreementsGraphDestination=$agreementsGraphDestination)"
            }
        }
    }
}
