/*
 * Returns the ViewModelStore of the lazily resolved owner, resolving it on first call if needed.
 */
package com.renlalio.trident.app.ui.logbook.view

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class OwnerViewModelStore(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerDelegate.value.viewModelStore
}
