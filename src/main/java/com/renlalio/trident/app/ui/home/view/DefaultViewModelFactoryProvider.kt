/*
 * Always returns the home fragment ViewModel factory held by Bootstrapper.
 */
package com.renlalio.trident.app.ui.home.view

import androidx.lifecycle.ViewModelProvider
import com.renlalio.trident.app.startup.Bootstrapper

object DefaultViewModelFactoryProvider : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory =
        Bootstrapper.homeFragmentViewModelFactory
}
