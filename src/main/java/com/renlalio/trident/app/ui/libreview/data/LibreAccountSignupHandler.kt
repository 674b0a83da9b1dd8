/*
 * Registers a new user through the web API and reports progress as a flow of SignupResult values.
 * register collects the domain, gateway, locales, application ID and stored consents, builds
 * RegisterParameters from the form, and calls registerUser with the shared headers, catching any
 * exception. The response's reason and status then decide the outcome. A device mismatch or a
 * missing token also posts a StatusEvent and an analytics event. A limit status, a missing result
 * or a missing token ends in ErrorResult. A usable result is mapped, patched with the form's
 * values and made the active account before SuccessResult is emitted.
 */
package com.renlalio.trident.app.ui.libreview.data

import android.os.Bundle
import app.event.StatusEvent
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import app.glucose3.ErrorCategory
import com.renlalio.trident.app.repository.ServerBaseRepository
import app.norrenix.StartUpManager
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.numera.NumeraApiUtil
import com.renlalio.trident.app.services.numera.NumeraWebApi
import com.renlalio.trident.app.ui.libreview.data.form.FullRegistrationForm
import com.renlalio.trident.app.util.AppUtils
import com.freestylelibre3.app.de.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onStart
import java.util.Objects

class LibreAccountSignupHandler(
    private val serviceDirectory: ServiceDirectory
) {

    private val libreAccountManager: LibreAccountManager = LibreAccountManager
    private val startupManager: StartUpManager = StartUpManager.INSTANCE

    /**
     * The same code goes out twice, once as its string form and once as the int, in the
     * AppException category; the trailing true is passed through unchanged.
     */
    private fun sendErrorEvent(errorCode: Int) {
        val event = StatusEvent(
            errorCode.toString(),
            errorCode,
            ErrorCategory.AppException.rawValue,
            true
        )
        EventBus.getInstance().sendEvent(event)
    }

    private fun logAccountInfo(accountInfo: AccountProfilePayload) {
        // Debug log messages describing the new account
        val header = { "-------------------------------------------" }
        val details = {
            "User Details: \n First Name : ${accountInfo.firstName}\n Last Name : ${accountInfo.lastName}" +
                    "\n Date of Birth: ${accountInfo.dateOfBirth}\n Email ID: ${accountInfo.email}" +
                    "\nparentFirstName: ${accountInfo.parentFirstName}" +
                    "\naccountInfo.parentLastName: ${accountInfo.parentLastName}"
        }
        val footer = { "-------------------------------------------\n" }
    }

    /**
     * Mapping with "registerUser" makes the mapper read accountID. The form's guardian names
     * replace the response's values only when they are non-empty, so a null or "" form value keeps
     * whatever the server returned.
     */
    private fun createAccount(
        authResult: NumeraWebApi.AuthenticationResult,
        parentFirstName: String?,
        parentLastName: String?
    ) {
        val accountInfo = LibreAccountMapper.toAccountInfo(authResult, "registerUser")
        if (parentFirstName?.isNotEmpty() == true) accountInfo.parentFirstName = parentFirstName
        if (parentLastName?.isNotEmpty() == true) accountInfo.parentLastName = parentLastName

        logAccountInfo(accountInfo)
        libreAccountManager.switchToAccount(accountInfo)
    }

    /**
     * After the InProgressResult that onStart adds, each path in register emits exactly one
     * SuccessResult or ErrorResult. dataCode is private, so collectors can read only the message
     * and the status code.
     */
    sealed class SignupResult {
        object SuccessResult : SignupResult()
        class ErrorResult(
            val errorMessage: String,
            val statusCode: Int,
            private val dataCode: Int = 0
        ) : SignupResult()

        object InProgressResult : SignupResult()
    }

    /**
     * The flow is cold, so every collection repeats the registration call. With no flowOn, the
     * call runs in the collector's coroutine context.
     */
    fun register(registrationForm: FullRegistrationForm): Flow<SignupResult> = flow {
        val systemConfiguration = startupManager.systemConfiguration;
        val domain = systemConfiguration?.newYuDomain
        val gatewayType = systemConfiguration?.newYuGateway

        val application = serviceDirectory.application
        val appLocale = application.getString(R.string.appLocale)
        val phoneCultureCode = AppUtils.getLocaleTag(application)

        val applicationId = AppUtils.getDescription()
        val consents = libreAccountManager.getUserConsentsLogin()

        val parentFirstName = registrationForm.parentFirstName
        val parentLastName = registrationForm.parentLastName

        var registerParameters = NumeraWebApi.RegisterParameters()
        registerParameters.domain = domain
        registerParameters.gatewayType = gatewayType
        registerParameters.firstName = registrationForm.firstName
        registerParameters.lastName = registrationForm.lastName
        registerParameters.guardianFirstName = parentFirstName
        registerParameters.guardianLastName = parentLastName
        // The email address is sent both as the user name and as the email.
        registerParameters.userName = registrationForm.email
        registerParameters.password = registrationForm.password
        registerParameters.email = registrationForm.email
        registerParameters.domainData = null
        registerParameters.country = registrationForm.countryCode
        registerParameters.crmAgreement = registrationForm.contactOptIn
        registerParameters.dateOfBirth = registrationForm.dateOfBirth
        registerParameters.applicationId = applicationId
        registerParameters.appCultureCode = appLocale
        registerParameters.phoneCultureCode = phoneCultureCode
        registerParameters.consents = consents
        registerParameters.details = registrationForm.details

        val numeraApiHeaders = NumeraApiUtil.numeraApiHeaders
        // runCatching turns any exception from the call into a failure value instead of letting it
        // escape the flow; the failure branch below emits it as ErrorResult with status -1.
        val signupResult = runCatching {
            serviceDirectory.numeraWebApi()
                .registerUser(numeraApiHeaders, registerParameters)
        }

        signupResult.exceptionOrNull()?.printStackTrace()

        if (signupResult.isFailure) {
            val errorMessage = signupResult.exceptionOrNull()?.let {
                AppUtils.describeError(it)
            } ?: let {
                "Registration Unknown Error"
            }
            emit(SignupResult.ErrorResult(errorMessage, -1))
        } else {
            val registrationResponse = signupResult.getOrThrow()
            // This check runs before the status switch and does not end the flow. After raising
            // error 1450 and the "ns_invalid_device" analytics event, processing goes on to the
            // status handling below.
            if (registrationResponse.reason == "wrongDeviceForUser" || registrationResponse.status == 20) {
                sendErrorEvent(1450)
                val bundle = Bundle()
                bundle.putString("app_error_reason", "ns_invalid_device")
                ServiceDirectory.INSTANCE.analyticsManager.logAsEventOrNFException(
                    "app_error ",
                    bundle
                )
            }

            when (registrationResponse.status) {
                // For 411 and 429 the API's error message is used as a format string that receives
                // data.data.limit. dataCode falls back to 0 when data or its code is null.
                // ServerBaseRepository is not told about these statuses.
                411,
                429 -> {
                    // Limit errors: the message is formatted with the limit from the response data
                    val message =
                        String.format(
                            NumeraApiUtil.getErrorMessage(registrationResponse),
                            registrationResponse.data?.data?.limit
                        )

                    emit(
                        SignupResult.ErrorResult(
                            errorMessage = message,
                            statusCode = registrationResponse.status,
                            dataCode = registrationResponse.data?.code ?: 0
                        )
                    )
                    return@flow
                }

                else -> {
                    // Pass the response status on to ServerBaseRepository
                    ServerBaseRepository.onProgress(registrationResponse.status)

                    // A response without a result becomes ErrorResult, carrying the API's error
                    // message and the response status.
                    if (Objects.isNull(registrationResponse.result)) {
                        emit(
                            SignupResult.ErrorResult(
                                errorMessage = NumeraApiUtil.getErrorMessage(registrationResponse),
                                statusCode = registrationResponse.status
                            )
                        )
                        return@flow
                    } else if (registrationResponse.result?.userToken == null) {
                        sendErrorEvent(1446)
                        val bundle = Bundle()
                        bundle.putString("app_error_reason", "ns_invalid_token")
                        ServiceDirectory.INSTANCE.analyticsManager.logAsEventOrNFException(
                            "app_error ",
                            bundle
                        )

                        emit(
                            SignupResult.ErrorResult(
                                errorMessage = "Unexpected userToken = null",
                                statusCode = 0
                            )
                        )
                        return@flow
                    } else {
                        // The stored account always keeps the date of birth that was submitted,
                        // whatever the response returned in that field.
                        registrationResponse.result
                            ?.dateOfBirth = registerParameters.dateOfBirth
                        val accountInfo: NumeraWebApi.AuthenticationResult =
                            registrationResponse.result!!
                        // The account is switched before SuccessResult is emitted, so a collector
                        // that reacts to success already finds the new account active.
                        createAccount(accountInfo, parentFirstName, parentLastName)
                        emit(SignupResult.SuccessResult)
                    }
                }
            }
        }
    }.onStart { emit(SignupResult.InProgressResult) }
}
