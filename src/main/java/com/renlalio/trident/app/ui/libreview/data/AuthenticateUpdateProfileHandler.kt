/*
 * Runs one account authentication request against the Numera web API and reports its outcome as a
 * stream of AuthenticationState values. authenticate returns a cold flow: on collection it reads
 * the system configuration and API headers on the IO dispatcher, builds AuthenticateParameters
 * from the LoginForm, emits InProgressState and then calls authenticateUser2. The response status
 * and the NetworkAPICall then pick a local helper, which may log analytics, post a StatusEvent on
 * the EventBus and emit an error, invalid-device or success state. On the success path the result
 * is first stored in LibreAccountManager and then read back to decide the final state.
 */
package com.renlalio.trident.app.ui.libreview.data

import android.os.Bundle

import com.renlalio.trident.app.core.appConfig.SystemConfiguration
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.repository.ProgressListener
import com.renlalio.trident.app.repository.ServerBaseRepository
import com.renlalio.trident.app.services.ApplicationServices
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys.AuthFailureType
import com.renlalio.trident.app.services.numera.NumeraApiUtil
import com.renlalio.trident.app.services.numera.NumeraWebApi
import com.renlalio.trident.app.services.numera.NumeraWebApi.AuthenticationResult2
import com.renlalio.trident.app.services.numera.NumeraWebApi.NetworkAPICall
import com.renlalio.trident.app.services.numera.NumeraWebApi.NumeraResponse
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.common.StringProvider
import com.renlalio.trident.app.ui.libreview.data.AuthenticateUpdateProfileHandler.AuthenticationState.ErrorState
import com.renlalio.trident.app.ui.libreview.data.AuthenticateUpdateProfileHandler.AuthenticationState.InProgressState
import com.renlalio.trident.app.ui.libreview.data.AuthenticateUpdateProfileHandler.AuthenticationState.InvalidDeviceState
import com.renlalio.trident.app.ui.libreview.data.AuthenticateUpdateProfileHandler.AuthenticationState.SuccessState
import com.renlalio.trident.app.ui.libreview.data.form.LoginForm
import com.renlalio.trident.app.util.AppUtils
import com.renlalio.trident.app.util.ErrorDescriber

import com.freestylelibre3.app.de.R

import app.event.StatusEvent
import app.glucose3.ErrorCategory
import app.norrenix.StartUpHost

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * The defaults fill in AppUtils, the bootstrapper's resource provider and ServerBaseRepository, so
 * callers only have to pass the service directory and the startup host.
 */
internal class AuthenticateUpdateProfileHandler constructor(
    private val serviceDirectory: ApplicationServices,
    private val startupManager: StartUpHost,
    private val appUtils: ErrorDescriber = AppUtils,
    private val resources: StringProvider = Bootstrapper.getResourceProvider(),
    private val serverBaseRepository: ProgressListener = ServerBaseRepository,
) {

    /**
     * Fully qualified class name, used as the prefix of the callLog text.
     */
    private val TAG: String = AuthenticateUpdateProfileHandler::class.java.name

    /**
     * Posts a StatusEvent on the EventBus singleton that carries the code both as its string id
     * and as its number, in the AppException category.
     */
    private fun reportException(code: Int) {
        val event = StatusEvent(code.toString(), code, ErrorCategory.AppException.rawValue, true)
        EventBus.getInstance().sendEvent(event)
    }

    /**
     * Nothing runs until the flow is collected, and each collection sends the request again.
     * Collectors see InProgressState first and then at most one more state; some status and
     * apiCall pairs emit nothing after it.
     */
    fun authenticate(
        credentialForm: LoginForm,
        apiCall: NetworkAPICall,
    ): Flow<AuthenticationState> = flow {

        // A lambda, so the message is built only when it is invoked.
        val callLog = { "$TAG authenticate apiCall $apiCall" }

        // Logs under the FSLLAuthFailure event name a bundle whose type is the LVAuthFailure key,
        // plus the given timestamp.
        fun logAuthFailure(currentTime : Long){
            val params = Bundle().apply {
                putString("type ", AuthFailureType.LVAuthFailure.key)
                putLong("timestamp ", currentTime)
            }
            ServiceDirectory.INSTANCE.analyticsManager.logAsEventOrNFException(
                AuthFailureType.FSLLAuthFailure.key,
                params
            )
        }
        // One timestamp is shared by the failure log and the app_error bundle. Only the login
        // branch posts a StatusEvent and uses logAsEventOrNFException; the password and profile
        // branches use logEvent and a different message. Any other apiCall logs and emits nothing.
        suspend fun emitInvalidUser() {
            val currentTime = AppClock.getCurrentTime().time
            val params = Bundle().apply {
                putLong("timestamp ", currentTime)
                putString("app_error_reason", "ns_invalid_user")
            }
            when (apiCall) {
                NetworkAPICall.AUTHENTICATE_LOGIN -> {
                    reportException(1410)
                    logAuthFailure(currentTime)
                    ServiceDirectory.INSTANCE.analyticsManager.logAsEventOrNFException("app_error ", params)
                    emit(
                        ErrorState(
                            errorMessage = resources.getString(R.string.invalidLoginErrorMessage),
                        ),
                    )
                }

                NetworkAPICall.AUTHENTICATE_CHANGE_PASSWORD -> {
                    logAuthFailure(currentTime)
                    ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error ", params)
                    emit(
                        ErrorState(
                            errorMessage = resources.getString(R.string.invalidProfileUpdatePassword),
                        ),
                    )
                }

                NetworkAPICall.AUTHENTICATE_UPDATE_PROFILE -> {
                    logAuthFailure(currentTime)
                    ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error ", params)
                    emit(
                        ErrorState(
                            errorMessage = resources.getString(R.string.invalidProfileUpdatePassword),
                        ),
                    )
                }

                else -> {}
            }
        }

        // Same reporting as emitInvalidDevice but with logEvent and no emitted state, so the
        // collector is left with only InProgressState.
        fun logInvalidDeviceError() {
            reportException(1450)
            val params = Bundle().apply {
                putString("app_error_reason", "ns_invalid_device")
            }
            ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error ", params)

        }

        suspend fun emitInvalidDevice() {
            reportException(1450)
            val params = Bundle().apply {
                putString("app_error_reason", "ns_invalid_device")
            }
            ServiceDirectory.INSTANCE.analyticsManager.logAsEventOrNFException("app_error ", params)
            emit(InvalidDeviceState)
        }

        // Runs for every successful response, before the status dispatch. Example: status 20,
        // change password, reason "wrongDeviceForUser" is logged once here and skipped in
        // dispatchReasonError; any other reason, null included, is logged there instead, so that
        // path logs exactly once.
        fun checkWrongDeviceReason(
            reason: String?,
            apiCall: NetworkAPICall,
        ) {
            when {
                reason.isNullOrEmpty() -> {}
                reason == "wrongDeviceForUser" -> {
                    when (apiCall) {
                        NetworkAPICall.AUTHENTICATE_CHANGE_PASSWORD -> {
                            logInvalidDeviceError()
                        }

                        else -> {}
                    }
                }
            }
        }

        // Login always gets InvalidDeviceState, whatever the reason; change password only logs;
        // other calls do nothing.
        suspend fun dispatchReasonError(reason: String?, apiCall: NetworkAPICall) {
            when (apiCall) {
                NetworkAPICall.AUTHENTICATE_LOGIN -> {
                    emitInvalidDevice()
                }

                NetworkAPICall.AUTHENTICATE_CHANGE_PASSWORD -> {
                    when (reason) {
                        "wrongDeviceForUser" -> {}
                        null -> logInvalidDeviceError()
                        else -> logInvalidDeviceError()
                    }
                }

                else -> {}
            }
        }

        // Status 16 yields a state only for profile updates, through emitInvalidUser's profile
        // branch.
        suspend fun emitUpdateProfile() {
            when (apiCall) {
                NetworkAPICall.AUTHENTICATE_UPDATE_PROFILE -> {
                    emitInvalidUser()
                }

                else -> {}
            }
        }

        // The StatusEvent is posted only for login, but every apiCall receives the fixed error
        // text.
        suspend fun emitUnexpectedNullToken() {
            when (apiCall) {
                NetworkAPICall.AUTHENTICATE_LOGIN -> {
                    reportException(1446)
                }

                else -> {}
            }
            emit(ErrorState(errorMessage = "Authentication Unexpected userToken is null"))
        }

        // An error is emitted only when data.code is 60. Status 429 with code 61, or with null
        // data, leaves only InProgressState.
        suspend fun emitResponseErrorMessage(response: NumeraResponse<AuthenticationResult2>) {
            if (response.data?.code == 60) {
                emit(ErrorState(errorMessage = NumeraApiUtil.getErrorMessage(response)))
            }
        }

        // withContext runs its block in place exactly once, so the compiler accepts assigning this
        // val inside the lambda; headers needs lateinit for the same block.
        val labelingSystemConfiguration: SystemConfiguration?
        lateinit var headers: Map<String, String>

        // Only reads happen here; emit must stay outside this block, because a flow may not emit
        // from a different coroutine context.
        withContext(Dispatchers.IO) {
            labelingSystemConfiguration = startupManager.systemConfiguration
            headers = NumeraApiUtil.numeraApiHeaders
        }
        // A null configuration passes null domain and gateway into the request parameters.
        val domain = labelingSystemConfiguration?.newYuDomain
        val gateway = labelingSystemConfiguration?.newYuGateway
        val appLocale = resources.getString(R.string.appLocale)
        val authParams = NumeraWebApi.AuthenticateParameters().apply {
            this.domain = domain
            gatewayType = gateway
            userName = credentialForm.email
            password = credentialForm.password
            setDevice = credentialForm.setDevice
            applicationId = appUtils.description
            appCultureCode = appLocale
        }
        // InProgressState is emitted inside runCatching, just before the request, so any throwable
        // from authenticateUser2 other than a cancellation ends up in the failed Result and becomes
        // an ErrorState in the else branch.
        val apiResponse: Result<NumeraResponse<AuthenticationResult2>> = runCatching {
            emit(InProgressState)
            serviceDirectory.numeraWebApi().authenticateUser2(headers, authParams)
        }

        // Cancellation is rethrown so that stopping the collector cancels the flow instead of
        // turning into an ErrorState. Other throwables are printed and then handled by the else
        // branch below.
        apiResponse.onFailure { it: Throwable ->
            if (it is CancellationException) throw it
            it.printStackTrace()
            val exceptionLog = { it.localizedMessage }
        }

        if (apiResponse.isSuccess) {
            // getOrThrow returns the value here because isSuccess was just checked.
            val response = apiResponse.getOrThrow()
            checkWrongDeviceReason(response.reason, apiCall)
            // Statuses 10, 16, 20, 429 and 411 are failure branches; any other status is treated
            // as a completed authentication.
            when (response.status) {
                10 -> emitInvalidUser()
                16 -> emitUpdateProfile()
                20 -> dispatchReasonError(response.reason, apiCall)
                429, 411 -> emitResponseErrorMessage(
                    response,
                )

                else -> {
                    // The server status is forwarded first, then the apiCall and result are
                    // stored, and the decision uses the value read back from LibreAccountManager.
                    serverBaseRepository.onProgress(response.status)
                    LibreAccountManager.apply {
                        setApiCall(apiCall)
                        setAuthResult(response.result)
                    }
                    val data = LibreAccountManager.getAuthResult()
                    when {
                        // A missing result gets the API's own error message, a result without
                        // userToken gets the fixed null-token error, and only a present token
                        // gives SuccessState.
                        data == null -> {
                            emit(ErrorState(errorMessage = NumeraApiUtil.getErrorMessage(response)))
                        }
                        data.userToken == null -> {
                            emitUnexpectedNullToken()
                        }

                        else -> emit(SuccessState)
                    }
                }
            }
        } else {
            // When describeError returns null, the fallback text includes the apiCall, for example
            // "Authorization Unknown Error apiCall AUTHENTICATE_LOGIN".
            val errorMessage = appUtils.describeError(apiResponse.exceptionOrNull())
                ?: "Authorization Unknown Error apiCall $apiCall"
            emit(ErrorState(errorMessage = errorMessage))
        }
    }

    /**
     * ErrorState is a class because it carries a message; the other states hold no data and are
     * singleton objects.
     */
    sealed class AuthenticationState {
        class ErrorState(val errorMessage: String) : AuthenticationState()
        object InProgressState : AuthenticationState()
        object SuccessState : AuthenticationState()
        object InvalidDeviceState : AuthenticationState()
    }
}
