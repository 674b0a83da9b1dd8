/*
 * Always returns the fragment it was constructed with.
 */
package com.renlalio.trident.app.ui.home.view

import androidx.fragment.app.Fragment

class OwnerFragmentProvider (private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment =fragment
}
