/*
 * Supplies Bootstrapper's main view-model factory as a function object, read fresh at each call.
 */
package com.renlalio.trident.app.activities

import androidx.lifecycle.ViewModelProvider
import com.renlalio.trident.app.startup.Bootstrapper

internal object NullDefaultProvider : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return Bootstrapper.tridentMainViewModelFactory
    }
}
