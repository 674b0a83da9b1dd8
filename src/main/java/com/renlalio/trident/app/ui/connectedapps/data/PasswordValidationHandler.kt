/*
 * Checks login credentials against the Numera web API and reports progress as a flow of validation
 * results. Collecting validate() emits a loading state, then builds authentication parameters from
 * the startup system configuration, the app locale resource and the form, and calls
 * authenticateUser. A thrown exception, a null result or a null user token each ends the flow with
 * one error. Otherwise the account is switched before success is emitted. Nothing runs until the
 * flow is collected, and each collection sends the request again.
 */
package com.renlalio.trident.app.ui.connectedapps.data

import app.norrenix.StartUpManager
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.numera.NumeraApiUtil
import com.renlalio.trident.app.services.numera.NumeraWebApi
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.libreview.data.LibreAccountMapper
import com.renlalio.trident.app.ui.libreview.data.form.LoginForm
import com.renlalio.trident.app.util.AppUtils
import kotlinx.coroutines.flow.flow

class PasswordValidationHandler(
    val serviceDirectory: ServiceDirectory,
) {
    private val application: TridentMainApplication = serviceDirectory.application
    private val startupManager = StartUpManager.INSTANCE

    /**
     * A collector sees LoadingResult first, then at most one ErrorResult or SuccessResult.
     */
    sealed class ValidationResult {
        object LoadingResult : ValidationResult()
        class ErrorResult(val errorMessage: String) : ValidationResult()
        object SuccessResult : ValidationResult()
    }

    fun validate(credentialForm: LoginForm) = flow<ValidationResult> {
        emit(ValidationResult.LoadingResult)

        val systemConfiguration = startupManager.getSystemConfiguration()

        // These stay null when the startup manager has no configuration and are passed on
        // unchanged.
        val domain = systemConfiguration?.newYuDomain
        val gatewayType = systemConfiguration?.newYuGateway
        val appCultureCode = application.getString(com.freestylelibre3.app.de.R.string.appLocale)
        val applicationId = AppUtils.getDescription()

        val authenticateParameters = NumeraWebApi.AuthenticateParameters().apply {
            this.domain = domain
            this.gatewayType = gatewayType
            this.userName = credentialForm.email
            this.password = credentialForm.password
            this.applicationId = applicationId
            this.setDevice = false
            this.appCultureCode = appCultureCode
        }

        val numeraApiHeaders = NumeraApiUtil.numeraApiHeaders

        // Any Throwable from the request becomes an ErrorResult, using a fixed fallback message
        // when describeError returns null.
        val userAuthResponse = try {
            serviceDirectory.numeraWebApi().authenticateUser(numeraApiHeaders, authenticateParameters)
        } catch (e: Throwable) {
            e.printStackTrace()
            emit(ValidationResult.ErrorResult(AppUtils.describeError(e) ?: "Authorization Unknown Error"))
            return@flow
        }

        // A response whose result is null is reported with the message NumeraApiUtil extracts from
        // that response.
        val authenticationResult = userAuthResponse.result as NumeraWebApi.AuthenticationResult?
        if (authenticationResult == null) {
            emit(ValidationResult.ErrorResult(NumeraApiUtil.getErrorMessage(userAuthResponse)))
            return@flow
        }

        if (authenticationResult.userToken == null) {
            emit(ValidationResult.ErrorResult("Unexpected userToken = null"))
            return@flow
        }

        // This runs before SuccessResult is emitted. If it throws, the exception leaves the flow
        // and no success is emitted.
        dispatchAuthentication(authenticationResult)

        emit(ValidationResult.SuccessResult)
    }

    private fun dispatchAuthentication(result: NumeraWebApi.AuthenticationResult){
        val account = LibreAccountMapper.toAccountInfo(result, "authenticateUser")
        Bootstrapper.getLibreAccountManager().switchToAccount(account)
    }
}
