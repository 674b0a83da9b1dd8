/*
 * Signs the user out through the Numera web API and reports it as a Flow: Loading, then Success or
 * Error. Request fields come from the system configuration and the stored account login token, and
 * a null configuration or login leaves those fields null. Loading is emitted only after the
 * parameters are built, and success is judged by isSuccessful() rather than by a result body.
 */
package com.renlalio.trident.app.ui.libreview.data

import app.norrenix.StartUpManager
import com.renlalio.trident.app.repository.ServerBaseRepository
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.numera.NumeraApiUtil
import com.renlalio.trident.app.services.numera.NumeraWebApi
import com.renlalio.trident.app.util.AppUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class SignOutHandler(
    val serviceDirectory: ServiceDirectory,
) {

    sealed class SignOutState {
        object Loading : SignOutState()
        object Success : SignOutState()
        /**
         * Both fields are private, so collectors can tell that sign-out failed but cannot read the
         * message or code.
         */
        class Error(private val errorMessage: String, private val errorCode: Int) : SignOutState()
    }

    private val startupManager = StartUpManager.INSTANCE
    private val libreAccountManager = LibreAccountManager

    fun signOut(): Flow<SignOutState> = flow {
        val config = startupManager.systemConfiguration
        val domain = config?.newYuDomain
        val gatewayType = config?.newYuGateway
        val userToken = libreAccountManager.getAccountLoginInfo()?.userToken

        // The sign-out call takes the same GetProfileParameters type used for profile fetching.
        val getProfileParams = NumeraWebApi.GetProfileParameters().apply {
            this.domain = domain
            this.gatewayType = gatewayType
            this.userToken = userToken
        }

        val numeraApiHeaders = NumeraApiUtil.numeraApiHeaders

        emit(SignOutState.Loading)

        val response = try {
            serviceDirectory.numeraWebApi().signOut(numeraApiHeaders, getProfileParams)
        } catch (t: Throwable) {
            // The exception is not printed here; -1 marks a thrown failure as opposed to a server
            // status.
            emit(SignOutState.Error(AppUtils.describeError(t) ?: "SignOut Unknown Error", -1))
            return@flow
        }

        // Always passes 0, not the response status, and runs whether or not the call succeeded.
        ServerBaseRepository.onProgress(0)

        if (!response.isSuccessful()) {
            emit(SignOutState.Error(NumeraApiUtil.getErrorMessage(response), response.status))
        } else {
            emit(SignOutState.Success)
        }
    }
}
