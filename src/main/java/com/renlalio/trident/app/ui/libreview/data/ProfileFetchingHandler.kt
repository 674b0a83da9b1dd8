/*
 * Fetches the user profile as a cold Flow, so each collection reruns the request and emits
 * Loading, then exactly one Error or Success. The request is built from the system configuration's
 * domain and gateway plus the token in ProfileSessionStore, and a null configuration leaves those
 * fields null rather than stopping early.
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

internal class ProfileFetchingHandler(
	val serviceDirectory: ServiceDirectory,
) {

	sealed class ProfileState {
		object Loading : ProfileState()
		class Error(val errorMessage: String, val errorCode: Int) : ProfileState()
		class Success(val profileInfo: UserProfile) : ProfileState()
	}

	private val startupManager = StartUpManager.INSTANCE

	fun getProfile(): Flow<ProfileState> = flow {
		emit(ProfileState.Loading)

		val config = startupManager.systemConfiguration
		val domain = config?.newYuDomain
		val gatewayType = config?.newYuGateway
		val userToken = ProfileSessionStore.getUserToken()

		val params = NumeraWebApi.GetProfileParameters().apply {
			this.domain = domain
			this.gatewayType = gatewayType
			this.userToken = userToken
		}
		val headers = NumeraApiUtil.numeraApiHeaders

		// A thrown failure gets error code -1, kept apart from server status codes, and a fixed
		// message is used when describeError gives null; return@flow ends the flow so no Success
		// follows.
		val response = try {
			serviceDirectory.numeraWebApi().getProfile2(headers, params)
		} catch (t: Throwable) {
			t.printStackTrace()
			emit(ProfileState.Error(AppUtils.describeError(t) ?: "GetProfile Unknown Error", -1))
			return@flow
		}

		// Runs before the result is inspected, so the server status is reported for both outcomes.
		ServerBaseRepository.onProgress(response.status)

		val result = response.result
		// A missing result counts as failure whatever the status, and that status becomes the
		// error code.
		if (result == null) {
			emit(ProfileState.Error(NumeraApiUtil.getErrorMessage(response), response.status))
		} else {
			emit(ProfileState.Success(LibreAccountMapper.toProfileInfo(result)))
		}
	}
}
