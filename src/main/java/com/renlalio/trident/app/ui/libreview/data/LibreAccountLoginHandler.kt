/*
 * Signs a user in against the remote account service and reports progress as a flow of login
 * states. `login` reads the system configuration and API headers on the IO dispatcher and builds
 * authentication parameters from the form. It then calls the web API and maps the response status
 * to a `LoginResult`. On the success path, `processAuthentication` records the sign-in type,
 * forwards consents to the agreements callback and switches account settings to the mapped
 * account. Error statuses post a displayed status event on the event bus, and some also log
 * analytics events.
 */
package com.renlalio.trident.app.ui.libreview.data

import android.os.Bundle
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.repository.ProgressListener
import com.renlalio.trident.app.repository.ServerBaseRepository
import com.renlalio.trident.app.services.ApplicationServices
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.services.numera.NumeraApiUtil
import com.renlalio.trident.app.services.numera.NumeraWebApi
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.agreements.data.ResultCallback
import com.renlalio.trident.app.ui.common.StringProvider
import com.renlalio.trident.app.ui.libreview.data.form.LoginForm
import com.renlalio.trident.app.util.AppUtils
import com.renlalio.trident.app.util.ErrorDescriber
import com.freestylelibre3.app.de.R
import app.glucose3.ErrorCategory
import app.event.StatusEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onStart
import app.norrenix.StartUpHost

class LibreAccountLoginHandler(
  private val serviceDirectory: ApplicationServices,
  private val agreementsManager: ResultCallback,
  private val libreAccountManager: LibreViewSettings,
  private val startupManager: StartUpHost,
  private val appUtils: ErrorDescriber = AppUtils,
  private val resources: StringProvider = Bootstrapper.getResourceProvider(),
  private val serverBaseRepository: ProgressListener = ServerBaseRepository
) {
  /**
   * Status codes compared against the response status; the two license codes share one branch.
   */
  private companion object {
    private const val STATUS_INVALID_LOGIN = 10
    private const val STATUS_BLOCKED = 20
    private const val STATUS_LICENSE_ACCEPTANCE_REQUIRED = 411
    private const val LICENSE_ACCEPTANCE_REQUIRED = 429
  }
  /**
   * The flow is cold, so nothing runs until it is collected, and each collection repeats the whole
   * request.
   */
  fun login(credentialForm: LoginForm): Flow<LoginResult> =
    flow<LoginResult> {
      // Only the configuration and header reads run on IO. Every emit happens after `withContext`
      // returns, which keeps emission in the collector's context as flows require.
      withContext(Dispatchers.IO) {
        Pair(
          first = startupManager.systemConfiguration,
          second = NumeraApiUtil.numeraApiHeaders
        )
      }.let { (labelingSystemConfiguration, orgHeaderStr) ->
        val numeraDomain = labelingSystemConfiguration?.newYuDomain
        val gatewayType = labelingSystemConfiguration?.newYuGateway
        val cultureCode = resources.getString(R.string.appLocale)

        val authenticateParams = NumeraWebApi.AuthenticateParameters().apply {
          domain = numeraDomain
          this.gatewayType = gatewayType
          userName = credentialForm.email
          password = credentialForm.password
          setDevice = credentialForm.setDevice
          applicationId = appUtils.getDescription()
          appCultureCode = cultureCode
        }
        // Any exception from the call is wrapped as a failure, so the branches below see either a
        // response or an error rather than a thrown exception.
        val res =
          try {
            val accountProfileResults = serviceDirectory.numeraWebApi().authenticateUser(
              orgHeaderStr, authenticateParams
            )
            Result.success(accountProfileResults)
          } catch (e: Throwable) {
            e.printStackTrace()
            Result.failure<NumeraWebApi.NumeraResponse<NumeraWebApi.AuthenticationResult>>(e)
          }
        if (!res.isFailure) {      // Request succeeded
          // Response Payload attached to the "Success" status contains:
          // -- NumeraWebApi.AuthenticationResult.userToken
          // and other data.
          //
          val accountProfileResults = res.getOrThrow()
          // Statuses other than the three listed groups all fall through to the success path in
          // `else`.
          when (accountProfileResults.status) {
            // The user sees the localized invalid-login message first. After that, two analytics
            // events sharing one timestamp are logged, and `return` ends the flow.
            STATUS_INVALID_LOGIN -> {
              // Log error event.
              postErrorEvent(1410)

              val invalidLoginMsg = resources.getString(R.string.invalidLoginErrorMessage)
              emit(LoginResult.LoginError(invalidLoginMsg))

              val timestamp = AppClock.getCurrentTime().time

              // Log analytics
              ServiceDirectory.INSTANCE.analyticsManager.logAsEventOrNFException(
                AnalyticsKeys.AuthFailureType.FSLLAuthFailure.key,
                Bundle().apply {
                  putString("type ", AnalyticsKeys.AuthFailureType.LVAuthFailure.key)
                  putLong("timestamp ", timestamp)
                }
              )
              // Log dashboard metrics event
              ServiceDirectory.INSTANCE.analyticsManager.logAsEventOrNFException(
                "app_error ", Bundle().apply {
                  putLong("timestamp ", timestamp)
                  putString("app_error_reason", "ns_invalid_user")
                }
              )
              return@flow
            }
            // Emits `Blocked` and logs the metric. No early return is needed because nothing
            // follows the `when`.
            STATUS_BLOCKED -> {
              // Log error event.
              postErrorEvent(1450)
              emit(LoginResult.Blocked)
              //Log Dashboard metrics event
              ServiceDirectory.INSTANCE.analyticsManager.logAsEventOrNFException(
                "app_error ",
                Bundle().apply {
                  putString("app_error_reason", "ns_invalid_device")
                }
              )
            }
            // Only data code 60 emits an error message. Any other code, or missing data, emits
            // nothing after `Loading`.
            LICENSE_ACCEPTANCE_REQUIRED, STATUS_LICENSE_ACCEPTANCE_REQUIRED -> {
              accountProfileResults.data?.code?.let { errorCode ->
                when (errorCode) {
                  60 -> {
                    val msg = NumeraApiUtil.getErrorMessage(accountProfileResults)
                    emit(LoginResult.LoginError(msg))
                  }
                }
              }
            }
            else -> {
              // The raw status is passed to the progress listener before the payload is checked.
              serverBaseRepository.onProgress(accountProfileResults.status)
              // Return the payload containing authUser token.
              // Data type: NumeraWebApi.AuthenticationResult
              val authResult =
                accountProfileResults.result as NumeraWebApi.AuthenticationResult?

              if (authResult == null) {
                // With no payload, the error message is built from the response itself.
                val msg = NumeraApiUtil.getErrorMessage(accountProfileResults)
                emit(LoginResult.LoginError(msg))
                return@flow
              }

              // Posts event 1446 and stops before any account change when the token is missing.
              if (authResult.userToken == null) {
                postErrorEvent(1446)
                emit(
                  LoginResult.LoginError(
                    "Unexpected userToken = null"
                  )
                )
                return@flow
              }
              // Runs before `Success` is emitted, so by the time collectors see `Success` the
              // account switch has already happened.
              processAuthentication(authResult)

              emit(LoginResult.Success)
            }
          }
        } else {    // Request failed
          // Falls back to a fixed text when the describer returns null for the caught exception.
          val errorDesc = appUtils.describeError(res.exceptionOrNull()) ?: "Login Unknown Error"
          emit(LoginResult.LoginError(errorDesc))
        }
      }
    }.onStart { emit(LoginResult.Loading) }

  /**
   * Sets the sign-in type, forwards consents, maps the result to account info and then switches to
   * that account, all in this order.
   */
  private fun processAuthentication(result: NumeraWebApi.AuthenticationResult) {
    libreAccountManager.setSignInType("authenticateUser")
    // Consents are forwarded only when the response carries them.
    if (result.consents != null) agreementsManager.onResult(result.consents!!)
    val accountInfo = LibreAccountMapper.toAccountInfo(
      result,
      "authenticateUser"
    )

    libreAccountManager.switchToAccount(accountInfo)

  }

  /**
   * The error code serves as both the event's string id and its numeric code, posted as a
   * displayed `AppException` event.
   */
  private fun postErrorEvent(errorCode: Int) {
    val errEvent =
      StatusEvent(
        errorCode.toString(),
        errorCode,
        eventType = ErrorCategory.AppException.rawValue,
        display = true
      )
    EventBus.getInstance().sendEvent(errEvent)
  }

  /**
   * Collectors receive `Loading` first, then at most one of `LoginError`, `Blocked` or `Success`.
   */
  sealed class LoginResult {
    object Loading: LoginResult()
    class LoginError(val errorMessage: String): LoginResult()
    object Blocked: LoginResult()
    object Success: LoginResult()
  }

}
