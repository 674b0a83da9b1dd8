/*
 * Sends a consent update for one consent type and reports it as a Flow of Loading followed by
 * Error or Success. The consent value sent is read from LibreAccountManager, and the type string
 * itself is sent alongside it. On success clearConsentCache runs before the server status is
 * emitted.
 */
package com.renlalio.trident.app.ui.libreview.data

import app.norrenix.StartUpManager
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.numera.NumeraApiUtil
import com.renlalio.trident.app.services.numera.NumeraWebApi
import com.renlalio.trident.app.util.AppUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class UpdateConsentHandler(
	val serviceDirectory: ServiceDirectory,
) {

	/**
	 * Error carries only a message, with no code, and Success carries the response status.
	 */
	sealed class ConsentState {
		object Loading : ConsentState()
		class Error(val errorMessage: String) : ConsentState()
		class Success(val consentSuccess: Int) : ConsentState()
	}

	private val startupManager = StartUpManager.INSTANCE
	private val libreAccountManager = LibreAccountManager

	fun consent(consentType: String): Flow<ConsentState> = flow {
		val config = startupManager.systemConfiguration
		val domain = config?.newYuDomain
		val gatewayType = config?.newYuGateway
		val userToken = libreAccountManager.getAccountLoginInfo()?.userToken
		// Exact, case-sensitive match: "hipaa" sends the HIPAA status, while "HIPAA" or any other
		// string sends the RWE status.
		val consent = if (consentType == "hipaa") {
			libreAccountManager.getAccountUserHipaaStatus()
		} else {
			libreAccountManager.getAccountUserRweStatus()
		}

		val params = NumeraWebApi.GetConsentParameters().apply {
			this.domain = domain
			this.gatewayType = gatewayType
			this.userToken = userToken
			this.consent = consent
			// Sent unchanged, so the server receives the caller's string even when the RWE status
			// was chosen.
			type = consentType
		}
		val headers = NumeraApiUtil.numeraApiHeaders

		emit(ConsentState.Loading)

		val response = try {
			serviceDirectory.numeraWebApi().updateConsent(headers, params)
		} catch (t: Throwable) {
			// Thrown failures and server errors both reach collectors as a message alone.
			emit(ConsentState.Error(AppUtils.describeError(t) ?: "UpdateConsent Unknown Error"))
			return@flow
		}

		if (!response.isSuccessful()) {
			emit(ConsentState.Error(NumeraApiUtil.getErrorMessage(response)))
		} else {
			// Runs before Success is emitted, so anything it does is finished before collectors
			// react.
			clearConsentCache()
			emit(ConsentState.Success(response.status))
		}
	}

	private fun clearConsentCache() {
		// Intentionally empty.
	}
}
