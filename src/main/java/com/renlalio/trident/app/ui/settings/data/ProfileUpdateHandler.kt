/*
 * Sends a profile edit to the remote web API and reports how it went as a cold Flow of
 * UpdateResult. updateProfileStep is the entry point. It calls requestProfileUpdate, which
 * combines the form fields with the domain and gateway from the startup system configuration, the
 * stored user token and the app locale string. The raw response status goes to
 * ServerBaseRepository.onProgress. A non-null result is mapped to profile info and saved in
 * ProfileSessionStore. Nothing is sent until the flow is collected, and each new collection sends
 * the request again.
 */
package com.renlalio.trident.app.ui.settings.data

import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.core.appConfig.SystemConfiguration
import com.renlalio.trident.app.repository.ServerBaseRepository
import app.norrenix.StartUpManager
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.numera.NumeraApiUtil
import com.renlalio.trident.app.services.numera.NumeraWebApi
import com.renlalio.trident.app.ui.libreview.data.LibreAccountMapper
import com.renlalio.trident.app.ui.libreview.data.ProfileSessionStore
import com.renlalio.trident.app.ui.libreview.data.form.ProfileUpdateForm
import com.renlalio.trident.app.util.AppUtils
import com.freestylelibre3.app.de.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ProfileUpdateHandler(
    private val serviceDirectory: ServiceDirectory
) {

    private val TAG: String = ProfileUpdateHandler::class.java.name
    private var profileUpdateForm: ProfileUpdateForm? = null
    private val application: TridentMainApplication = serviceDirectory.application
    private val startupManager: StartUpManager = StartUpManager.INSTANCE

    /**
     * Idle is never emitted in this class. Failure carries a message and a status code, which is
     * -1 when no response was received.
     */
    sealed class UpdateResult {
        object Idle : UpdateResult()
        object Success : UpdateResult()
        class Failure(val errorMessage: String, val statusCode: Int) : UpdateResult()
    }

    private suspend fun requestProfileUpdate(params: ProfileUpdateForm): NumeraWebApi.NumeraResponse<NumeraWebApi.ProfileFetchResult2> {
        // If no system configuration is available, domain and gateway are sent as null rather than
        // stopping the request.
        val systemConfig: SystemConfiguration? = startupManager.getSystemConfiguration()
        val domain: String? = systemConfig?.newYuDomain
        val gateway: String? = systemConfig?.newYuGateway
        val userToken = ProfileSessionStore.getUserToken()
        val appCulture = application.getString(R.string.appLocale)

        var parameters = NumeraWebApi.ProfileUpdateParameters2()
        parameters.domain = domain
        parameters.gatewayType = gateway
        parameters.userToken = userToken
        parameters.firstName = params.firstName
        parameters.lastName = params.lastName
        parameters.guardianFirstName = params.parentFirstName
        parameters.guardianLastName = params.parentLastName
        // The form's email is sent as both the username and the email address.
        parameters.userName = params.email
        parameters.email = params.email
        parameters.domainData = null
        parameters.country = params.countryCode
        parameters.dateOfBirth = params.dateOfBirth
        parameters.appCultureCode = appCulture

        val headers = NumeraApiUtil.numeraApiHeaders

        return serviceDirectory.numeraWebApi().updateProfile2(headers, parameters)

    }

    /**
     * Each collection emits exactly one value: a Failure from the catch branch, a Failure for a
     * null result, or Success.
     */
    fun updateProfileStep(profileUpdateForm: ProfileUpdateForm): Flow<UpdateResult> = flow {
        this@ProfileUpdateHandler.profileUpdateForm = profileUpdateForm

        // Any throwable from building or sending the request becomes a Failure with code -1. The
        // fixed text is used when describeError returns null.
        val response = try {
            requestProfileUpdate(profileUpdateForm)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            emit(
                UpdateResult.Failure(
                    AppUtils.describeError(throwable) ?: "Update Profile Unknown Error",
                    -1
                )
            )
            return@flow
        }

        // The status is reported before the result is checked, so both the success and the
        // server-error paths pass through it.
        ServerBaseRepository.onProgress(response.status)

        val result = response.result
        if (result == null) {
            emit(
                UpdateResult.Failure(
                    NumeraApiUtil.getErrorMessage(response),
                    response.status
                )
            )
        } else {
            // Date of birth and country are overwritten with the submitted form values, so the
            // stored profile keeps what the user entered for those two fields.
            val userProfile = LibreAccountMapper.toProfileInfo(result).apply {
                dateOfBirth = profileUpdateForm.dateOfBirth
                country = profileUpdateForm.countryCode
            }
            ProfileSessionStore.updateAccountProfile(userProfile)
            emit(UpdateResult.Success)
        }
    }
}
