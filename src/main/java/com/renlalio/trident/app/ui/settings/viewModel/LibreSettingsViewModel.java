/*
 * Reports whether a Libre account is linked by asking the account manager whether it has a
 * signed-in user. The manager is taken from the bootstrapper singleton once, when the view model
 * is constructed.
 */
package com.renlalio.trident.app.ui.settings.viewModel;

import androidx.lifecycle.ViewModel;

import com.renlalio.trident.app.startup.Bootstrapper;
import com.renlalio.trident.app.ui.libreview.data.LibreAccountManager;

public final class LibreSettingsViewModel extends ViewModel {
    private final LibreAccountManager libreAccountManager = Bootstrapper.INSTANCE.getLibreAccountManager();

    public final boolean isLibreLinked() {
        return this.libreAccountManager.isSignedInUser();
    }
}
