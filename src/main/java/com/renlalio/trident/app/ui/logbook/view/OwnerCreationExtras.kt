/*
 * Supplies ViewModel CreationExtras, preferring the optional producer's result, then the owner's
 * default extras, then CreationExtras.Empty.
 */
package com.renlalio.trident.app.ui.logbook.view

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class OwnerCreationExtras(
    private val extrasProducer: (() -> CreationExtras)?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        val extrasProducerValue = this.extrasProducer?.invoke()
        // A missing producer or a null result falls through to the owner.
        if (extrasProducerValue != null) return extrasProducerValue

        // The owner is resolved from the Lazy only when the producer gave no extras.
        val owner = ownerDelegate.value

        return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
            ?: CreationExtras.Empty
    }
}
