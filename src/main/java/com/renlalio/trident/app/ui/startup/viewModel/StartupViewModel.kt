/*
 * Picks the start-up screen to show and publishes it as one StartupUiState on a single LiveEvent
 * that the UI observes through startupUiState. processStage and resumeStartup switch on the shared
 * StartUpManager stage and hand off to a processor. Each processor reads account, agreements,
 * compatibility, sensor and tour state from process-wide managers, and many write new stage values
 * back before they post. On a first start, loadLabelingConfig loads the configuration on the IO
 * dispatcher and then routes from the saved stage or the landing stage. On an upgrade,
 * processAppUpgrade reloads the configuration and restores the stage saved before the upgrade. The
 * stages this class reads and writes live in singletons, so each routing decision depends on what
 * earlier calls left behind.
 */
package com.renlalio.trident.app.ui.startup.viewModel

import app.tour.TourStageStore
import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import braze.BrazeManager
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.core.alarms.model.TridentMainActivityManager
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigJsonResult
import com.renlalio.trident.app.core.appConfig.AppConfigSetup
import com.renlalio.trident.app.core.managers.ApplicationStateManager
import com.renlalio.trident.app.core.state.application.ApplicationStatus
import com.renlalio.trident.app.database.managers.SensorManager
import com.renlalio.trident.app.frameworks.alarms.AlarmManager
import com.renlalio.trident.app.repository.SensorBaseRepository
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.labeling.BrazeConfigList
import com.renlalio.trident.app.services.labeling.DownloadBrazeConfig
import com.renlalio.trident.app.services.notificationReceivers.BrazeConfigReceiver
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.agreements.data.AgreementsManager
import com.renlalio.trident.app.ui.common.LiveEvent
import com.renlalio.trident.app.ui.libreview.data.LibreAccountManager
import com.renlalio.trident.app.ui.startup.adapter.WelcomePagerAdapterData
import com.renlalio.trident.app.util.AlarmStatusChecker
import com.renlalio.trident.app.util.AppUtils
import com.freestylelibre3.app.de.R
import compatibility.CompatibilityStatus
import featuregate.Libre3FeatureGate
import glucosetour.GlucoseReadingTourManager
import app.norrenix.StartUpManager
import tour.UnitOfMeasureTourManager
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Apart from the LiveEvent and lazy caches, the class keeps no routing state of its own, so stage
 * changes made here are seen by every other user of the same managers.
 */
class StartupViewModel : ViewModel() {

    /**
     * Start-up state contents
     */
    sealed class StartupUiState {
        /**
         * Posted only by processAppUpgrade, after a successful configuration reload while the
         * alarm monitor is not running.
         */
        object PatchBootstrapState : StartupUiState()
        /**
         * Posted by loadLabelingConfig before any configuration work starts, so observers get a
         * neutral state while loading.
         */
        object IdleState : StartupUiState()
        object FinishActivityState : StartupUiState()
        /**
         * Every place that builds this state passes the same lazily built welcomePagerDataSet
         * list.
         */
        class TourContentState(val welcomePagerDataSet: ArrayList<WelcomePagerAdapterData>) : StartupUiState()
        object TermsOfUseState: StartupUiState()
        object AlarmsGraphState: StartupUiState()
        object ConfirmCountryState: StartupUiState()
        object CreateAccountState: StartupUiState()
        object CreateNewAccountState: StartupUiState()
        object GlucoseAlarmsTutorialState: StartupUiState()
        object GlucoseBgColorTutorialState: StartupUiState()
        object GlucoseReadingTutorialState: StartupUiState()
        object MyGlucoseTutorialState: StartupUiState()
        object DoNotDisturbState : StartupUiState()
        object PhoneSettingsTutorialState : StartupUiState()
        object TreatmentNonActionableTutorialState: StartupUiState()
        object TreatmentSymptomsTutorialState: StartupUiState()
        object TrendArrowTutorialState: StartupUiState()
        object VitaminCTutorialState: StartupUiState()
        object WelcomeTutorialState: StartupUiState()
        object HipaaAcceptanceState: StartupUiState()
        /**
         * Produced only when resolveStartFragment returns "HOME_FRAGMENT"; isUiSettled compares
         * the current value against this object.
         */
        object PostWelcomeSettledState: StartupUiState()
        object NewSensorApplyState: StartupUiState()
        object NewSensorScanState: StartupUiState()
        object NewSensorWarmupState: StartupUiState()
        object OsCompatibilityState: StartupUiState()
        object OsCompatibilityNavState: StartupUiState()
        object PhoneWarningsNoticeState: StartupUiState()
        object PrivacyNoticeState: StartupUiState()
        object ResearchAcceptanceState: StartupUiState()
        object LoginState: StartupUiState()
        object TermsOfUseAgainState: StartupUiState()
        object GlucoseAlarmsTutorialAltState: StartupUiState()
        object WelcomeTutorialAltState: StartupUiState()
        object ReviewSettingsState: StartupUiState()
        object UnitOfMeasureTutorialState: StartupUiState()
        object UnitOfMeasureFixedTutorialState: StartupUiState()
        object UnitOfMeasureSelectTutorialState: StartupUiState()
        /**
         * Posted from the IO dispatcher with postValue when loadConfig returns Failure or
         * FailureRemote.
         */
        object NetworkErrorState: StartupUiState()
    }

    /**
     * Lazy, so the directory is first read only when a configuration load needs the application.
     */
    private val serviceDirectory by lazy {
        ServiceDirectory.INSTANCE
    }

    /**
     * Exposed read-only as startupUiState. Main-thread paths assign value directly, and the
     * IO-dispatched branches of the configuration loaders use postValue.
     */
    private val startupUiLiveEvent = LiveEvent<StartupUiState>()

    private val agreementsManager: AgreementsManager =
        AgreementsManager

    /**
     * The instance from Bootstrapper sits beside static LibreAccountManager calls; signOut and
     * processNonAuthorizedUser use the static forms for the tutorial-completion flags.
     */
    private val libreAccountManager: LibreAccountManager by lazy {
        Bootstrapper.libreAccountManager
    }

    private val unitOfMeasureTourManager: UnitOfMeasureTourManager =
        UnitOfMeasureTourManager

    private val glucoseReadingTourManager: GlucoseReadingTourManager =
        GlucoseReadingTourManager

    /**
     * Only alarmsTourManagerStageCache is read from this store, in processAlarmsTourStage.
     */
    private val alarmsTourManager: TourStageStore =
        TourStageStore.INSTANCE

    /**
     * Used only as the argument to hasAlarmFlagSet in resolveStartFragment.
     */
    private val sharedPref: SharedPreferences =
        Bootstrapper.sharedPreferences

    private val sensorEventUtil: AlarmStatusChecker =
        Bootstrapper.alarmStatusChecker

    /**
     * Written only in signOut, which sets the logged-out application status.
     */
    private val applicationStateManager: ApplicationStateManager =
        Bootstrapper.appStateManager

    /**
     * Read once on first access and cached for the life of the view model. It is null when the key
     * is missing or its value is not a String, and processNonAuthorizedUser signs the user out in
     * that case.
     */
    private val userGlucoseUnit: String? by lazy {
        AppConfig.retrieveConfigurationForKey("UserGlucoseUnit") as? String
    }

    /**
     * Built once on first use and held in this field. The first page has zero for both ids, and
     * the other three pair a string resource with a drawable.
     */
    private val welcomePagerDataSet: ArrayList<WelcomePagerAdapterData> by lazy {
        arrayListOf(
            WelcomePagerAdapterData(0, 0),
            WelcomePagerAdapterData(R.string.checkGlucoseWithPhone, R.drawable.instantaccess),
            WelcomePagerAdapterData(R.string.actionableInsights, R.drawable.actionableinsights),
            WelcomePagerAdapterData(R.string.shareGlucoseInformation, R.drawable.shareglucoseinfo)
        )
    }

    private var mBrazeManager: BrazeManager? = null

    /**
     * function to evaluate OS compatibility
     */
    private fun processOsCompatibility() {
        // Reached for the NavigateAccount stage. The compatibility screen is shown only while the
        // account stage is one of the two compatibility stages; any other stage goes through the
        // full authorization routing.
        if (libreAccountManager.accountStage == LibreAccountManager.AccountStage.NavigateOSCompatibilityGetStarted
            || libreAccountManager.accountStage == LibreAccountManager.AccountStage.NavigateOSCompatibilitySignIn) {
            startupUiLiveEvent.value = StartupUiState.OsCompatibilityState
        } else {
            processAuthorizationStage()
        }
    }

    /**
     * function that processes signed out account
     */
    private fun processSignedOutAccount() {
        // The NavigateAgreements stage has no routing of its own and takes the same path as any
        // authorization check.
        processAuthorizationStage()
    }

    private fun processGlucoseReadingTutorial() {
        // Posts whichever tutorial state processGlucoseTour maps from the glucose tour's current
        // stage.
        startupUiLiveEvent.value = processGlucoseTour()
    }

    /**
     * Handles the NavigateSensorResults stage. The outer split is on checkAuthorization, which
     * blocks until setup completion is known, and then on whether a user is signed in. Sign-outs
     * and early returns end routing. The remaining cases fall through to the shared compatibility,
     * privacy and start-fragment choice at the bottom.
     */
    private fun processNonAuthorizedUser() {
        if (!checkAuthorization()) {
            if (!LibreAccountManager.isSignedInUser()) {
                startupUiLiveEvent.value = StartupUiState.TourContentState(welcomePagerDataSet)
                return
            } else {
                // signOut posts the welcome pager itself, so the method returns right after it to
                // avoid posting a second state.
                if (userGlucoseUnit == null) {
                    signOut()
                    return
                } else {
                    // Any one of the three tutorial flags set is enough to show the welcome pager;
                    // the flags are written below only when all three are false.
                    if (LibreAccountManager.hasSignInUserCompletedUnitsOfMeasure() || LibreAccountManager.hasSignInUserCompletedGlucoseReading() || LibreAccountManager.hasSignInUserCompletedAlarmsTutorial()) {
                        startupUiLiveEvent.value = StartupUiState.TourContentState(welcomePagerDataSet)
                        return
                    } else {
                        // Marking all three done here means the next pass through this branch,
                        // with setup still incomplete, stops at the welcome pager check above.
                        LibreAccountManager.setSignInUserCompletedUnitsOfMeasure(true)
                        LibreAccountManager.setSignInUserCompletedGlucoseReading(true)
                        LibreAccountManager.setSignInUserCompletedAlarmsTutorial(true)
                        if (CompatibilityStatus.isCompatibilityCheckEnabled() && CompatibilityStatus.status != null && TridentMainActivityManager.startOSCompatibilityFragmentFromTridentMainActivity) {
                            startupUiLiveEvent.value = StartupUiState.OsCompatibilityNavState
                        } else if (agreementsManager.getHasAcceptedPrivacyNotice() == false) {
                            startupUiLiveEvent.value = StartupUiState.PrivacyNoticeState
                            return
                        } else {
                            startupUiLiveEvent.value = stageForStartFragment()
                            return
                        }
                    }
                }
            }
        } else {
            // Setup is complete. A signed-in user without a glucose unit is signed out; otherwise
            // routing continues to the shared block below.
            if (LibreAccountManager.isSignedInUser()) {
                if (userGlucoseUnit == null) {
                    signOut()
                    return
                }
            } else {
                // An accountless user without a stored glucose unit is signed out the same way as
                // a signed-in one.
                if (LibreAccountManager.isAccountlessMode() && userGlucoseUnit == null) {
                    signOut()
                    return
                }
                // A previous login exists but none of the three tutorials is marked done. All
                // three are marked done and routing matches the signed-in branch above.
                if (LibreAccountManager.getLastAccountLoginInfo() != null
                    && !LibreAccountManager.hasSignInUserCompletedUnitsOfMeasure()
                    && !LibreAccountManager.hasSignInUserCompletedGlucoseReading()
                    && !LibreAccountManager.hasSignInUserCompletedAlarmsTutorial()) {
                    LibreAccountManager.setSignInUserCompletedUnitsOfMeasure(true)
                    LibreAccountManager.setSignInUserCompletedGlucoseReading(true)
                    LibreAccountManager.setSignInUserCompletedAlarmsTutorial(true)
                    if (CompatibilityStatus.isCompatibilityCheckEnabled() && CompatibilityStatus.status != null && TridentMainActivityManager.startOSCompatibilityFragmentFromTridentMainActivity) {
                        startupUiLiveEvent.value = StartupUiState.OsCompatibilityNavState
                    } else if (agreementsManager.getHasAcceptedPrivacyNotice() == false) {
                        startupUiLiveEvent.value = StartupUiState.PrivacyNoticeState
                        return
                    } else {
                        startupUiLiveEvent.value = stageForStartFragment()
                        return
                    }
                }
            }
        }
        // shared navigation, also reached after the OS compatibility state was posted above
        if (CompatibilityStatus.isCompatibilityCheckEnabled() && CompatibilityStatus.status != null && TridentMainActivityManager.startOSCompatibilityFragmentFromTridentMainActivity) {
            startupUiLiveEvent.value = StartupUiState.OsCompatibilityNavState
        } else if (agreementsManager.getHasAcceptedPrivacyNotice() == false) {
            startupUiLiveEvent.value = StartupUiState.PrivacyNoticeState
        } else {
            startupUiLiveEvent.value = stageForStartFragment()
        }
    }

    /**
     * Start-up function to show the review settings state
     */
    private fun processFeedbackStage() {
        // Reached for NavigateTutorialUnitOfMeasure. It shows review settings rather than the unit
        // tour, which processUnitOfMeasureTour handles only from the logged-in branch of
        // processAuthorizationStage.
        startupUiLiveEvent.value = StartupUiState.ReviewSettingsState
    }

    /**
     * Function to evaluate agreements
     */
    private fun agreementsFragmentName(): String {
        // Starts from the sensor-apply fragment and overrides it with the first pending update in
        // the order terms, privacy, phone warnings. Example: a privacy update pending while not
        // logged in leaves "newSensorApplyFragment", and because of the else-if the phone warnings
        // update is not checked.
        var navigateTo = "newSensorApplyFragment"
        if (agreementsManager.termsOfUseAgreementUpdate) {
            navigateTo = "termsOfUseAcceptanceFragment"
        } else if (agreementsManager.privacyNoticeAgreementUpdate) {
            if (libreAccountManager.isLoggedIn) { // account specific
                navigateTo = "privacyNoticeAcceptanceFragment"
            }
        } else if (agreementsManager.phoneWarningsUpdate) {
            navigateTo = "phoneWarningsNoticeAcceptanceFragment"
        }
        return navigateTo
    }

    /**
     * Function to evaluate account stages
     */
    private fun processAuthorizationStage() {
        // The branches are tried in order (logged in, accountless, create-account flag, agreements
        // stage, account stage, fallback), and only the first match runs.
        when {
            libreAccountManager.isLoggedIn == true -> {
                // A just-created account takes over the accountless consents, is marked as having
                // accepted every agreement, and has the update flags cleared. The create flag is
                // reset first so a later pass does not repeat this.
                if (libreAccountManager.getCreateAnAccount() == true) {
                    libreAccountManager.setCreateAnAccount(false)
                    agreementsManager.storeHasAcceptedTermsOfUse(true)
                    agreementsManager.termsOfUseAgreementUpdate = false
                    agreementsManager.storeHasAcceptedPrivacyNotice(true)
                    agreementsManager.privacyNoticeAgreementUpdate = false
                    libreAccountManager.setResearchConsent(libreAccountManager.accountlessResearchConsent)
                    agreementsManager.setHipaaAcceptedIfEnabled(libreAccountManager.hipaaNoticeAccepted)
                    agreementsManager.storeHasAcceptedPhoneWarningsNotice(true)
                    agreementsManager.phoneWarningsUpdate = false
                    libreAccountManager.setUserAcceptedAgreements(true)
                    // Example: last mode accountless with low alert on gives flags false, the
                    // unit-of-measure stage and review settings; with low alert off it gives flags
                    // true and the start fragment. A last mode that was not accountless always
                    // gives review settings.
                    if (libreAccountManager.wasLastAccountModeAccountless()) {
                        if (libreAccountManager.isLowAlertEnabled) {
                            setAccountFlags(false)
                            StartUpManager.INSTANCE.startUpStage = StartUpManager.StartUpStage.NavigateTutorialUnitOfMeasure
                            startupUiLiveEvent.value = StartupUiState.ReviewSettingsState
                        } else {
                            setAccountFlags(true)
                            startupUiLiveEvent.value = stageForStartFragment()
                        }
                    } else {
                        setAccountFlags(false)
                        StartUpManager.INSTANCE.startUpStage = StartUpManager.StartUpStage.NavigateTutorialUnitOfMeasure
                        startupUiLiveEvent.value = StartupUiState.ReviewSettingsState
                    }
                } else if (!libreAccountManager.hasUserAcceptedAgreements()) {
                    // The stage is set to NavigateAgreements before any notice is chosen. The
                    // notices are checked in the order terms, privacy, research, phone warnings,
                    // and when none is needed the flow moves on to login.
                    StartUpManager.INSTANCE.startUpStage = StartUpManager.StartUpStage.NavigateAgreements
                    // navigateBack marks a return from the agreements flow. It is consumed here,
                    // the display flags are cleared, and the user goes straight to login instead
                    // of seeing the notices again.
                    if (!agreementsManager.navigateBack) {
                        if (isTermsOfUseNoticeNeeded()) {
                            agreementsManager.termsOfUseAgreementUpdate = true
                            agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateTermsOfUseNotice)
                            startupUiLiveEvent.value = StartupUiState.TermsOfUseState
                        } else if (libreAccountManager.shouldShowPrivacyNotice()) {
                            agreementsManager.privacyNoticeAgreementUpdate = true
                            agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigatePrivacyNotice)
                            startupUiLiveEvent.value = StartupUiState.PrivacyNoticeState
                        } else if (isResearchNoticeNeeded()) {
                            agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateResearchNotice)
                            startupUiLiveEvent.value = StartupUiState.ResearchAcceptanceState
                        } else if (isPhoneWarningsNeeded()) {
                            agreementsManager.phoneWarningsUpdate = true
                            agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigatePhoneWarningsNotice)
                            startupUiLiveEvent.value = StartupUiState.PhoneWarningsNoticeState
                        } else {
                            agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.PopGraph)
                            StartUpManager.INSTANCE.startUpStage = StartUpManager.StartUpStage.NavigateAccount
                            startupUiLiveEvent.value = StartupUiState.LoginState
                        }
                    } else {
                        agreementsManager.navigateBack = false
                        // The terms display flag is kept when the last mode was accountless or
                        // isLastLoginAccountOrNone is true; the privacy display flag is always
                        // cleared.
                        if (!libreAccountManager.wasLastAccountModeAccountless() && !libreAccountManager.isLastLoginAccountOrNone) {
                            agreementsManager.displayTermsOfUseNotice = false
                        }
                        agreementsManager.displayPrivacyNotice = false
                        agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.PopGraph)
                        StartUpManager.INSTANCE.startUpStage = StartUpManager.StartUpStage.NavigateAccount
                        startupUiLiveEvent.value = StartupUiState.LoginState
                    }
                } else if (StartUpManager.INSTANCE.startUpStage == StartUpManager.StartUpStage.NavigateAgreements) {
                    agreementsManager.phoneWarningsUpdate = true
                    agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigatePhoneWarningsNotice)
                    startupUiLiveEvent.value = StartupUiState.PhoneWarningsNoticeState
                } else if (StartUpManager.INSTANCE.startUpStage == StartUpManager.StartUpStage.NavigateTutorialUnitOfMeasure) {
                    startupUiLiveEvent.value = processUnitOfMeasureTour()
                } else if (StartUpManager.INSTANCE.startUpStage == StartUpManager.StartUpStage.NavigateTutorialGlucoseReading) {
                    startupUiLiveEvent.value = processGlucoseTour()
                } else {
                    // Example: last mode accountless with isLastLoginAccountOrNone true gives
                    // sensor results and the start fragment, while false gives review settings.
                    // When the last mode was not accountless, isLastLoginAccount decides between
                    // those same two outcomes.
                    agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.PopGraph)
                    if (libreAccountManager.wasLastAccountModeAccountless()) {
                        if (libreAccountManager.isLastLoginAccountOrNone) {
                            StartUpManager.INSTANCE.startUpStage = StartUpManager.StartUpStage.NavigateSensorResults
                            startupUiLiveEvent.value = stageForStartFragment()
                        } else {
                            StartUpManager.INSTANCE.startUpStage = StartUpManager.StartUpStage.NavigateTutorialUnitOfMeasure
                            startupUiLiveEvent.value = StartupUiState.ReviewSettingsState
                        }
                    } else if (libreAccountManager.isLastLoginAccount) {
                        StartUpManager.INSTANCE.startUpStage = StartUpManager.StartUpStage.NavigateSensorResults
                        startupUiLiveEvent.value = stageForStartFragment()
                    } else {
                        StartUpManager.INSTANCE.startUpStage = StartUpManager.StartUpStage.NavigateTutorialUnitOfMeasure
                        startupUiLiveEvent.value = StartupUiState.ReviewSettingsState
                    }
                }
            }
            // A user in accountless mode. The create-account flag is checked first, then the saved
            // start-up stage.
            libreAccountManager.isAccountlessMode() == true -> {
                if (libreAccountManager.getCreateAnAccount() == true) {
                    // The privacy notice comes first when it is needed, when it was explicitly not
                    // accepted, or when the agreements stage already points at it. Only after that
                    // are research consent, the alarms graph when HIPAA acceptance is needed, and
                    // the new-account form considered.
                    if (!libreAccountManager.shouldShowPrivacyNotice() && agreementsManager.getHasAcceptedPrivacyNotice() != false
                        && agreementsManager.getAgreementsStage() != AgreementsManager.AgreementsStage.NavigatePrivacyNotice
                    ) {
                        if (libreAccountManager.shouldShowResearchConsent()) {
                            startupUiLiveEvent.value = StartupUiState.ResearchAcceptanceState
                        } else if (isHipaaNeeded()) {
                            startupUiLiveEvent.value = StartupUiState.AlarmsGraphState
                        } else {
                            startupUiLiveEvent.value = StartupUiState.CreateNewAccountState
                        }
                    } else {
                        startupUiLiveEvent.value = StartupUiState.PrivacyNoticeState
                    }
                } else if (StartUpManager.INSTANCE.startUpStage == StartUpManager.StartUpStage.NavigateAgreements) {
                    // agreement form is up
                    when (agreementsManager.getAgreementsStage()) {
                        AgreementsManager.AgreementsStage.NavigateTermsOfUseNotice -> {
                            startupUiLiveEvent.value = StartupUiState.TermsOfUseState
                        }
                        AgreementsManager.AgreementsStage.NavigatePrivacyNotice -> {
                            startupUiLiveEvent.value = StartupUiState.PrivacyNoticeState
                        }
                        AgreementsManager.AgreementsStage.NavigatePhoneWarningsNotice -> {
                            startupUiLiveEvent.value = StartupUiState.PhoneWarningsNoticeState
                        }
                        else -> {
                            // Any other agreements stage, including a null one, opens the
                            // create-account form.
                            startupUiLiveEvent.value = StartupUiState.CreateAccountState
                        }
                    }
                } else if (StartUpManager.INSTANCE.startUpStage == StartUpManager.StartUpStage.NavigateAccount) {
                    // login or confirm country form is up
                    when (libreAccountManager.accountStage) {
                        LibreAccountManager.AccountStage.NavigateSignIn -> {
                            startupUiLiveEvent.value = StartupUiState.LoginState
                        }
                        LibreAccountManager.AccountStage.NavigateCountryConfirmation -> {
                            startupUiLiveEvent.value = StartupUiState.ConfirmCountryState
                        }
                        else -> {
                            // Any account stage other than sign-in or country confirmation uses
                            // the start fragment resolved from sensor and agreements state.
                            startupUiLiveEvent.value = stageForStartFragment()
                        }
                    }
                } else if (StartUpManager.INSTANCE.startUpStage == StartUpManager.StartUpStage.LandingScreen) {
                    // Accountless users still at the landing stage see the welcome pager.
                    startupUiLiveEvent.value = StartupUiState.TourContentState(welcomePagerDataSet)
                } else {
                    startupUiLiveEvent.value = stageForStartFragment()
                }
            }
            // A signed-out user who started account creation. The new-account form stays open only
            // while the account stage still points at it; otherwise the attempt is dropped.
            libreAccountManager.getCreateAnAccount() == true -> {
                if (libreAccountManager.accountStage == LibreAccountManager.AccountStage.NavigateCreateNewAccount) {
                    startupUiLiveEvent.value = StartupUiState.CreateNewAccountState
                } else {
                    // Clears every notice and consent answer collected during the abandoned
                    // attempt and pops both graphs, so the next start begins at the landing
                    // screen.
                    libreAccountManager.setCreateAnAccount(false)
                    libreAccountManager.phoneWarningsNoticeAccepted = false
                    libreAccountManager.hipaaNoticeAccepted = false
                    libreAccountManager.setTermsOfUseNoticeAccepted(false)
                    libreAccountManager.setPrivacyNoticeAccepted(false)
                    libreAccountManager.setAccountlessResearchConsent(false)
                    libreAccountManager.accountStage = LibreAccountManager.AccountStage.PopGraph
                    agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.PopGraph)
                    StartUpManager.INSTANCE.startUpStage = StartUpManager.StartUpStage.LandingScreen
                    startupUiLiveEvent.value = StartupUiState.TourContentState(welcomePagerDataSet)
                }
            }
            // Signed out while an agreement form is up. Phone warnings are not mapped in this
            // branch, so that stage, like any other unmapped one, goes back to the landing screen.
            StartUpManager.INSTANCE.startUpStage == StartUpManager.StartUpStage.NavigateAgreements -> {
                // agreement form is up
                when (agreementsManager.getAgreementsStage()) {
                    AgreementsManager.AgreementsStage.NavigateTermsOfUseNotice -> {
                        startupUiLiveEvent.value = StartupUiState.TermsOfUseState
                    }
                    AgreementsManager.AgreementsStage.NavigatePrivacyNotice -> {
                        startupUiLiveEvent.value = StartupUiState.PrivacyNoticeState
                    }
                    AgreementsManager.AgreementsStage.NavigateCreateAnAccount -> {
                        startupUiLiveEvent.value = StartupUiState.CreateAccountState
                    }
                    else -> {
                        StartUpManager.INSTANCE.startUpStage = StartUpManager.StartUpStage.LandingScreen
                        startupUiLiveEvent.value = StartupUiState.TourContentState(welcomePagerDataSet)
                    }
                }
            }
            // Only country confirmation survives a restart at the account stage; sign-in and every
            // other account stage fall back to the landing screen.
            StartUpManager.INSTANCE.startUpStage == StartUpManager.StartUpStage.NavigateAccount -> {
                // login or confirm country form is up
                if (libreAccountManager.accountStage == LibreAccountManager.AccountStage.NavigateCountryConfirmation) {
                    startupUiLiveEvent.value = StartupUiState.ConfirmCountryState
                } else {
                    StartUpManager.INSTANCE.startUpStage = StartUpManager.StartUpStage.LandingScreen
                    startupUiLiveEvent.value = StartupUiState.TourContentState(welcomePagerDataSet)
                }
            }
            else -> {
                StartUpManager.INSTANCE.startUpStage = StartUpManager.StartUpStage.LandingScreen
                startupUiLiveEvent.value = StartupUiState.TourContentState(welcomePagerDataSet)
            }
        }
    }
    /**
     * Writes the same value to all three tutorial-completion flags through the account manager
     * instance.
     */
    private fun setAccountFlags(state: Boolean) {
        libreAccountManager.setSignInUserCompletedUnitsOfMeasure(state)
        libreAccountManager.setSignInUserCompletedGlucoseReading(state)
        libreAccountManager.setSignInUserCompletedAlarmsTutorial(state)
    }

    /**
     * hipaaNoticeAccepted != true means a null level counts as not shared.
     */
    private fun isHipaaNeeded() : Boolean {
        // Always false for a logged-in user, so in processAuthorizationStage it can steer only the
        // accountless create-account path.
        return agreementsManager.isHipaaEnabled() && !libreAccountManager.isLoggedIn && libreAccountManager.hipaaNoticeAccepted != true
    }

    /**
     * The fourth and last notice checked in the agreements sequence. Example: logged in, phone
     * warnings accepted, no update, and a gate event other than phone warnings gives false, and
     * the user moves on to login.
     */
    private fun isPhoneWarningsNeeded() : Boolean {
        // Because && binds tighter than ||, the last clause reads as (!isLoggedIn &&
        // phoneWarningsNoticeAccepted != true). A signed-out user whose phoneWarningsNoticeAccepted is null or false
        // always needs the phone warnings, whatever the feature gate event.
        return (Libre3FeatureGate.currentEvent() == Libre3FeatureGate.AgreementsUpdateStep.NavigatePhoneWarningsNotice && (agreementsManager.getHasAcceptedPhoneWarningsNotice() != true || libreAccountManager.hasPhoneWarningsNoticeUpdate()))
                || (libreAccountManager.isLoggedIn && (agreementsManager.getHasAcceptedPhoneWarningsNotice() != true || libreAccountManager.hasPhoneWarningsNoticeUpdate()) )
                || !libreAccountManager.isLoggedIn && (libreAccountManager.phoneWarningsNoticeAccepted != true)
    }

    private fun isResearchNoticeNeeded() : Boolean {
        // While the gate event is the phone warnings step, research consent is never requested, so
        // the sequence goes from privacy straight to phone warnings.
        return Libre3FeatureGate.currentEvent() != Libre3FeatureGate.AgreementsUpdateStep.NavigatePhoneWarningsNotice && libreAccountManager.shouldShowResearchConsent()
    }

    private fun isTermsOfUseNoticeNeeded() : Boolean {
        // Example: logged in, terms accepted, no terms update and a gate event other than terms
        // makes the first two clauses false. The terms notice is then skipped and privacy is
        // checked next.
        return (Libre3FeatureGate.currentEvent() == Libre3FeatureGate.AgreementsUpdateStep.NavigateTermsOfUseNotice && ((agreementsManager.getHasAcceptedTermsOfUse() != true)  || (libreAccountManager.hasTermsOfUseUpdate())) )
                || (libreAccountManager.isLoggedIn && ((agreementsManager.getHasAcceptedTermsOfUse() != true || libreAccountManager.hasTermsOfUseUpdate()) && (!libreAccountManager.wasLastAccountModeAccountless() || !libreAccountManager.isLastLoginAccountOrNone)) )
                || (!libreAccountManager.isLoggedIn)
    }

    /**
     * Clears account flags, user token and graph stages, and sets the account mode to the signed-out
     * value. Always ends on the landing stage with the welcome pager.
     */
    private fun signOut() {
        // The tutorial flags are cleared first so that after signing in again
        // processNonAuthorizedUser sees all three as false and marks them itself.
        LibreAccountManager.setSignInUserCompletedUnitsOfMeasure(false)
        LibreAccountManager.setSignInUserCompletedGlucoseReading(false)
        LibreAccountManager.setSignInUserCompletedAlarmsTutorial(false)
        LibreAccountManager.setUserAcceptedAgreements(false)
        libreAccountManager.updateReceiverId(false)
        // The safe call leaves the account id untouched when there is no login info.
        libreAccountManager.accountLoginInfo?.accountId = null
        libreAccountManager.setUserToken(null)
        agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.PopGraph)
        libreAccountManager.accountStage = LibreAccountManager.AccountStage.PopGraph
        Libre3FeatureGate.setEvent(Libre3FeatureGate.AgreementsUpdateStep.Idle)
        // commit writes synchronously, so the value is stored before the account mode changes
        // below.
        Bootstrapper.sharedPreferences.edit().putBoolean("LAST_USER_ACCOUNT_ID", false).commit()
        LibreAccountManager.setUserAccountMode("accountUser_SignedOut")
        StartUpManager.INSTANCE.startUpStage = StartUpManager.StartUpStage.LandingScreen
        // Besides posting the landing screen, the global application status is also moved to
        // logged out.
        applicationStateManager.applicationStatus = ApplicationStatus.APPSTATELOGGEDOUT
        startupUiLiveEvent.value = StartupUiState.TourContentState(welcomePagerDataSet)
    }

    /**
     * Function to process alarms tour
     */
    private fun processAlarmsTour() {
        // Posts the alarms tutorial screen that matches the alarms tour's cached stage.
        startupUiLiveEvent.value = processAlarmsTourStage()
    }

    /**
     * Any stage not listed, including one never cached, falls back to the welcome tutorial.
     */
    private fun processAlarmsTourStage(): StartupUiState =
        when (alarmsTourManager.alarmsTourManagerStageCache) {
            TourStageStore.TourStage.NavigateGlucoseAlarmsTutorial -> StartupUiState.GlucoseAlarmsTutorialState
            TourStageStore.TourStage.NavigatePhoneSettingsTutorial -> StartupUiState.PhoneSettingsTutorialState
            TourStageStore.TourStage.NavigateDoNotDisturbFragment -> StartupUiState.DoNotDisturbState
            else -> StartupUiState.WelcomeTutorialState
        }

    /**
     * Function to evaluate glucose reading tour stage
     */
    private fun processGlucoseTour(): StartupUiState =
        when (glucoseReadingTourManager.currentStage()) {
            GlucoseReadingTourManager.GlucoseReadingTourStage.NavigateContinuousGlucoseReading -> StartupUiState.GlucoseReadingTutorialState
            GlucoseReadingTourManager.GlucoseReadingTourStage.NavigateCurrentGlucoseReading -> StartupUiState.MyGlucoseTutorialState
            GlucoseReadingTourManager.GlucoseReadingTourStage.NavigateGlucoseBGColorTutorialFragment -> StartupUiState.GlucoseBgColorTutorialState
            GlucoseReadingTourManager.GlucoseReadingTourStage.NavigateVitaminCTutorial -> StartupUiState.VitaminCTutorialState
            GlucoseReadingTourManager.GlucoseReadingTourStage.NavigateGlucoseNonActionableTreatmentDecisions -> StartupUiState.TreatmentNonActionableTutorialState
            GlucoseReadingTourManager.GlucoseReadingTourStage.NavigateGlucoseSensorDoesNotMatchTreatmentDecisions -> StartupUiState.TreatmentSymptomsTutorialState
            GlucoseReadingTourManager.GlucoseReadingTourStage.NavigateGlucoseTrendArrow -> StartupUiState.TrendArrowTutorialState
            // The explicit welcome stage and the else branch give the same state, so an unknown or
            // null tour stage also opens the welcome tutorial.
            GlucoseReadingTourManager.GlucoseReadingTourStage.NavigateWelcomeTutorialFragment -> StartupUiState.WelcomeTutorialState
            else -> StartupUiState.WelcomeTutorialState
        }

    /**
     * Function to process unit of measurement status
     */
    private fun processUnitOfMeasureTour(): StartupUiState =
            when (unitOfMeasureTourManager.currentStage()) {
                // Only the carbohydrates and fixed-unit stages are mapped; every other stage opens
                // the unit selection tutorial.
                UnitOfMeasureTourManager.UnitOfMeasureTourStage.NavigateCarbohydratesTourFragment -> StartupUiState.UnitOfMeasureTutorialState
                UnitOfMeasureTourManager.UnitOfMeasureTourStage.NavigateUnitOfMeasurementTutorialFixedFragment -> StartupUiState.UnitOfMeasureFixedTutorialState
                else -> StartupUiState.UnitOfMeasureSelectTutorialState
            }

    /**
     * function to map the start fragment to a UI state
     */
    private fun stageForStartFragment(): StartupUiState =
        when (resolveStartFragment()) {
            "newSensorApplyFragment" -> StartupUiState.NewSensorApplyState
            "newSensorScanFragment" -> StartupUiState.NewSensorScanState
            "newSensorWarmupFragment" -> StartupUiState.NewSensorWarmupState
            "HOME_FRAGMENT" -> StartupUiState.PostWelcomeSettledState
            "phoneWarningsNoticeAcceptanceFragment" -> StartupUiState.PhoneWarningsNoticeState
            "privacyNoticeAcceptanceFragment" -> StartupUiState.PrivacyNoticeState
            "termsOfUseAcceptanceFragment" -> StartupUiState.TermsOfUseState
            else -> StartupUiState.NewSensorApplyState
        }

    /**
     * function to schedule Braze config downloads when app messaging is enabled
     */
    private fun initBraze() {
        // The stored preference defaults to the app-messaging setting. Downloads are scheduled
        // only when both are true. Example: a stored false turns them off even when messaging is
        // enabled, and a stored true does nothing while messaging is disabled.
        val appMessaging = AppUtils.isAppMessagingEnabled(TridentMainApplication.appContext())
        val brazeStatusValue = AppUtils.PreferencesProvider().sharedPreferences.getBoolean("BRAZE_FLAG", appMessaging)
        if (brazeStatusValue && appMessaging) {
            BrazeConfigList.init()
            DownloadBrazeConfig.scheduleJob(TridentMainApplication.appContext())
            BrazeConfigReceiver.scheduleBrazeConfigDownload(TridentMainApplication.appContext())
        }
    }

    /**
     * function to load config
     */
    private fun loadLabelingConfig() {
        // Posted synchronously before the coroutine starts, so this call must run where value can
        // be set.
        startupUiLiveEvent.value = StartupUiState.IdleState
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // A non-empty cached configuration skips the download and resumes the saved stage
                // on the main dispatcher.
                val configList = AppConfig.retrieveAllConfiguration(true)
                if (configList.isNotEmpty()) {
                    withContext(Dispatchers.Main) { resetStartupStage() }
                } else {
                    // Setting this stage before the load makes resetState leave start-up alone
                    // while the configuration is still loading.
                    StartUpManager.INSTANCE.startUpStage = StartUpManager.StartUpStage.LoadingAppConfig
                    val result = AppConfigSetup.loadConfig(serviceDirectory.application, false)
                    when (result) {
                        is AppConfigJsonResult.Success -> {
                            initBraze()
                            // On success the stage becomes LandingScreen, so processStage reaches
                            // processLandingScreen, which launches its own main-dispatcher
                            // coroutine to post the welcome pager.
                            StartUpManager.INSTANCE.startUpStage = StartUpManager.StartUpStage.LandingScreen
                            AgreementsManager.applyUserSettingsFromConfig()
                            processStage()
                        }
                        is AppConfigJsonResult.Failure -> startupUiLiveEvent.postValue(StartupUiState.NetworkErrorState)
                        is AppConfigJsonResult.FailureRemote -> startupUiLiveEvent.postValue(StartupUiState.NetworkErrorState)
                        else -> Unit
                    }
                }
            }
        }
    }

    /**
     * function to process upgrade
     */
    private fun processAppUpgrade() {
        // Always reloads the configuration with the second loadConfig argument set to true, unlike
        // the first-start load, and routes only after it succeeds.
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val result = AppConfigSetup.loadConfig(serviceDirectory.application, true)
                when (result) {
                    is AppConfigJsonResult.Success -> {
                        // Restores the stage saved before the upgrade and then clears it, so a
                        // later upgrade pass cannot resume from a stale stage.
                        StartUpManager.INSTANCE.startUpStage = StartUpManager.INSTANCE.readPreviousStartUpStage()
                        StartUpManager.INSTANCE.setPreviousStartUpStage(null)
                        initBraze()
                        // While the alarm monitor is not running, the UI is asked to bootstrap
                        // first and the restored stage is not processed here.
                        if (!AlarmManager.getInstance().isMonitorRunning()) {
                            startupUiLiveEvent.postValue(StartupUiState.PatchBootstrapState)
                        } else {
                            withContext(Dispatchers.Main) { processStage() }
                        }
                    }
                    is AppConfigJsonResult.Failure -> startupUiLiveEvent.postValue(StartupUiState.NetworkErrorState)
                    is AppConfigJsonResult.FailureRemote -> startupUiLiveEvent.postValue(StartupUiState.NetworkErrorState)
                    else -> Unit
                }
            }
        }
    }

    /**
     * function to process landing fragment
     */
    private fun processLandingScreen() {
        // Launches on the main dispatcher so the value can be assigned even when processStage runs
        // inside an IO context, as it does after a successful configuration load.
        viewModelScope.launch(Dispatchers.Main) {
            startupUiLiveEvent.value = StartupUiState.TourContentState(welcomePagerDataSet)
        }
    }

    /**
     * Start-up function to process start-up stage
     */
    private fun resetStartupStage() {
        // A missing saved stage means the landing screen. The saved stage is also replaced by the
        // landing screen when the user is neither logged in nor accountless.
        StartUpManager.INSTANCE.startUpStage = StartUpManager.INSTANCE.readStartUpStage() ?: StartUpManager.StartUpStage.LandingScreen
        if (!libreAccountManager.isLoggedIn && !libreAccountManager.isAccountlessMode()) {
            StartUpManager.INSTANCE.startUpStage = StartUpManager.StartUpStage.LandingScreen
        }
        processStage()
    }

    /**
     * The main entry point. Compared with resumeStartup, it also handles LoadingAppConfig and
     * LandingScreen; stages with no mapping post nothing.
     */
    fun processStage() {
        when (StartUpManager.INSTANCE.startUpStage) {
            StartUpManager.StartUpStage.AppUpgrade -> processAppUpgrade()
            StartUpManager.StartUpStage.NavigateAccount -> processOsCompatibility()
            StartUpManager.StartUpStage.NavigateAgreements -> processSignedOutAccount()
            StartUpManager.StartUpStage.NavigateSensorResults -> processNonAuthorizedUser()
            StartUpManager.StartUpStage.NavigateTutorialUnitOfMeasure -> processFeedbackStage()
            StartUpManager.StartUpStage.NavigateTutorialGlucoseReading -> processGlucoseReadingTutorial()
            StartUpManager.StartUpStage.NavigateTutorialAlarms -> processAlarmsTour()
            StartUpManager.StartUpStage.LoadingAppConfig -> loadLabelingConfig()
            StartUpManager.StartUpStage.LandingScreen -> processLandingScreen()
            else -> Unit
        }
    }

    /**
     * Start-up function to sign in to an existing Account
     */
    fun signInWithAccount() {
        // The stage and account stage are written before posting, so a later processStage resumes
        // in the sign-in flow.
        StartUpManager.INSTANCE.startUpStage = StartUpManager.StartUpStage.NavigateAccount
        libreAccountManager.setLandingScreenGetStartedNow(false)
        libreAccountManager.accountStage = LibreAccountManager.AccountStage.NavigateSignIn
        // With the compatibility check enabled, sign-in first passes through the OS compatibility
        // screen.
        if (CompatibilityStatus.isCompatibilityCheckEnabled()) {
            startupUiLiveEvent.value = StartupUiState.OsCompatibilityState
        } else {
            startupUiLiveEvent.value = StartupUiState.LoginState
        }
    }

    /**
     * Function to check authorization, blocking until the check has finished
     */
    fun checkAuthorization(): Boolean {
        // Starts the setup check on the IO dispatcher and blocks the calling thread with
        // runBlocking until that job finishes, then returns the result. It stays false if the job
        // ends without assigning it.
        var onboardingCompleted = false
        val job = GlobalScope.launch(Dispatchers.IO) {
            onboardingCompleted = withContext(Dispatchers.IO) {
                libreAccountManager.hasCompletedSetup()
            }
        }
        runBlocking {
            job.join()
        }
        return onboardingCompleted
    }

    /**
     * Start-up function to resolve the fragment to start with
     */
    fun resolveStartFragment(): String {
        // Checked in order. A different account without an active sensor scans a new sensor. A set
        // alarm flag takes the agreements choice. A sensor in the last event gives warm-up while
        // connected, otherwise home. A logged-in different account scans. Anything else takes the
        // agreements choice.
        return if (libreAccountManager.isDifferentAccountThanLastLogin() && !Bootstrapper.isSensorActive) {
            "newSensorScanFragment"
        } else if (sensorEventUtil.hasAlarmFlagSet(sharedPref)) {
            agreementsFragmentName()
        } else if (SensorManager.getSensorFromLastEvent() != null) {
            if (SensorBaseRepository.isSensorConnected())
                "newSensorWarmupFragment"
            else
                "HOME_FRAGMENT"
        } else if (libreAccountManager.isLoggedIn && libreAccountManager.isDifferentAccountThanLastLogin()) {
            "newSensorScanFragment"
        } else {
            // agreement form
            agreementsFragmentName()
        }
    }

    /**
     * Function to create an Account
     */
    fun startCreateAccount() {
        // Unlike signInWithAccount this sets the get-started flag. Without the compatibility check
        // it goes straight to country confirmation; with it the account stage is set to sign-in
        // and the compatibility screen is shown.
        StartUpManager.INSTANCE.startUpStage = StartUpManager.StartUpStage.NavigateAccount
        libreAccountManager.setLandingScreenGetStartedNow(true)
        if (CompatibilityStatus.isCompatibilityCheckEnabled()) {
            libreAccountManager.accountStage = LibreAccountManager.AccountStage.NavigateSignIn
            startupUiLiveEvent.value = StartupUiState.OsCompatibilityState
        } else {
            libreAccountManager.accountStage = LibreAccountManager.AccountStage.NavigateCountryConfirmation
            startupUiLiveEvent.value = StartupUiState.ConfirmCountryState
        }
    }

    /**
     * Start-up UI state
     */
    val startupUiState: LiveData<StartupUiState>
        get() = startupUiLiveEvent

    /**
     * Returns the same list instance that TourContentState carries, not a copy.
     */
    val welcomePagerData: ArrayList<WelcomePagerAdapterData>
        get() = welcomePagerDataSet

    /** Start-up stays pending until the user has completed setup. */
    val isStartupPending: Boolean
        get() = !libreAccountManager.hasCompletedSetup()

    /** The UI has settled once routing has reached the post-welcome state. */
    val isUiSettled: Boolean
        get() = startupUiLiveEvent.value == StartupUiState.PostWelcomeSettledState

    /** Resumes the saved stage; on a first start the stage stays with the configuration's loader. */
    fun resetState() {
        // Skipped while the configuration is loading, so that loadLabelingConfig keeps control of
        // the stage until the load ends.
        if (StartUpManager.INSTANCE.startUpStage != StartUpManager.StartUpStage.LoadingAppConfig) resetStartupStage()
    }

    fun applyAgreementSettings() {
        // Delegates to the same agreements setup that loadLabelingConfig runs after a successful
        // first-start configuration load.
        AgreementsManager.applyUserSettingsFromConfig()
    }

    /**
     * True only while the shared stage is AppUpgrade, before processAppUpgrade restores the
     * earlier stage.
     */
    fun isAppUpgrade() = (StartUpManager.INSTANCE.startUpStage == StartUpManager.StartUpStage.AppUpgrade)

    /**
     * function to process start-up stage
     */
    fun resumeStartup() {
        // Routes like processStage for the listed stages but ignores LoadingAppConfig and
        // LandingScreen, so resuming never starts a configuration load or reposts the welcome
        // pager.
        when (StartUpManager.INSTANCE.startUpStage) {
            StartUpManager.StartUpStage.AppUpgrade -> processAppUpgrade()
            StartUpManager.StartUpStage.NavigateAccount -> processOsCompatibility()
            StartUpManager.StartUpStage.NavigateSensorResults -> processNonAuthorizedUser()
            StartUpManager.StartUpStage.NavigateAgreements -> processSignedOutAccount()
            StartUpManager.StartUpStage.NavigateTutorialUnitOfMeasure -> processFeedbackStage()
            StartUpManager.StartUpStage.NavigateTutorialGlucoseReading -> processGlucoseReadingTutorial()
            StartUpManager.StartUpStage.NavigateTutorialAlarms -> processAlarmsTour()
            else -> Unit
        }
    }
}
