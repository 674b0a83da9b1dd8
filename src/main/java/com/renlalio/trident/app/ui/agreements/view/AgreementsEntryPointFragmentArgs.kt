/*
 * Turns a navigation argument Bundle into a typed args object holding the agreements graph
 * destination name. A missing key falls back to the terms-of-use acceptance destination, and a key
 * holding null is rejected.
 */
package com.renlalio.trident.app.ui.agreements.view

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Navigation arguments naming the agreements graph destination to open.
 */
data class AgreementsEntryPointFragmentArgs(
    val agreementsGraphDestination: String = "TermsOfUseAcceptanceFragment"
) : NavArgs {
    @Suppress("CyclomaticComplexMethod")
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AgreementsEntryPointFragmentArgs {
            // Sets the bundle's class loader to this class's loader before any value is read from
            // it.
            bundle.setClassLoader(AgreementsEntryPointFragmentArgs::class.java.classLoader)
            val __agreementsGraphDestination : String?
            if (bundle.containsKey("agreementsGraphDestination")) {
                __agreementsGraphDestination = bundle.getString("agreementsGraphDestination")
                if (__agreementsGraphDestination == null) {
                    throw IllegalArgumentException("Argument \"agreementsGraphDestination\" is marked as non-null but was passed a null value.")
                }
            } else {
                __agreementsGraphDestination = "TermsOfUseAcceptanceFragment"
            }
            return AgreementsEntryPointFragmentArgs(__agreementsGraphDestination)
        }
    }
}
