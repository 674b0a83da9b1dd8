/*
 * Changes the account password in two network steps: it re-authenticates with the stored email and
 * the current password, then sends the new password using the user token saved by that login.
 * updatePassword drives the sequence as a cold flow that emits Loading first and then a single
 * ErrorResult or PasswordChanged. The private helpers build the request parameters, persist the
 * authenticated session and post error events. The order matters because the password change reads
 * its token and user name from LibreAccountManager, which onAuthenticated writes.
 */
package com.renlalio.trident.app.ui.libreview.data

import android.os.Bundle
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.repository.ServerBaseRepository
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.services.numera.NumeraApiUtil
import com.renlalio.trident.app.services.numera.NumeraWebApi
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.libreview.data.form.LoginForm
import com.renlalio.trident.app.ui.libreview.data.form.PasswordUpdateForm
import com.renlalio.trident.app.util.AppUtils
import app.event.StatusEvent
import app.glucose3.ErrorCategory
import app.norrenix.StartUpManager
import com.freestylelibre3.app.de.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class PasswordUpdateHandler(
    private val serviceDirectory: ServiceDirectory,
) {

    private val application: TridentMainApplication = serviceDirectory.application
    /**
     * Read for the email before authentication and for the token and user name before the change;
     * onAuthenticated writes it in between.
     */
    private val libreAccountManager = LibreAccountManager
    private val startupManager = StartUpManager.INSTANCE
    private val prefs = Bootstrapper.getSharedPreferences()

    /**
     * AuthenticationSucceeded is used only as an internal marker inside updatePassword and is
     * never emitted to collectors.
     */
    sealed class PasswordUpdateResult {
        object Loading : PasswordUpdateResult()

        object AuthenticationSucceeded : PasswordUpdateResult()
        object PasswordChanged : PasswordUpdateResult()

        // errorCode is the server status, or -1 when a call threw instead of returning a response.
        class ErrorResult(val errorMessage: String, val errorCode: Int) : PasswordUpdateResult()
    }

    private suspend fun performAuthentication(
        form: LoginForm,
    ): NumeraWebApi.NumeraResponse<NumeraWebApi.AuthenticationResult> {
        // A null system configuration leaves domain and gateway null in the request rather than
        // failing here.
        val systemConfig = startupManager.systemConfiguration
        val domain = systemConfig?.newYuDomain
        val gateway = systemConfig?.newYuGateway
        val appCultureCode = application.getString(R.string.appLocale)
        val parameters = NumeraWebApi.AuthenticateParameters().apply {
            this.domain = domain
            this.gatewayType = gateway
            userName = form.email
            password = form.password
            setDevice = form.setDevice
            applicationId = AppUtils.getDescription()
            this.appCultureCode = appCultureCode
        }
        val headers = NumeraApiUtil.numeraApiHeaders
        val numeraApi = serviceDirectory.numeraWebApi()
        return numeraApi.authenticateUser(headers, parameters)
    }

    /**
     * getAccountLoginInfo()!! throws when no login is stored; updatePassword's runCatching turns
     * that into an ErrorResult with code -1.
     */
    private suspend fun performPasswordChange(
        form: PasswordUpdateForm
    ): NumeraWebApi.NumeraResponse<NumeraWebApi.ChangePasswordResult> {
        val systemConfig = startupManager.systemConfiguration
        val domain = systemConfig?.newYuDomain
        val gateway = systemConfig?.newYuGateway
        application.getString(R.string.appLocale)
        val accountInfo = libreAccountManager.getAccountLoginInfo()!!
        val parameters = NumeraWebApi.ChangePasswordParameters().apply {
            this.domain = domain
            this.gatewayType = gateway
            userToken = accountInfo.userToken
            userName = accountInfo.userName
            password = form.newPassword
        }
        val headers = NumeraApiUtil.numeraApiHeaders
        val numeraApi = serviceDirectory.numeraWebApi()
        return numeraApi.changePassword(headers, parameters)
    }

    /**
     * receiverId is updated after the write, so isLoggedIn reflects the account info just stored.
     */
    private fun onAuthenticated(result: NumeraWebApi.AuthenticationResult) {
        val state = LibreAccountMapper.toAccountInfo(result, "authenticateUser")
        libreAccountManager.writeAccountLoginInfo(state)
        libreAccountManager.updateReceiverId(libreAccountManager.isLoggedIn())
        ProfileSessionStore.setUserToken(state.userToken)
        prefs.edit().putBoolean("SENSOR_TRANSITION_SHOWN_STATE", true).apply()
    }

    /**
     * The status code is sent both as text and as a number, under the AppException category.
     */
    private fun postErrorEvent(statusCode: Int) {
        val apiExceptionEvent = StatusEvent(
            statusCode.toString(),
            statusCode,
            ErrorCategory.AppException.rawValue,
            true
        )
        EventBus.getInstance().sendEvent(apiExceptionEvent)
    }

    /**
     * Nothing runs until the flow is collected, and each collection repeats both network calls.
     */
    fun updatePassword(passwordUpdateForm: PasswordUpdateForm): Flow<PasswordUpdateResult> = flow {
        emit(PasswordUpdateResult.Loading)
        val result1 = runCatching {
            // A missing stored email makes !! throw inside runCatching, so it ends as an
            // ErrorResult with code -1, not a crash.
            val email = LibreAccountManager.getAccountLoginInfo()?.email!!
            val form = LoginForm(email, passwordUpdateForm.currentPassword, false, false)
            performAuthentication(form)
        }
        val authResult = result1.getOrElse {
            // Falls back to a fixed message when describeError returns null; return@flow ends the
            // flow after this emission.
            emit(PasswordUpdateResult.ErrorResult(AppUtils.describeError(it) ?: "Auth Unknown Error", -1))
            return@flow
        }

        // The account is bound to a different device
        if (authResult.reason == "wrongDeviceForUser" || authResult.status == 20) {
            // Posts event 1450 and logs analytics but does not stop the flow; the when below still
            // decides the outcome from the result and status.
            postErrorEvent(1450)
            val bundle = Bundle()
            bundle.putString("app_error_reason", "ns_invalid_device")
            ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error ", bundle)
        }
        ServerBaseRepository.onProgress(authResult.status)
        ServerBaseRepository.onProgress(authResult.status)
        val authResponse = authResult.status
        val authenticationResult = authResult.result
        // With a null result, status 10 gives the localized invalid-password message and any other
        // status gives the server's message; a result without a token gives a fixed error; only a
        // complete result is persisted.
        val authResultUi = when {
            authenticationResult == null -> {
                when (authResponse) {
                    // Invalid user credentials
                    10 -> {
                        // Both analytics events below share this one timestamp.
                        val currentTimestamp = AppClock.getCurrentTime().time
                        val bundle = Bundle()
                        bundle.putString("type ", AnalyticsKeys.AuthFailureType.LVAuthFailure.key)
                        bundle.putLong("timestamp ", currentTimestamp)
                        ServiceDirectory.INSTANCE.analyticsManager.logAsEventOrNFException(
                            AnalyticsKeys.AuthFailureType.FSLLAuthFailure.key,
                            bundle
                        )

                        val bundle2 = Bundle()
                        bundle2.putLong("timestamp ", currentTimestamp)
                        bundle2.putString("app_error_reason", "ns_invalid_user")
                        ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error ", bundle2)

                        PasswordUpdateResult.ErrorResult(
                            application.resources.getString(R.string.invalidProfileUpdatePassword),
                            authResult.status
                        )
                    }
                    else -> {
                        val error = NumeraApiUtil.getErrorMessage(authResult)
                        PasswordUpdateResult.ErrorResult(error, authResult.status)
                    }
                }
            }
            authenticationResult.userToken == null -> PasswordUpdateResult.ErrorResult(
                "Unexpected userToken = null",
                authResult.status
            )
            else -> {
                onAuthenticated(authenticationResult)
                PasswordUpdateResult.AuthenticationSucceeded
            }
        }

        // Success is not emitted, so collectors see Loading followed directly by the outcome of
        // the password change.
        if (authResultUi is PasswordUpdateResult.ErrorResult) {
            emit(authResultUi)
            return@flow
        }

        // Runs only after onAuthenticated has stored the fresh token that performPasswordChange
        // reads.
        val result = runCatching { performPasswordChange(passwordUpdateForm) }
        @Suppress("USELESS_CAST")
        val changeResult = result.getOrElse {
            emit(PasswordUpdateResult.ErrorResult(AppUtils.describeError(it) ?: "Password Change Unknown Error", -1))
            return@flow
        }
        // The casts widen both branches to PasswordUpdateResult so the if-expression has the base
        // type; an unsuccessful response yields the server message and its status.
        val errorState = if (!changeResult.isSuccessful()) {
            val error = NumeraApiUtil.getErrorMessage(changeResult)
            PasswordUpdateResult.ErrorResult(error, changeResult.status) as PasswordUpdateResult
        } else {
            PasswordUpdateResult.PasswordChanged as PasswordUpdateResult
        }
        // The final emission; the flow completes after it.
        emit(errorState)
    }

}
