/*
 * Wraps a fragment as a function returning that same instance.
 */
package com.renlalio.trident.app.ui.logbook.view

import androidx.fragment.app.Fragment

class FragmentProducer<out T : Fragment>(private val fragment: T) : () -> T {
    override fun invoke(): T {
        return fragment
    }
}
