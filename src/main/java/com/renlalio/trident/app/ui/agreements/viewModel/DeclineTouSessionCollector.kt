/*
 * Handles a declined terms of use for a session account. On a finished sign-out it clears the
 * account ID and resets the last user account mode, then signs out and posts TermsOfUseLanding.
 */
package com.renlalio.trident.app.ui.agreements.viewModel

import com.renlalio.trident.app.ui.libreview.data.LibreAccountManager
import com.renlalio.trident.app.ui.libreview.data.SignOutHandler

import kotlinx.coroutines.flow.FlowCollector

internal class DeclineTouSessionCollector(private val viewModel: AgreementsViewModel): FlowCollector<SignOutHandler.SignOutState> {
    override suspend fun emit(value: SignOutHandler.SignOutState) {
        onAuthState(value)
    }

    private fun onAuthState(state: SignOutHandler.SignOutState) {
        // Error follows the same path as Success, so the reset happens even when sign-out fails.
        // Other states are ignored, and the safe call skips the ID clear when there is no login
        // info.
        if (state is SignOutHandler.SignOutState.Success ||
            state is SignOutHandler.SignOutState.Error
            ) {
            viewModel.libreAccountManager.accountLoginInfo?.accountId = null
            LibreAccountManager.resetLastUserAccountMode()
            viewModel.signOut()
            viewModel.termsOfUseAcceptanceLiveEvent.postValue(AgreementsViewModel.TermsOfUseEvent.TermsOfUseLanding)
        }
    }
}
