/*
 * Handles a declined privacy notice: once a sign-out state arrives, it clears the agreements that
 * were not accepted, signs out and posts the logged-out privacy notice event. Each emitted value
 * goes to onAuthState.
 */
package com.renlalio.trident.app.ui.agreements.viewModel

import com.renlalio.trident.app.ui.libreview.data.SignOutHandler

import kotlinx.coroutines.flow.FlowCollector

internal class DeclinePnCollector(private val viewModel: AgreementsViewModel): FlowCollector<SignOutHandler.SignOutState> {
    override suspend fun emit(value: SignOutHandler.SignOutState) {
        onAuthState(value)
    }

    private fun onAuthState(state: SignOutHandler.SignOutState) {
        // Success and Error both continue, so a failed sign-out still discards the unaccepted
        // agreements. Other states are ignored.
        if (state is SignOutHandler.SignOutState.Success ||
            state is SignOutHandler.SignOutState.Error
        ) {
            viewModel.agreementsManager.clearUnacceptedAgreements()
            viewModel.signOut()
            viewModel.privacyNoticeAcceptanceLiveEvent.postValue(AgreementsViewModel.PrivacyNoticeEvent.PrivacyNoticeLoggedOut)
        }
    }
}
