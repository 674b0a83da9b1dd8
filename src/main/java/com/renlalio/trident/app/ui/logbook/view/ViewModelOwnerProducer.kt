/*
 * Wraps an owner-producing function, calling it anew on every invocation.
 */
package com.renlalio.trident.app.ui.logbook.view

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelOwnerProducer<out T : ViewModelStoreOwner>(
        private val ownerProducer: () -> T
) : () -> T {
    override fun invoke(): T {
        return ownerProducer()
    }
}
