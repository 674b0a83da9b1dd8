/*
 * Builds the HTTP headers for Numera API calls and turns numeric response statuses into localised
 * error text. The headers are rebuilt on every read from the current configuration and login. Both
 * message methods first pick a string resource id and then resolve it through the application
 * context, so the returned text is in whatever locale the app has at call time.
 */
package com.renlalio.trident.app.services.numera

import android.os.Build
import android.os.Bundle
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.ui.libreview.data.LibreAccountManager
import com.freestylelibre3.app.de.R
import app.norrenix.StartUpManager

/**
 * Helper/Utility class for the NewYuApi
 */
object NumeraApiUtil {

    /**
     * Returns the standard HTTP headers to be used for API calls
     */
    @JvmStatic
    val numeraApiHeaders: Map<String, String>
        get() {
            // A null configuration or a missing login does not drop the header; the API key or
            // token is simply sent as an empty string.
            val systemConfiguration = StartUpManager.INSTANCE.systemConfiguration
            val apiKey = systemConfiguration?.newYuApiKey ?: ""
            val authToken =
                LibreAccountManager.getAccountLoginInfo()?.userToken ?: ""
            return mapOf(
                    "Content-Type" to "application/json",
                    "Platform" to "Android",
                    "Version" to "3.6.0",
                    "Abbott-ADC-App-Platform" to fullVersion,
                    "Accept-Language" to ServiceDirectory.INSTANCE.application.getString(R.string.appLocale),
                    "x-api-key" to apiKey,
                    "x-newyu-token" to authToken
            )
        }



    private fun logAuthError(event: String, reason: String?) {

    }

    /**
     * Joins the device's OS release with a fixed app version string; for example, a release of 13
     * gives "Android/13/FSL3/3.6.0.11193".
     */
    @JvmStatic
    val fullVersion: String
        get() = "Android/" + Build.VERSION.RELEASE + "/FSL3/3.6.0.11193"

    /**
     * For example, status 25 first logs an invalid-password event and then returns the
     * invalidPasswordErrorMessage text, while any status not listed returns errorMsgUnexpected.
     */
    fun getErrorMessage(response: NumeraWebApi.NumeraResponse<*>): String {
        val resourceId: Int
        resourceId = when (response.status) {
            0 -> R.string.numera_api_call_success
            10 -> {
                logAuthError(".nsInvalidUser", response.reason)
                R.string.invalidLoginErrorMessage
            }
            11, 12 -> R.string.accountAlreadyRegisteredErrorMessage
            50, 52 -> R.string.invalidAccountRegionErrorMessage
            51 -> R.string.professionalAccountAlreadyRegisteredErrorMessage
            27 -> R.string.nonExistentUserErrorMessage
            30 -> R.string.invalidRegistrationErrorMessage
            15 -> R.string.invalidNetworkDomainErrorMessage
            16 -> R.string.invalidAppKeyErrorMessage
            29 -> R.string.invalidEmailAddressErrorMessage
            20 -> R.string.changeDeviceMessage
            25 -> {
                logAuthError(".nsInvalidPassword", response.reason)
                R.string.invalidPasswordErrorMessage
            }
            // Besides returning the generic network message, these two statuses also send an
            // app_error analytics event whose reason is ns_invalid_token.
            5, 24 -> {
                logAuthError(".nsInvalidToken", "")
                val bundle = Bundle()
                bundle.putString("app_error_reason", "ns_invalid_token")
                ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error ", bundle)
                R.string.defaultNetworkErrorMessage
            }
            // For these two statuses the message depends on the nested data code; for example,
            // code 16 gives ruleSequential, and a null data object gives errorMsgUnexpected.
            411, 429 -> {
                when (response.data?.code) {
                    12 -> R.string.createNewPassword_ruleContext
                    15 -> R.string.createNewPassword_ruleRepeat
                    16 -> R.string.createNewPassword_ruleSequential
                    17 -> R.string.createNewPassword_ruleDictionary
                    60 -> R.string.loginFailure_ruleLockout
                    else -> R.string.errorMsgUnexpected
                }
            }

            37 -> R.string.errorVersionCheckFailed
            else -> R.string.errorMsgUnexpected
        }
        return ServiceDirectory.INSTANCE.application.getString(resourceId)
    }

    fun getDeleteAccountErrorMessage(response: NumeraWebApi.NumeraResponse<*>): String {
        val resourceId: Int
        // The data code is checked before the status, so a lockout (code 60) reports
        // deleteAccountFailure even when the status is 10.
        if (response.data?.code == 60) {
            // Lockout
            resourceId = R.string.deleteAccountFailure
        } else {
            resourceId = when (response.status) {
                10 -> R.string.invalidProfileUpdatePassword
                24, 500, 60 -> R.string.deleteAccountFailure
                26, 20 -> R.string.deleteAccountFailure
                else -> R.string.errorMsgUnexpected
            }
        }
        return ServiceDirectory.INSTANCE.application.getString(resourceId)
    }

}
