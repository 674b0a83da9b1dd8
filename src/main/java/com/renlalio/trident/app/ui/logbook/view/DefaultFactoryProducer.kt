/*
 * Supplies a ViewModel factory, preferring the owner's default factory and falling back to the
 * fragment's own when the owner provides none.
 */
package com.renlalio.trident.app.ui.logbook.view

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class DefaultFactoryProducer<out T : ViewModelStoreOwner>(
        private val fragment: Fragment,
        private val owner: Lazy<T>
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // Reading owner.value initializes the lazy owner.
        return (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                ?: fragment.defaultViewModelProviderFactory
    }
}
