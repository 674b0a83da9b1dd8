/*
 * Casts the producer's result to ViewModelStoreOwner on each call; non-owners throw
 * ClassCastException.
 */
package com.renlalio.trident.app.ui.logbook.view

import androidx.lifecycle.ViewModelStoreOwner

class OwnerProducerCaller(
    private val ownerProducer: () -> Any,
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = ownerProducer.invoke() as ViewModelStoreOwner
}
