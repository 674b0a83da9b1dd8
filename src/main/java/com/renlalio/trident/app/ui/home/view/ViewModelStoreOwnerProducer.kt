/*
 * Adapts an untyped producer; the result is cast unchecked, so a non-owner throws
 * ClassCastException.
 */
package com.renlalio.trident.app.ui.home.view

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreOwnerProducer(private val ownerProducer: () -> Any) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = ownerProducer.invoke() as ViewModelStoreOwner
}
