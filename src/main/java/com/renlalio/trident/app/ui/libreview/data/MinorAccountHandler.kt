/*
 * Checks a date of birth against the numera web API and reports the outcome as a cold Flow of
 * MinorCheckResult: Loading first, then Known or Error. The call uses the gateway from the startup
 * configuration, the device country code and the shared numera headers. Exceptions thrown by the
 * call are caught and become Error with code -1. A response whose result is null becomes Error
 * carrying the response status.
 */
package com.renlalio.trident.app.ui.libreview.data

import app.norrenix.StartUpManager
import com.renlalio.trident.app.repository.ServerBaseRepository
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.numera.NumeraApiUtil
import com.renlalio.trident.app.util.AppUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class MinorAccountHandler(
	val serviceDirectory: ServiceDirectory
) {
	private val startupManager = StartUpManager.INSTANCE

	sealed class MinorCheckResult {
		class Known(val isMinor: Boolean) : MinorCheckResult()
		class Error(val errorMessage: String, val errorCode: Int) : MinorCheckResult()
		object Loading : MinorCheckResult()
	}

	fun checkIfMinor(dateOfBirth: String): Flow<MinorCheckResult> = flow {
		emit(MinorCheckResult.Loading)

		// A missing configuration or gateway falls back to an empty string instead of failing
		// before the request.
		val gateway = startupManager.systemConfiguration?.newYuGateway ?: ""
		val countryCode = AppUtils.getCountryCode()
		val headers = NumeraApiUtil.numeraApiHeaders
		val result = runCatching {
			val api = serviceDirectory.numeraWebApi()
			api.checkMinor(headers, gateway, countryCode, dateOfBirth)
		}.onFailure {
			it.printStackTrace()
		}

		when {
			result.isSuccess -> {
				val response = result.getOrThrow()
				ServerBaseRepository.onProgress(response.status)
				// Only a null payload counts as an error, and its message and status code come
				// from the response itself.
				val data = response.result as Boolean?
				if (data == null) {
					emit(MinorCheckResult.Error(NumeraApiUtil.getErrorMessage(response), response.status))
				} else {
					emit(MinorCheckResult.Known(data))
				}
			}

			// A code of -1 marks a failure where no server response was produced.
			result.isFailure -> emit(
				MinorCheckResult.Error(
					AppUtils.describeError(result.exceptionOrNull()!!) ?: "Minor Check Unknown Error",
					-1
				)
			)
		}
	}
}
