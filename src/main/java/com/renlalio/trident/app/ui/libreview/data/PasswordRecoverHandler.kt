/*
 * Validates a recovery email, asks the numera web API to reset the password, and reports progress
 * as a cold Flow of ResetResult. An invalid email emits a single Error and no Pending; otherwise
 * Pending comes before an Error or a Success. A response flagged as the wrong device also posts a
 * StatusEvent on the EventBus and logs an analytics event before the payload is examined.
 * Exceptions inside the request, including a null domain or gateway hitting `!!`, are caught and
 * mapped to Error.
 */
package com.renlalio.trident.app.ui.libreview.data

import android.os.Bundle
import app.event.StatusEvent
import app.glucose3.ErrorCategory
import app.norrenix.StartUpManager
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.numera.NumeraApiUtil
import com.renlalio.trident.app.services.numera.NumeraWebApi
import com.renlalio.trident.app.ui.common.InputValidator
import com.renlalio.trident.app.util.AppUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class PasswordRecoverHandler(
	val serviceDirectory: ServiceDirectory
) {
	private val startupManager = StartUpManager.INSTANCE

	sealed class ResetResult {
		object Pending : ResetResult()
		class Error(val errorMessage: String) : ResetResult()
		class Success(val username: String, val message: String) : ResetResult()
	}

	/**
	 * The event's id string is the numeric code itself, so 1450 becomes "1450", filed under the
	 * AppException category.
	 */
	private fun sendStatusEvent(errorCode: Int) {
		val statusEvent = StatusEvent(
			errorCode.toString(),
			errorCode,
			ErrorCategory.AppException.rawValue,
			true
		)
		EventBus.getInstance().sendEvent(statusEvent)
	}

	fun reset(recoverEmail: String): Flow<ResetResult> = flow {
		val validation = InputValidator.validateEmail(recoverEmail, serviceDirectory.application.baseContext)
		if (validation is InputValidator.ValidationResult.Invalid) {
			emit(ResetResult.Error(validation.errorMsg))
			// Ending the flow here means no network request is made for an address that failed
			// validation.
			return@flow
		}

		emit(ResetResult.Pending)

		val configuration = startupManager.systemConfiguration
		val domain = configuration?.newYuDomain
		val gateway = configuration?.newYuGateway
		val headers = NumeraApiUtil.numeraApiHeaders
		val result = runCatching {
			val api = serviceDirectory.numeraWebApi()
			api.resetPassword(headers, domain!!, gateway!!, recoverEmail)
		}.onFailure {
			it.printStackTrace()
		}

		when {
			result.isSuccess -> {
				val response = result.getOrThrow()
				// Either the reason text or status 20 triggers the report, and the flow still goes
				// on to emit a result below.
				if (response.reason == "wrongDeviceForUser" || response.status == 20) {
					// Report the wrong-device error to the app and to analytics
					sendStatusEvent(1450)
					val firebaseParams = Bundle()
					firebaseParams.putString("app_error_reason", "ns_invalid_device")
					ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error ", firebaseParams)
				}
				// A null payload becomes an Error built from the response, and a non-null one must
				// carry both userName and message.
				val data = response.result as NumeraWebApi.PasswordResetResult?
				if (data == null) {
					emit(ResetResult.Error(NumeraApiUtil.getErrorMessage(response)))
				} else {
					emit(ResetResult.Success(data.userName!!, data.message!!))
				}
			}

			// The message comes from describeError, with fixed fallback text when that returns
			// null.
			result.isFailure -> emit(
				ResetResult.Error(
					AppUtils.describeError(result.exceptionOrNull()!!) ?: "Reset Password Unknown Error"
				)
			)

		}
	}
}
