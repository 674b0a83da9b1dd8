/*
 * Supplier that always returns the fragment it was constructed with.
 */
package com.renlalio.trident.app.ui.logbook.view

import androidx.fragment.app.Fragment

class FragmentViewModelsOwner(
    private val fragment: Fragment,
) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
