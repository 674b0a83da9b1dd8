/*
 * Fetches the app compatibility verdict from the Numera web API and exposes it as a cold Flow of
 * CompatibilityResult. Each collection builds a request from the device arguments plus domain and
 * gateway taken from the startup system configuration, then calls getConfig. A thrown call or a
 * response lacking a numeric action yields ErrorResult; otherwise CompatibleResult carries the
 * parsed status and action code.
 */
package com.renlalio.trident.app.ui.libreview.data.form

import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.numera.NumeraApiUtil
import com.renlalio.trident.app.services.numera.NumeraWebApi
import com.renlalio.trident.app.util.AppUtils
import compatibility.CompatibilityStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onStart
import app.norrenix.StartUpManager

class GetConfigHandler(val serviceDirectory: ServiceDirectory) {

  /**
   * UnavailableResult marks the pending state before any response arrives.
   */
  sealed class CompatibilityResult {
    class ErrorResult(val errorMessage: String) : CompatibilityResult()
    object UnavailableResult : CompatibilityResult()
    class CompatibleResult(val compatibilityStatus: CompatibilityStatus, val actionCode: Int)
          : CompatibilityResult()
  }

  fun getCompatibility(
    deviceCountry: String,
    deviceAppVersion: String,
    model: String,
    manufacturer: String
  ): Flow<CompatibilityResult> = flow {
    val headers = NumeraApiUtil.numeraApiHeaders
    val systemConfiguration = StartUpManager.INSTANCE.systemConfiguration
    val domain = systemConfiguration?.newYuDomain
    val gatewayType = systemConfiguration?.newYuGateway
    val request = NumeraWebApi.GetConfigParameters().apply {
      country = deviceCountry
      appVersion = deviceAppVersion
      deviceModel = model
      deviceManufacturer = manufacturer
      this.domain = domain
      this.gatewayType = gatewayType
    }

    // A failed call ends the flow after one ErrorResult, using fallback text when the error has no
    // description.
    val res =
          try {
            serviceDirectory.numeraWebApi().getConfig(headers, request)
          } catch (t: Throwable) {
            t.printStackTrace()
            emit(CompatibilityResult.ErrorResult(
                  AppUtils.describeError(t) ?: "Minor Check Unknown Error"
            ))
            return@flow
          }

    val compatibility = res.result?.compatibility?.app
    // first: action code (0 when missing or not a number), second: action
    val codes = compatibility?.run {
      // Example: actionCode "x" with action "2" gives Pair(0, 2); action "y" gives a null second
      // value and an error.
      Pair(actionCode?.toIntOrNull() ?: 0, action?.toIntOrNull())
    }
    val action = codes?.second
    if (codes == null || action == null) {
      emit(CompatibilityResult.ErrorResult(NumeraApiUtil.getErrorMessage(res)))
      return@flow
    }

    emit(CompatibilityResult.CompatibleResult(
          CompatibilityStatus.fromRawValue(action), codes.first))
  }.onStart {
    // Emitted before the block runs, so collectors always see UnavailableResult first.
    emit(CompatibilityResult.UnavailableResult)
  }
}
