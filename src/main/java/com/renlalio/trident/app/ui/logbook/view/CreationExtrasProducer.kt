package com.renlalio.trident.app.ui.logbook.view

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Uses the given extras producer if it yields extras, else the owner's default
 * creation extras, else empty extras.
 */
class CreationExtrasProducer<out T : ViewModelStoreOwner>(
        private val extrasProducer: (() -> CreationExtras?)?,
        private val owner: Lazy<T>
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // The lazy owner is read only when extrasProducer is absent or returns null, so a non-null
        // producer never initializes it.
        return extrasProducer?.invoke() ?: (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
        ?: CreationExtras.Empty
    }
}
