/*
 * Drives the LibreView login screen by turning account, agreement and start-up stage checks into
 * events that the UI observes. Collaborators come lazily from Bootstrapper, and two LiveEvent
 * streams carry the results: one for login and navigation, one for password reset. Most methods
 * first write stage values into the start-up, agreements and account managers, then emit a single
 * event, so the stages are already set when the UI reacts. finishLogin branches on the last
 * account mode and the last login. Its paths end in processNextStage, which posts one event chosen
 * from the agreement state.
 */
package com.renlalio.trident.app.ui.libreview.viewModel

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.norrenix.StartUpManager
import com.renlalio.trident.app.core.alarms.model.TridentMainActivityManager
import com.renlalio.trident.app.database.managers.DataRetentionManager
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.labeling.LabelingService
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.agreements.data.AgreementsManager
import com.renlalio.trident.app.ui.common.LiveEvent
import com.renlalio.trident.app.ui.libreview.data.LibreAccountLoginHandler
import com.renlalio.trident.app.ui.libreview.data.LibreAccountManager
import com.renlalio.trident.app.ui.libreview.data.PasswordRecoverHandler
import com.renlalio.trident.app.ui.libreview.data.form.LoginForm
import com.renlalio.trident.app.ui.settings.data.UnitSettings
import com.renlalio.trident.app.upload.LibreViewManager
import com.renlalio.trident.app.util.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ViewModel class representing logic of the LibreView login screen
 */
class LibreAccountLoginViewModel : ViewModel() {
    /**
     * Each collaborator is fetched on first access, not when the ViewModel is built, so
     * Bootstrapper must be ready by the first method call that touches it.
     */
    private val serviceDirectory: ServiceDirectory by lazy {
        Bootstrapper.getServiceDirectory()
    }
    private val tridentMainActivityManager: TridentMainActivityManager by lazy {
        Bootstrapper.getTridentMainActivityManager()
    }
    private val libreAccountManager: LibreAccountManager by lazy {
        Bootstrapper.getLibreAccountManager()
    }
    private val agreementsManager: AgreementsManager by lazy {
        Bootstrapper.getAgreementsManager()
    }
    private val startUpManager: StartUpManager by lazy {
        Bootstrapper.getStartUpManager()
    }
    private val loginHandler: LibreAccountLoginHandler by lazy {
        Bootstrapper.getLoginHandler()
    }
    private val passwordRecoverHandler: PasswordRecoverHandler by lazy {
        Bootstrapper.getPasswordRecoverHandler()
    }

    /**
     * Live Event instance describing current state of the LibreView login screen
     */
    private val loginLiveEvent: LiveEvent<LoginEvent> = LiveEvent()

    /**
     * Live Event instance describing current state of reset password for LibreView account.
     */
    private val resetPasswordLiveEvent: LiveEvent<ResetPasswordEvent> = LiveEvent()

    /**
     * Describes possible states of the login screen.
     */
    sealed class LoginEvent {
        // Stateless states are singleton objects, so observers can match them by identity.
        object NavigateBackState : LoginEvent()
        object AccountlessState : LoginEvent()
        object LoginSuccessState : LoginEvent()
        object SignedInState : LoginEvent()
        object NavigateAdultRegistrationEvent : LoginEvent()
        object NavigateChildRegistrationEvent : LoginEvent()
        object NavigateCountryConfirmationEvent : LoginEvent()
        object NavigateCreateAccountState : LoginEvent()
        object NavigateCreateNewAccountEvent : LoginEvent()
        object HipaaAcceptanceState : LoginEvent()
        object NavigateHomeState : LoginEvent()
        object NavigateOsCompatibilityState : LoginEvent()
        object PrivacyNoticeState : LoginEvent()
        object ResearchAcceptanceState : LoginEvent()
        object NorreNixState : LoginEvent()
        object TermsOfUseState : LoginEvent()
        object OpenHomeState : LoginEvent()
        object ActionHomeState : LoginEvent()
        object NavigateStartupState : LoginEvent()

        // A new instance is made per error; errorInfo holds the handler's message,
        // AppUtils.describeError output, or a fixed fallback text.
        class LoginErrorEvent(val errorInfo: String) : LoginEvent()
        object LoadingState : LoginEvent()
        object ShowChangeDeviceState : LoginEvent()
    }

    /**
     * Describes possible states of reset password for LibreView account.
     */
    sealed class ResetPasswordEvent {
        /**
         * errorInfo is copied from the errorMessage of a failed reset result.
         */
        class ResetPasswordErrorEvent(val errorInfo: String): ResetPasswordEvent()
        class ResetPasswordMessageEvent(private val username: String, private val message: String): ResetPasswordEvent()
        object ResetPasswordSentEvent : ResetPasswordEvent()
    }

    /**
     * Read-only check of the main activity stage; it changes no state.
     */
    fun isNavigateSettingsStage(): Boolean {
        return tridentMainActivityManager.getTridentMainActivityStage() == TridentMainActivityManager.TridentMainActivityStage.NavigateSettings
    }

    fun isConnectedAppsStage(): Boolean {
        return tridentMainActivityManager.getTridentMainActivityStage() == TridentMainActivityManager.TridentMainActivityStage.NavigateConnectedApps
    }

    /**
     * Gets biometric status
     */
    fun isLibreFeatureEnabled(): Boolean {
        // Called on the LibreAccountManager type, not on the lazily fetched instance, so it does
        // not trigger that lazy lookup.
        return LibreAccountManager.isVitaminCWarningFirstStartEnabled()
    }

    /**
     * Handles login state change.
     */
    fun handleLoginStateChange() {
        // These three flags are cleared before routing, so they end up false even when the account
        // stage matches no branch.
        agreementsManager.displayTermsOfUseNotice = false
        agreementsManager.displayPrivacyNotice = false
        agreementsManager.navigateBack = false

        val accountStage = libreAccountManager.getAccountStage()
        // Maps four account stages one-to-one to navigation events; any other stage emits nothing.
        // It uses value, not postValue, so it must run on the main thread.
        when (accountStage) {
            LibreAccountManager.AccountStage.NavigateCountryConfirmation -> {
                loginLiveEvent.value = LoginEvent.NavigateCountryConfirmationEvent
            }
            LibreAccountManager.AccountStage.NavigateAdultRegistration -> {
                loginLiveEvent.value = LoginEvent.NavigateAdultRegistrationEvent
            }
            LibreAccountManager.AccountStage.NavigateChildRegistration -> {
                loginLiveEvent.value = LoginEvent.NavigateChildRegistrationEvent
            }
            LibreAccountManager.AccountStage.NavigateCreateNewAccount -> {
                loginLiveEvent.value = LoginEvent.NavigateCreateNewAccountEvent
            }
            else -> {}
        }
    }

    /**
     * Emits event when logout is complete
     */
    fun onLogoutComplete() {
        // The event is set synchronously after sign-out returns, so observers see AccountlessState
        // only once signOut has finished.
        LibreAccountManager.signOut()

        loginLiveEvent.value = LoginEvent.AccountlessState
    }

    /**
     * Updates stages after user interacts with continue through a delete warning popup from the login screen.
     */
    fun processContinueDeleteWarning() {
        // All cleanup runs on the IO dispatcher, which is why the result is sent with postValue
        // rather than value.
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                Bootstrapper.getAppCore().terminateSensor()
                // commit writes synchronously, so the zeroed value is stored before the data purge
                // starts.
                Bootstrapper.getSharedPreferences().edit()
                    .putLong("SENSOR_ENDING_AT", 0).commit()

                // Called without arguments here, while processDifferentAccountSignIn passes true.
                DataRetentionManager.purgeData()

                // Delete User Data
                LibreAccountManager.resetSessionData()

                // Steps run in order with no catch, so a throw in any of them ends the coroutine
                // before LoginSuccessState is posted.
                LibreAccountManager.setDefaultGlucoseSettings()

                // Reset preferences
                AppUtils.getDefaultServingSize()?.let { servingSize ->
                    UnitSettings.setServingSize(servingSize.toFloat())
                }

                // Emitted only after every reset step has returned.
                loginLiveEvent.postValue(LoginEvent.LoginSuccessState)
            }
        }
    }

    /**
     * Makes necessary post-login action after user navigates from the login screen.
     */
    fun navigateAfterLogin() {
        // Cleared first so that both branches leave the landing flag false.
        libreAccountManager.setLandingScreenGetStartedNow(false)

        // For a different account than the last login, the flow goes to the agreements
        // create-account stage with the account graph popped; otherwise it goes to country
        // confirmation. In both cases the stages are set before the event is emitted.
        if (hasPendingDifferentAccount()) {
            startUpManager.setStartUpStage(StartUpManager.StartUpStage.NavigateAgreements)
            agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateCreateAnAccount)
            libreAccountManager.setAccountStage(LibreAccountManager.AccountStage.PopGraph)
            loginLiveEvent.value = LoginEvent.NavigateCreateAccountState
        } else {
            startUpManager.setStartUpStage(StartUpManager.StartUpStage.NavigateAccount)
            libreAccountManager.setAccountStage(LibreAccountManager.AccountStage.NavigateCountryConfirmation)
            loginLiveEvent.value = LoginEvent.NavigateCountryConfirmationEvent
        }
    }

    /**
     * Finishes user's login to their LibreView account.
     */
    fun finishLogin(dbRecordsAlreadyDeleted: Boolean) {
        // Stages are set before branching, so every path below starts with home as the target and
        // both graphs popped.
        tridentMainActivityManager.setTridentMainActivityStage(TridentMainActivityManager.TridentMainActivityStage.NavigateHome)
        agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.PopGraph)
        libreAccountManager.setAccountStage(LibreAccountManager.AccountStage.PopGraph)

        // Acceptance is reset to false here; only applyConnectedAppsFlag can set it back to true
        // before processNextStage reads it.
        libreAccountManager.setUserAcceptedAgreements(false)
        LibreViewManager.updateUploadRecordsLimit()

        // Example: accountless last time and the last login was this account or none, so local
        // setup is completed and agreements are checked. Accountless with another account, or a
        // logged-in mode with a different account, leads to a full reset. Same account in
        // logged-in mode only rechecks updated agreements.
        if (libreAccountManager.wasLastAccountModeAccountless()) {
            if (libreAccountManager.isLastLoginAccountOrNone()) {
                clearLocalData()
                checkAgreementsAndNavigate()
            } else {
                processDifferentAccountSignIn(dbRecordsAlreadyDeleted)
            }
        } else if (libreAccountManager.isLastLoginAccount()) {
            checkUpdatedAgreements()
        } else {
            processDifferentAccountSignIn(dbRecordsAlreadyDeleted)
        }
    }

    /**
     * Navigates after login to confirm agreements
     */
    fun navigateToAgreementsCreate() {
        // Sets the same three stages as navigateToCreateAccountAgreements and emits no event; the
        // caller handles navigation.
        startUpManager.setStartUpStage(StartUpManager.StartUpStage.NavigateAgreements)
        agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateCreateAnAccount)
        libreAccountManager.setAccountStage(LibreAccountManager.AccountStage.PopGraph)
    }

    fun setAccountFlag(onboardingComplete: Boolean) {
        // Passes the onboarding flag straight to the account manager.
        libreAccountManager.updateReceiverId(onboardingComplete)
    }

    /**
     * Handles post-login navigation to sensor results
     */
    fun navigateToSensorResults() {
        // Leaves the agreements stage unchanged and pops only the account graph.
        startUpManager.setStartUpStage(StartUpManager.StartUpStage.NavigateSensorResults)
        libreAccountManager.setAccountStage(LibreAccountManager.AccountStage.PopGraph)
    }

    /**
     * Navigates after login to confirm agreements
     */
    fun navigateToCreateAccountAgreements() {
        startUpManager.setStartUpStage(StartUpManager.StartUpStage.NavigateAgreements)
        agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateCreateAnAccount)
        libreAccountManager.setAccountStage(LibreAccountManager.AccountStage.PopGraph)
    }

    /**
     * Navigates back to the landing screen.
     */
    fun navigateToLanding() {
        // Sets the landing stage before emitting, so the start-up flow finds it already set.
        startUpManager.setStartUpStage(StartUpManager.StartUpStage.LandingScreen)
        loginLiveEvent.value = LoginEvent.NavigateStartupState
    }

    /**
     * Handles go action after login button click.
     * @param credentialForm contains credentials form data.
     */
    fun btnLoginClick(credentialForm: LoginForm) {
        // catch sits before onEach, so it handles only exceptions from the login flow itself; once
        // it runs, the flow completes and no later results arrive.
        loginHandler.login(credentialForm)
            .catch { exception ->
                val errorMessage = AppUtils.describeError(exception) ?: "LoginHandler Unknown Error"
                loginLiveEvent.postValue(LoginEvent.LoginErrorEvent(errorMessage))
            }
            .onEach { loginResult ->
                when (loginResult) {
                    // Each handler result maps to exactly one screen event.
                    LibreAccountLoginHandler.LoginResult.Blocked -> {
                        loginLiveEvent.postValue(LoginEvent.ShowChangeDeviceState)
                    }
                    LibreAccountLoginHandler.LoginResult.Loading -> {
                        loginLiveEvent.postValue(LoginEvent.LoadingState)
                    }
                    is LibreAccountLoginHandler.LoginResult.LoginError -> {
                        loginLiveEvent.postValue(LoginEvent.LoginErrorEvent(loginResult.errorMessage))
                    }
                    is LibreAccountLoginHandler.LoginResult.Success -> {
                        // onEach runs in viewModelScope's main-thread context, which is why value
                        // is allowed here.
                        loginLiveEvent.value = LoginEvent.SignedInState
                    }
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Handles forgot password button click event (reset password).
     * @param recoverEmail contains email to be recovered.
     */
    fun onForgotPasswordClick(recoverEmail: String) {
        // flowOn moves only the upstream reset work to IO; onEach still runs in viewModelScope's
        // context.
        passwordRecoverHandler.reset(recoverEmail)
            .flowOn(Dispatchers.IO)
            .onEach { resetResult ->
                when (resetResult) {
                    PasswordRecoverHandler.ResetResult.Pending -> {
                        // Pending means the reset request was sent, so the UI shows the sent
                        // confirmation.
                        resetPasswordLiveEvent.postValue(ResetPasswordEvent.ResetPasswordSentEvent)
                    }
                    is PasswordRecoverHandler.ResetResult.Error -> {
                        resetPasswordLiveEvent.postValue(ResetPasswordEvent.ResetPasswordErrorEvent(resetResult.errorMessage))
                        // Besides the error event, a fixed reason is logged to analytics through
                        // ServiceDirectory.INSTANCE rather than the lazy serviceDirectory field.
                        val bundle = Bundle()
                        bundle.putString("app_error_reason", "ns_invalid_user_name")
                        ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error ", bundle)
                    }
                    is PasswordRecoverHandler.ResetResult.Success -> {
                        // Carries the username and message from the success result.
                        resetPasswordLiveEvent.postValue(ResetPasswordEvent.ResetPasswordMessageEvent(
                                username = resetResult.username,
                                message = resetResult.message))
                    }
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Gets reset password events as LiveData.
     */
    fun getResetPasswordEvents(): LiveData<ResetPasswordEvent> {
        // Returned as LiveData so callers can observe but cannot emit.
        return resetPasswordLiveEvent
    }

    /**
     * Gets login events as LiveData.
     */
    fun getLoginEvents(): LiveData<LoginEvent> {
        // Returned as LiveData so only this ViewModel can emit login events.
        return loginLiveEvent
    }

    /**
     * Gets current username
     */
    fun getCurrentUsername(): String? {
        // Nullable result passed through unchanged from the account manager.
        return libreAccountManager.getUserEmail()
    }

    /**
     * Checks whether a sign-in with a different account is pending.
     */
    fun hasPendingDifferentAccount(): Boolean {
        // Used by navigateAfterLogin to choose between the create-account path and the
        // country-confirmation path.
        return libreAccountManager.isDifferentAccountThanLastLogin()
    }

    /**
     * Resets account state after a sign-in with a different account and proceeds to the next stage.
     */
    private fun processDifferentAccountSignIn(dbRecordsAlreadyDeleted: Boolean) {
        // On IO, the five acceptance and setup flags are cleared first, then records are purged
        // unless dbRecordsAlreadyDeleted is true. Example: true skips the purge and goes straight
        // to processNextStage.
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                agreementsManager.storeHasAcceptedTermsOfUse(false)
                agreementsManager.storeHasAcceptedPrivacyNotice(false)
                libreAccountManager.setSignInUserCompletedUnitsOfMeasure(false)
                libreAccountManager.setSignInUserCompletedGlucoseReading(false)
                libreAccountManager.setSignInUserCompletedAlarmsTutorial(false)
                try {
                    if (!dbRecordsAlreadyDeleted) {
                        DataRetentionManager.purgeData(true)
                    }
                } catch (initException: ExceptionInInitializerError) {
                    // Only ExceptionInInitializerError is logged and absorbed; other throwables
                    // still run finally and then propagate.
                    Logger.error(javaClass.canonicalName, initException.message)
                } finally {
                    // In finally, so the next stage is chosen even when the purge throws; it
                    // launches its own coroutine.
                    processNextStage()
                }
            }
        }
    }

    /**
     * Performs action to proceed to the next stage in the login/registration flow
     */
    private fun processNextStage() {
        // The first split is on whether agreements are accepted; each branch sets the agreements
        // stage, and some set the start-up stage, before yielding one event. Example: accepted,
        // not accountless, last login is this account, so the stage becomes NavigateSensorResults,
        // the agreements graph is popped, and NorreNixState is posted.
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // The whole if expression evaluates to a LoginEvent, so exactly one postValue
                // happens per call.
                loginLiveEvent.postValue(if (!libreAccountManager.hasUserAcceptedAgreements()) {
                    startUpManager.setStartUpStage(StartUpManager.StartUpStage.NavigateAgreements)

                    // Not accepted and previously accountless with the same or no account: the
                    // checks run in the order privacy, HIPAA, research, then sensor results. A
                    // different account goes to terms of use.
                    if (libreAccountManager.wasLastAccountModeAccountless()) {
                        if (libreAccountManager.isLastLoginAccountOrNone()) {

                            // Privacy notice comes first here, while the logged-in branch below
                            // checks terms of use first.
                            if (libreAccountManager.shouldShowPrivacyNotice()) {
                                agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigatePrivacyNotice)
                                LoginEvent.PrivacyNoticeState
                            } else if (shouldRedirectToAgreements()) {
                                agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateHIPAANotice)
                                LoginEvent.HipaaAcceptanceState
                            } else if (isAccountConnectedApps()) {
                                agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateResearchNotice)
                                LoginEvent.ResearchAcceptanceState
                            } else {
                                agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.PopGraph)
                                startUpManager.setStartUpStage(StartUpManager.StartUpStage.NavigateSensorResults)
                                LoginEvent.NorreNixState
                            }

                        } else {
                            agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateTermsOfUseNotice)
                            LoginEvent.TermsOfUseState
                        }
                    } else if (libreAccountManager.isLastLoginAccount()) {
                        if (isPendingAccountSetup()) {
                            agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateTermsOfUseNotice)
                            LoginEvent.TermsOfUseState
                        }

                         else if (libreAccountManager.shouldShowPrivacyNotice()) {
                            agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigatePrivacyNotice)
                            LoginEvent.PrivacyNoticeState
                        } else if (isAccountConnectedApps()) {
                            agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateResearchNotice)
                            LoginEvent.ResearchAcceptanceState
                        } else if (shouldRedirectToAgreements()) {
                            agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateHIPAANotice)
                            LoginEvent.HipaaAcceptanceState
                        }  else {
                            agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.PopGraph)
                            startUpManager.setStartUpStage(StartUpManager.StartUpStage.NavigateSensorResults)
                            LoginEvent.NorreNixState
                        }

                    } else {
                        agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateTermsOfUseNotice)
                        LoginEvent.TermsOfUseState
                    }

                } else if (libreAccountManager.wasLastAccountModeAccountless()) {
                    if (libreAccountManager.isLastLoginAccountOrNone()) {
                        if (shouldRedirectToAgreements()) {
                            agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateHIPAANotice)
                            LoginEvent.HipaaAcceptanceState
                        } else if (isAccountConnectedApps()) {
                            agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateResearchNotice)
                            LoginEvent.ResearchAcceptanceState
                        } else {
                            startUpManager.setStartUpStage(StartUpManager.StartUpStage.NavigateSensorResults)
                            agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.PopGraph)
                            LoginEvent.NorreNixState
                        }
                    } else {
                        agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateTermsOfUseNotice)
                        LoginEvent.TermsOfUseState
                    }
                } else if (libreAccountManager.isLastLoginAccount()) {
                    startUpManager.setStartUpStage(StartUpManager.StartUpStage.NavigateSensorResults)
                    agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.PopGraph)
                    LoginEvent.NorreNixState
                } else {
                    agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateTermsOfUseNotice)
                    LoginEvent.TermsOfUseState
                })
            }
        }
    }

    /**
     * Checks agreements and navigates
     */
    private fun checkAgreementsAndNavigate() {
        // if privacy notice version updated remove accepted by user status
        val privacyNoticeInfo =
            agreementsManager.privacyNoticeAgreementInfo
        // null clears acceptance of an updated notice, so the == true check in
        // applyConnectedAppsFlag fails and the notice is shown again.
        if (privacyNoticeInfo != null && privacyNoticeInfo.updated) {
            agreementsManager.storeHasAcceptedPrivacyNotice(null)
        }

        // Accountless mode applies the flag unconditionally; same-account mode applies it only
        // when terms are accepted exactly true; any other case changes nothing. processNextStage
        // then runs in all cases.
        if (libreAccountManager.wasLastAccountModeAccountless()) {

            applyConnectedAppsFlag()

        } else if (libreAccountManager.isLastLoginAccount()) {

            if (agreementsManager.getHasAcceptedTermsOfUse() == true) {
                applyConnectedAppsFlag()
            }
        }

        processNextStage()
    }

    /**
     * Clears local data
     */
    private fun clearLocalData() {
        // Delegates to a call on the LibreAccountManager type; no local storage is cleared
        // directly in this method.
        LibreAccountManager.completeSignInUserSetup()
    }

    /**
     * Checks updated agreements
     */
    private fun checkUpdatedAgreements() {
        // if terms of use updated remove accepted by user status
        val termsOfUseInfo =
            agreementsManager.termsOfUseAgreementInfo
        // null removes acceptance of updated terms, so the == true check in
        // checkAgreementsAndNavigate fails.
        if (termsOfUseInfo != null && termsOfUseInfo.updated) {
            agreementsManager.storeHasAcceptedTermsOfUse(null)
        }

        // check privacy notice & navigation
        checkAgreementsAndNavigate()
    }

    /**
     * Applies connected apps status
     */
    private fun applyConnectedAppsFlag() {
        // Acceptance becomes true only when the privacy notice is accepted exactly true and no
        // research consent is pending. Example: null privacy acceptance leaves it false, as set in
        // finishLogin.
        if (agreementsManager.getHasAcceptedPrivacyNotice() == true) {
            // set high alerts
            if (!libreAccountManager.shouldShowResearchConsent()) {
                libreAccountManager.setUserAcceptedAgreements(true)
            }
        }
    }

    /**
     * Checks for redirection to agreements
     */
    private fun shouldRedirectToAgreements(): Boolean {
        // With HIPAA disabled, this never redirects. When logged out, it redirects unless the
        // notice is accepted exactly true, so null counts as not accepted. When logged in, it
        // redirects when the type-level consent check is false.
        return if (agreementsManager.isHipaaEnabled()) {
            (!libreAccountManager.isLoggedIn() && (libreAccountManager.getHipaaNoticeAccepted() != true)) ||
                    (libreAccountManager.isLoggedIn() && !LibreAccountManager.hasHipaaConsent())
        } else {
            false
        }
    }

    /**
     * Checks connected apps acceptance status
     */
    private fun isAccountConnectedApps(): Boolean {
        // True when research consent must still be shown; processNextStage then routes to the
        // research notice.
        return libreAccountManager.shouldShowResearchConsent()
    }

    /**
     * Checks account setup. (TOU Updated)
     */
    private fun isPendingAccountSetup(): Boolean {
        // True when terms of use must be shown; only the logged-in, not-yet-accepted branch of
        // processNextStage checks it.
        return libreAccountManager.shouldShowTermsOfUse()
    }

    /**
     * The app-config SignInOptional flag (what libreAccountManager.isSignInOptional() returns).
     */
    fun isSignInOptional(): Boolean {
        // Passes the flag through unchanged.
        return libreAccountManager.isSignInOptional()
    }
}
