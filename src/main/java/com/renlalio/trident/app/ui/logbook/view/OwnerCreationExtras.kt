package com.renlalio.trident.app.ui.logbook.view

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras as ViewModelExtras

class OwnerCreationExtras(
    private val extrasProducer: (() -> ViewModelExtras)?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> ViewModelExtras {
    /**
     * Order matters here. An explicit producer wins, then the owner's default extras, then empty
     * extras.
     */
    override fun invoke(): ViewModelExtras {
        val extrasProducerValue = this.extrasProducer?.invoke()
        if (extrasProducerValue != null) return extrasProducerValue

        // The lazy owner is resolved only when there is no producer or it returned null.
        val owner = ownerDelegate.value

        return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
            ?: ViewModelExtras.Empty
    }
}
