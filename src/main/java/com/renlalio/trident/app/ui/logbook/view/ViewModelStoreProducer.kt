/*
 * Supplies the ViewModelStore of a lazily resolved owner, resolving the owner on first invocation.
 */
package com.renlalio.trident.app.ui.logbook.view

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProducer<out T : ViewModelStoreOwner>(
        private val owner: Lazy<T>
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return owner.value.viewModelStore
    }
}
