/*
 * Deletes the user's account through the Numera web API, reporting progress as a cold Flow of
 * DeleteAccountResult values. Each collection builds delete parameters from the startup system
 * configuration, the stored login token and the given password, sends one request, then emits
 * Loading and one Error or Success. A thrown request yields an Error coded -1, and status 10 also
 * logs two analytics events before its Error. Only a returned response has its status passed to
 * ServerBaseRepository.onProgress.
 */
package com.renlalio.trident.app.ui.libreview.data

import android.os.Bundle

import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.repository.ServerBaseRepository
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.services.numera.NumeraApiUtil
import com.renlalio.trident.app.services.numera.NumeraWebApi
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.util.AppUtils

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class DeleteAccountHandler(val serviceDirectory: ServiceDirectory) {

    /**
     * Read once at construction, so every collection reuses these same references.
     */
    private val startupManager = Bootstrapper.startUpManager

    private val libreAccountManager = Bootstrapper.libreAccountManager

    /**
     * Nothing runs until the Flow is collected, and every collection sends a new request.
     */
    fun deleteAccount(userPassword: String): Flow<DeleteAccountResult> = flow {

        emit(DeleteAccountResult.Loading)

        // Missing configuration or login info leaves these null, and they are sent that way.
        val systemConfig = startupManager.systemConfiguration
        val newYuDomain = systemConfig?.newYuDomain
        val gatewayType = systemConfig?.newYuGateway
        val userToken = libreAccountManager.getAccountLoginInfo()?.userToken

        val params = NumeraWebApi.DeleteAccountParameters()
        params.domain = newYuDomain
        params.gatewayType = gatewayType
        params.userToken = userToken
        params.password = userPassword
        val numeraHeaders = NumeraApiUtil.numeraApiHeaders

        val result = runCatching {
            serviceDirectory.numeraWebApi().deletePatientAccount(numeraHeaders, params)
        }
        // The return@flow inside this block ends the flow right after the Error is emitted.
        val requestResult = result.getOrElse { error ->
            // A failed request reports the error without updating the repository progress
            val errorMsg = AppUtils.describeError(error) ?: "Account Deletion Unknown Error"
            // -1 is the code for a request that produced no response.
            emit(DeleteAccountResult.Error(errorMsg, -1))
            return@flow
        }
        val deleteAccountResult: DeleteAccountResult =
            when {
                // Checked before isSuccessful(), so status 10 is always an Error.
                requestResult.status == 10 -> {
                    val currentTime = AppClock.getCurrentTime().time
                    val bundleLVAuthFailure = Bundle()
                    bundleLVAuthFailure.putString(
                        "type ",
                        AnalyticsKeys.AuthFailureType.LVAuthFailure.key
                    )
                    bundleLVAuthFailure.putLong("timestamp ", currentTime)
                    ServiceDirectory.INSTANCE.analyticsManager
                        .logAsEventOrNFException(
                            AnalyticsKeys.AuthFailureType.FSLLAuthFailure.key,
                            bundleLVAuthFailure
                        )
                    val params = Bundle()
                    params.putLong("timestamp ", currentTime)
                    params.putString(
                        "app_error_reason",
                        "ns_invalid_user"
                    )
                    ServiceDirectory.INSTANCE.analyticsManager.logAsEventOrNFException(
                        "app_error ",
                        params
                    )
                    DeleteAccountResult.Error(
                        NumeraApiUtil.getDeleteAccountErrorMessage(requestResult),
                        requestResult.status
                    )
                }

                // Other statuses become Success if isSuccessful() accepts them, and otherwise an
                // Error carrying the status as its code.
                requestResult.isSuccessful() -> DeleteAccountResult.Success

                else -> DeleteAccountResult.Error(
                    NumeraApiUtil.getDeleteAccountErrorMessage(requestResult),
                    requestResult.status
                )
            }

        emit(deleteAccountResult)
        // Runs after the final emit, so collectors receive the result first.
        ServerBaseRepository.onProgress(requestResult.status)
    }

    sealed class DeleteAccountResult {
        class Error(val errorMessage: String, val errorCode: Int) : DeleteAccountResult()
        object Success : DeleteAccountResult()
        object Loading : DeleteAccountResult()
    }
}
