/*
 * Turns user actions on the agreement screens into stage changes and screen events. Most actions
 * read the sign-in state, the account mode and the update step. They write acceptances through
 * AgreementsManager or the account host, then move the agreements stage and often the startup or
 * account stage, and end by setting one LiveData event for the screen. When updateStep names the
 * notice being handled, accepting chains terms of use, then privacy notice, then phone warnings,
 * and ends at UpdateComplete, with subState recording where the chain came from. Decline paths and
 * some back paths sign out on Dispatchers.IO and pass the result to a collector that is given this
 * view model.
 */
package com.renlalio.trident.app.ui.agreements.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renlalio.trident.app.core.alarms.model.TridentMainActivityManager
import com.renlalio.trident.app.core.alarms.model.TridentMainActivityManager.TridentMainActivityStage
import com.renlalio.trident.app.core.managers.ApplicationStateManager
import com.renlalio.trident.app.core.state.application.ApplicationStatus
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.labeling.LabelingService
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.agreements.data.AgreementsManager
import com.renlalio.trident.app.ui.agreements.data.AgreementsManager.AgreementsDisplay
import com.renlalio.trident.app.ui.agreements.data.AgreementsManager.AgreementsStage
import com.renlalio.trident.app.ui.agreements.data.HipaaAgreement
import com.renlalio.trident.app.ui.common.SingleUseEvent
import com.renlalio.trident.app.ui.libreview.data.LibreAccountHost
import com.renlalio.trident.app.ui.libreview.data.LibreAccountManager
import com.renlalio.trident.app.ui.libreview.data.LibreAccountManager.AccountStage
import com.renlalio.trident.app.ui.libreview.data.ProfileSessionStore
import com.renlalio.trident.app.ui.libreview.data.SignOutHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import featuregate.Libre3FeatureGate
import featuregate.Libre3FeatureGate.AgreementsUpdateStep
import featuregate.Libre3FeatureGate.AgreementsUpdateSubStep
import sensor.AgreementsUpdateFlowState
import app.norrenix.StartUpHost
import app.norrenix.StartUpManager
import app.norrenix.StartUpManager.StartUpStage
import app.tour.TourStageStore

/**
 * Drives the agreements screens: terms of use, privacy notice, research, HIPAA and phone warnings.
 * Each action sets the agreements stage, often the startup stage too, then emits one event to the
 * screen. The defaults take the app-wide managers, so tests can pass substitutes. Several flows
 * branch first on updateStep: when it names the current notice, the user is in an
 * agreement-update flow rather than onboarding.
 */
class AgreementsViewModel(
    internal val agreementsManager: AgreementsManager = Bootstrapper.agreementsManager, internal val libreAccountManager: LibreAccountHost = Bootstrapper.libreAccountManager,
    private val applicationStateManager: ApplicationStateManager = Bootstrapper.appStateManager,
    private val tridentMainActivityManager: TridentMainActivityManager = TridentMainActivityManager,
    private val startUpManager: StartUpHost = StartUpManager.INSTANCE,
    private val agreementsUpdateFlow: AgreementsUpdateFlowState = Libre3FeatureGate
) : ViewModel() {
    /**
     * Internal, unlike most backing fields here, so other code in the module can set it. A plain
     * LiveData keeps its last value, so an observer that subscribes later still receives the most
     * recent terms-of-use event. emitTermsOfUseReset overwrites that value with TermsOfUseCleared.
     */
    internal val termsOfUseAcceptanceLiveEvent: MutableLiveData<TermsOfUseEvent> = MutableLiveData()
    /**
     * Backing field for phoneWarningsEvent, set only by navigatePhoneWarningsBack and
     * onPhoneWarningsAccepted. It is not wrapped in SingleUseEvent, so LiveData replays the last
     * value to each new observer.
     */
    private val phoneWarningsLiveEvent: MutableLiveData<PhoneWarningsEvent> = MutableLiveData()
    /**
     * Read-only view of the backing field, so screens can observe but cannot set values.
     */
    val termsOfUseEvent: LiveData<TermsOfUseEvent> get() = termsOfUseAcceptanceLiveEvent
    /**
     * Internal like the terms-of-use field. Written by acceptPrivacyNotice, declinePrivacyNotice,
     * backFromPrivacyNotice and emitPrivacyNoticeReset.
     */
    internal val privacyNoticeAcceptanceLiveEvent: MutableLiveData<PrivacyNoticeEvent> = MutableLiveData()
    val privacyNoticeEvent: LiveData<PrivacyNoticeEvent> get() = privacyNoticeAcceptanceLiveEvent
    val phoneWarningsEvent: LiveData<PhoneWarningsEvent> get() = phoneWarningsLiveEvent

    /**
     * Unlike the privacy and terms fields, each value here is wrapped in SingleUseEvent. It is set
     * by startCreateAccountFlow, beginCreateAnAccount and requestCreateAnAccount.
     */
    private val createAnAccountLiveEvent: MutableLiveData<SingleUseEvent<CreateAnAccountEvent>> = MutableLiveData()

    val createAnAccountEvent: LiveData<SingleUseEvent<CreateAnAccountEvent>> get() = createAnAccountLiveEvent

    /**
     * Also wrapped in SingleUseEvent. onResearchAccepted sets it synchronously with value=, while
     * startResearchNotice and backFromResearchNotice post to it.
     */
    private val researchAcceptanceLiveEvent: MutableLiveData<SingleUseEvent<ResearchAcceptanceEvent>> = MutableLiveData()

    val researchAcceptanceEvent: LiveData<SingleUseEvent<ResearchAcceptanceEvent>> get() = researchAcceptanceLiveEvent

    /**
     * Read through on every access rather than cached, so it follows whatever agreementsManager
     * holds at that moment. It is null when the manager has no terms-of-use info.
     */
    val termsOfUseAgreementInfo: LabelingService.AgreementInfo? get() = agreementsManager.termsOfUseAgreementInfo

    /**
     * Same read-through as termsOfUseAgreementInfo, for the privacy notice.
     */
    val privacyNoticeAgreementInfo: LabelingService.AgreementInfo? get() = agreementsManager.privacyNoticeAgreementInfo

    /**
     * Set by sendHipaaInfo, navigateHipaaBack and acceptHipaa. It is not wrapped in
     * SingleUseEvent, so the last value, including a HipaaSubmitted payload, is replayed to a new
     * observer.
     */
    private val hipaaAcceptanceLiveEvent: MutableLiveData<HipaaAcceptanceEvent> = MutableLiveData()
    val hipaaAcceptanceEvent: LiveData<HipaaAcceptanceEvent> get() = hipaaAcceptanceLiveEvent

    /**
     * Same read-through as the other info getters, for phone warnings.
     */
    val phoneWarningsInfo: LabelingService.AgreementInfo? get() = agreementsManager.phoneWarningsInfo


    /**
     * Only the agreements stage changes here. No startup stage, account stage or event is set,
     * unlike the accept and back handlers below.
     */
    fun navigateCreateAnAccount() {
        agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateCreateAnAccount)
    }

    /**
     * Stage-only move, like navigateCreateAnAccount.
     */
    fun navigateHipaaNotice() {
        agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateHIPAANotice)
    }

    /**
     * Stage-only move, like navigateCreateAnAccount.
     */
    fun navigatePhoneWarnings() {
        agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigatePhoneWarningsNotice)
    }

    // HIPAA notice is shown when enabled, unless a signed-in user has already accepted it
    private val isHipaaNoticeRequired get(): Boolean {
        // Worked cases. HIPAA disabled gives false whatever the account state. Enabled and signed
        // out gives true. Enabled and signed in gives true when getHasAcceptedHipaa() is null or
        // false, because only an exact true counts as accepted, and gives false when it is true.
        // The getter recomputes on every read.
        return if (agreementsManager.isHipaaEnabled()) {
            if(!libreAccountManager.isLoggedIn){
                true
            } else {
                libreAccountManager.isLoggedIn && agreementsManager.getHasAcceptedHipaa() != true
            }
        } else {
            false
        }
    }

    /**
     * Outside the privacy-notice update step, back is always allowed. Inside it, back is allowed
     * only when subState is NavigateTermsOfUseNotice, which acceptTermsOfUse sets when the chain
     * passes from terms of use to privacy. A privacy step whose subState resetPrivacyNoticeState
     * moved from Idle to NavigatePrivacyNotice gets false.
     */
    val isPrivacyNoticeBackAllowed get(): Boolean {
        return agreementsUpdateFlow.updateStep != AgreementsUpdateStep.NavigatePrivacyNotice || agreementsUpdateFlow.subState == AgreementsUpdateSubStep.NavigateTermsOfUseNotice
    }

    /**
     * The startup stage is set before the agreements graph is popped. backFromPrivacyNotice and
     * declinePrivacyNotice call this for accountless users when the main activity is on settings.
     */
    fun navigateSensorResults() {
        startUpManager.setStartUpStage(StartUpManager.StartUpStage.NavigateSensorResults)
        agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.PopGraph)
    }

    /**
     * Writes only the account host's hipaaNoticeAccepted. The agreements-store value that signOut
     * clears through storeHipaaAccepted is not touched here.
     */
    fun setHipaaAccepted(hipaaAccepted: Boolean) {
        libreAccountManager.hipaaNoticeAccepted = hipaaAccepted
    }

    /**
     * Stage-only move, like navigateCreateAnAccount.
     */
    fun navigatePrivacyNotice() {
        agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigatePrivacyNotice)
    }

    /**
     * Stage-only move, like navigateCreateAnAccount.
     */
    fun navigateResearchNotice() {
        agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateResearchNotice)
    }

    /**
     * Stage-only move, like navigateCreateAnAccount.
     */
    fun navigateTermsOfUse() {
        agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateTermsOfUseNotice)
    }

    /**
     * True only during the privacy update step while privacyNoticeAgreementUpdate is still set.
     * acceptPrivacyNotice and the update branch of declinePrivacyNotice both clear that flag, so
     * after either call this reads false.
     */
    val isPrivacyNoticeComplete get() = agreementsUpdateFlow.updateStep == AgreementsUpdateStep.NavigatePrivacyNotice && agreementsManager.privacyNoticeAgreementUpdate

    /**
     * True only during the terms-of-use update step while termsOfUseAgreementUpdate is still set.
     * acceptTermsOfUse and the update branch of declineTermsOfUse clear that flag.
     */
    val isTermsOfUseNavigationAgreed get() = agreementsUpdateFlow.updateStep == AgreementsUpdateStep.NavigateTermsOfUseNotice && agreementsManager.termsOfUseAgreementUpdate

    /**
     * Calls LibreAccountManager directly rather than the injected libreAccountManager, so a
     * substitute passed to the constructor does not receive this write. onResearchAccepted makes
     * the same call for signed-in users.
     */
    fun setLibreAccountAccountless(isAccountless: Boolean) {
        LibreAccountManager.setAccountUserRweStatus(isAccountless)
    }

    fun setLibreAccountPending(isPending: Boolean) {
        // Writes skipCreateAnAccountSelected. requestCreateAnAccount sets it true. startAccountSetup,
        // beginCreateAnAccount, clearLowAlertLevel, resetLibreAccountState and the
        // account-creation branches clear it.
        libreAccountManager.setSkipCreateAnAccountSelected(isPending)
    }

    /**
     * The order is: startup moves to the account screens, the pending create-account choice is
     * dropped, then the manager clears its unaccepted agreements.
     */
    fun startAccountSetup() {
        startUpManager.setStartUpStage(StartUpManager.StartUpStage.NavigateAccount)
        libreAccountManager.setSkipCreateAnAccountSelected(false)
        agreementsManager.clearUnacceptedAgreements()
    }

    /**
     * The argument goes to setTermsOfUseNoticeAccepted. acceptTermsOfUse, declinePrivacyNotice and
     * beginCreateAnAccount use the same setter for the signed-out terms-of-use answer.
     */
    fun setResearchNoticeRequested(requested: Boolean) {
        libreAccountManager.setTermsOfUseNoticeAccepted(requested)
    }

    /**
     * Compared against the main activity's stage at call time. backFromPrivacyNotice and
     * declinePrivacyNotice use it to choose PrivacyNoticeSettings over PrivacyNoticeSensorResults
     * for accountless users.
     */
    fun isSettingsStage() = tridentMainActivityManager.tridentMainActivityStage == TridentMainActivityStage.NavigateSettings

    /**
     * Same comparison as isSettingsStage, for the connected-apps stage.
     */
    fun isConnectedAppsStage() = tridentMainActivityManager.tridentMainActivityStage == TridentMainActivityStage.NavigateConnectedApps

    /**
     * True only during the phone-warnings update step while phoneWarningsUpdate is still set.
     * onPhoneWarningsAccepted clears that flag in both of its signed-in paths.
     */
    val isPhoneWarningsPendingComplete get() = agreementsUpdateFlow.updateStep == AgreementsUpdateStep.NavigatePhoneWarningsNotice && agreementsManager.phoneWarningsUpdate

    /**
     * Back from phone warnings. Every branch sets the startup stage to NavigateAgreements except
     * one. For signed-in rapid-change users whose accountStage is
     * NavigateCreateNewAccountPhoneWarnings, only isNavigateBack changes and no event is posted.
     * Under rapid change, research (shouldShowResearchConsent) is checked before HIPAA. Otherwise HIPAA
     * is checked before research.
     */
    fun navigatePhoneWarningsBack() {
        if (libreAccountManager.isLoggedIn) {
            // navigateBack is set on every signed-in path, including the one that posts no event.
            // Within this class only resetLibreAccountState sets it back to false.
            agreementsManager.navigateBack = true
            if (libreAccountManager.wasLastAccountModeAccountless()) {
                if (libreAccountManager.accountStage != AccountStage.NavigateCreateNewAccountPhoneWarnings) {
                    // For this account mode the order is research, then HIPAA, then privacy.
                    // Example: shouldShowResearchConsent() false, with HIPAA enabled but not
                    // accepted, gives HipaaRequired.
                    if (libreAccountManager.shouldShowResearchConsent()) {
                        startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
                        agreementsManager.setAgreementsStage(AgreementsStage.NavigateResearchNotice)
                        phoneWarningsLiveEvent.postValue(PhoneWarningsEvent.ResearchRequired)
                    } else if (isHipaaNoticeRequired) {
                        startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
                        agreementsManager.setAgreementsStage(AgreementsStage.NavigateHIPAANotice)
                        phoneWarningsLiveEvent.postValue(PhoneWarningsEvent.HipaaRequired)
                    } else {
                        startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
                        agreementsManager.setAgreementsStage(AgreementsStage.NavigatePrivacyNotice)
                        phoneWarningsLiveEvent.postValue(PhoneWarningsEvent.PrivacyRequired)
                    }
                }
            } else if (isHipaaNoticeRequired) {
                startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
                agreementsManager.setAgreementsStage(AgreementsStage.NavigateHIPAANotice)
                phoneWarningsLiveEvent.postValue(PhoneWarningsEvent.HipaaRequired)
            } else if (libreAccountManager.shouldShowResearchConsent()) {
                startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
                agreementsManager.setAgreementsStage(AgreementsStage.NavigateResearchNotice)
                phoneWarningsLiveEvent.postValue(PhoneWarningsEvent.ResearchRequired)
            } else {
                startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
                agreementsManager.setAgreementsStage(AgreementsStage.NavigatePrivacyNotice)
                phoneWarningsLiveEvent.postValue(PhoneWarningsEvent.PrivacyRequired)
            }
        } else {
            // When signed out, the startup stage is set once for all four branches below.
            startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
            // getSkipCreateAnAccountSelected() is nullable, and only true leads to account creation. null and false
            // fall through to the HIPAA and research checks.
            if (libreAccountManager.getSkipCreateAnAccountSelected() == true) {
                // The flag is cleared before routing, so a second back from phone warnings skips
                // create-account and falls through to the HIPAA, research or create-account
                // checks.
                libreAccountManager.setSkipCreateAnAccountSelected(false)
                agreementsManager.setAgreementsStage(AgreementsStage.NavigateCreateAnAccount)
                phoneWarningsLiveEvent.postValue(PhoneWarningsEvent.CreateAccountRequired)
            } else if (isHipaaNoticeRequired) {
                agreementsManager.setAgreementsStage(AgreementsStage.NavigateHIPAANotice)
                phoneWarningsLiveEvent.postValue(PhoneWarningsEvent.HipaaRequired)
            } else if (libreAccountManager.isRweOptional) {
                agreementsManager.setAgreementsStage(AgreementsStage.NavigateResearchNotice)
                phoneWarningsLiveEvent.postValue(PhoneWarningsEvent.ResearchRequired)
            } else {
                // With nothing else pending, signed-out users end at create-account, the same
                // target as the pending-choice branch.
                agreementsManager.setAgreementsStage(AgreementsStage.NavigateCreateAnAccount)
                phoneWarningsLiveEvent.postValue(PhoneWarningsEvent.CreateAccountRequired)
            }
        }
    }

    fun onPhoneWarningsAccepted() {
        // In the update flow the acceptance is stored, the update flag is cleared, the update is
        // marked complete and startup goes straight to sensor results, whatever the sign-in state.
        // The event is set with value=, so this branch must run on the main thread.
        if (agreementsUpdateFlow.updateStep == AgreementsUpdateStep.NavigatePhoneWarningsNotice) {
            agreementsManager.storeHasAcceptedPhoneWarningsNotice(true)
            agreementsManager.phoneWarningsUpdate = false
            libreAccountManager.setUserAcceptedAgreements(true)
            agreementsUpdateFlow.setUpdateStep(AgreementsUpdateStep.UpdateComplete)
            agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.PopGraph)
            startUpManager.setStartUpStage(StartUpManager.StartUpStage.NavigateSensorResults)
            phoneWarningsLiveEvent.value = PhoneWarningsEvent.PhoneWarningsDone
        } else {
            // Outside the update flow, only signed-in users get the stored acceptance and the
            // cleared update flag.
            if (libreAccountManager.isLoggedIn) {
                agreementsManager.storeHasAcceptedPhoneWarningsNotice(true)
                agreementsManager.phoneWarningsUpdate = false
                libreAccountManager.setUserAcceptedAgreements(true)
            } else {
                // With no signed-in user, the acceptance is kept only in phoneWarningsNoticeAccepted, not in
                // the agreements store.
                libreAccountManager.phoneWarningsNoticeAccepted = true
            }
            // Popped for both sign-in states. The pending-choice branch below pops again, which
            // leaves the stage unchanged.
            agreementsManager.setAgreementsStage(AgreementsStage.PopGraph)
            // Signed-in users continue at the unit-of-measure tutorial, and the account graph is
            // popped as well.
            if (libreAccountManager.isLoggedIn) {
                libreAccountManager.setUserAcceptedAgreements(true)
                startUpManager.setStartUpStage(StartUpManager.StartUpStage.NavigateTutorialUnitOfMeasure)
                libreAccountManager.accountStage = AccountStage.PopGraph
                phoneWarningsLiveEvent.postValue(PhoneWarningsEvent.TutorialRequired)
            } else {
                // The accountless path clears the pending flag and the terms-of-use and
                // phone-warnings update flags. It marks the account mode "accountless" and resets
                // the receiver id before the tutorial.
                if (libreAccountManager.getSkipCreateAnAccountSelected() == true) {
                    libreAccountManager.setSkipCreateAnAccountSelected(false)
                    libreAccountManager.privacyNoticeAccepted = true
                    agreementsManager.termsOfUseAgreementUpdate = false
                    agreementsManager.phoneWarningsUpdate = false
                    libreAccountManager.setUserAcceptedAgreements(true)
                    libreAccountManager.setUserAccountMode("accountless")
                    agreementsManager.setAgreementsStage(AgreementsStage.PopGraph)
                    startUpManager.setStartUpStage(StartUpManager.StartUpStage.NavigateTutorialUnitOfMeasure)
                    // updateReceiverId(false) also runs at the start of signOut and
                    // completeAgreementReset.
                    libreAccountManager.updateReceiverId(false)
                    phoneWarningsLiveEvent.postValue(PhoneWarningsEvent.AccountlessTutorialRequired)
                } else {
                    // Otherwise account creation starts, with accountStage choosing the
                    // new-account screen.
                    libreAccountManager.accountStage = AccountStage.NavigateCreateNewAccount
                    startUpManager.setStartUpStage(StartUpManager.StartUpStage.NavigateAccount)
                    phoneWarningsLiveEvent.postValue(PhoneWarningsEvent.AccountRequired)
                }
            }
        }
    }

    fun resetPrivacyNoticeState() {
        // Inside the privacy update step, subState moves from Idle to NavigatePrivacyNotice. A
        // NavigateTermsOfUseNotice left by acceptTermsOfUse is kept, so isPrivacyNoticeBackAllowed
        // still allows back. Outside that step, subState returns to Idle.
        if (agreementsUpdateFlow.updateStep == AgreementsUpdateStep.NavigatePrivacyNotice) {
            if (agreementsUpdateFlow.subState == AgreementsUpdateSubStep.Idle) {
                agreementsUpdateFlow.setSubState(AgreementsUpdateSubStep.NavigatePrivacyNotice)
            }
        } else {
            agreementsUpdateFlow.setSubState(AgreementsUpdateSubStep.Idle)
        }
        // displayPrivacyNotice stays unchanged while the research link is showing.
        // backFromResearchNotice, acceptTermsOfUse and navigateHipaaBack read it to decide whether
        // to reopen the privacy notice, and resetLibreAccountState clears it.
        if (!agreementsManager.displayResearchLink) agreementsManager.displayPrivacyNotice = true
    }

    /**
     * The argument is the research answer. It is stored on the account when signed in, otherwise
     * as the accountless answer. Signed-in users with isLastLoginAccountOrNone under rapid change finish at
     * sensor results, and the rest go to phone warnings. Everyone else sees HIPAA first when it is
     * required.
     */
    fun onResearchAccepted(onboardingComplete: Boolean) {
        // Signed-in answers go through LibreAccountManager directly, and signed-out answers go
        // through the injected libreAccountManager. The routing below never reads the argument, so
        // accepting and declining lead to the same screen.
        if (libreAccountManager.isLoggedIn) {
            LibreAccountManager.setAccountUserRweStatus(onboardingComplete)
        } else libreAccountManager.setAccountlessResearchConsent(onboardingComplete)

        // Routing happens after the answer is stored. Example: signed in,
        // wasLastAccountModeAccountless() false, HIPAA not required and isLastLoginAccount true.
        // The graph pops, agreements are marked accepted and startup goes to sensor results with
        // ResearchDone.
        if (libreAccountManager.isLoggedIn) {
            if (libreAccountManager.wasLastAccountModeAccountless()) {
                if (libreAccountManager.isLastLoginAccountOrNone) {
                    agreementsManager.setAgreementsStage(AgreementsStage.PopGraph)
                    libreAccountManager.setUserAcceptedAgreements(true)
                    startUpManager.setStartUpStage(StartUpManager.StartUpStage.NavigateSensorResults)
                    // Set with value=, so onResearchAccepted must be called on the main thread.
                    // The research back handler posts instead.
                    researchAcceptanceLiveEvent.value = SingleUseEvent(ResearchAcceptanceEvent.ResearchDone)
                } else {
                    agreementsManager.setAgreementsStage(AgreementsStage.NavigatePhoneWarningsNotice)
                    researchAcceptanceLiveEvent.value = SingleUseEvent(ResearchAcceptanceEvent.ResearchPhoneWarnings)
                }
            } else {
                if (isHipaaNoticeRequired) {
                    agreementsManager.setAgreementsStage(AgreementsStage.NavigateHIPAANotice)
                    researchAcceptanceLiveEvent.value = SingleUseEvent(ResearchAcceptanceEvent.ResearchHipaaRequired)
                } else if (libreAccountManager.isLastLoginAccount) {
                    agreementsManager.setAgreementsStage(AgreementsStage.PopGraph)
                    libreAccountManager.setUserAcceptedAgreements(true)
                    startUpManager.setStartUpStage(StartUpManager.StartUpStage.NavigateSensorResults)
                    researchAcceptanceLiveEvent.value = SingleUseEvent(ResearchAcceptanceEvent.ResearchDone)
                } else {
                    agreementsManager.setAgreementsStage(AgreementsStage.NavigatePhoneWarningsNotice)
                    researchAcceptanceLiveEvent.value = SingleUseEvent(ResearchAcceptanceEvent.ResearchPhoneWarnings)
                }
            }
        } else {
            // Signed-out accountless sessions go on to account creation when HIPAA is not
            // required. Other signed-out users go through phone warnings next.
            if (libreAccountManager.isAccountlessMode) {
                if (isHipaaNoticeRequired) {
                    agreementsManager.setAgreementsStage(AgreementsStage.NavigateHIPAANotice)
                    researchAcceptanceLiveEvent.value = SingleUseEvent(ResearchAcceptanceEvent.ResearchHipaaRequired)
                } else {
                    agreementsManager.setAgreementsStage(AgreementsStage.PopGraph)
                    libreAccountManager.accountStage = AccountStage.NavigateCreateNewAccount
                    startUpManager.setStartUpStage(StartUpStage.NavigateAccount)
                    researchAcceptanceLiveEvent.value = SingleUseEvent(ResearchAcceptanceEvent.ResearchCreateAccount)
                }
            } else {
                if (isHipaaNoticeRequired) {
                    agreementsManager.setAgreementsStage(AgreementsStage.NavigateHIPAANotice)
                    researchAcceptanceLiveEvent.value = SingleUseEvent(ResearchAcceptanceEvent.ResearchHipaaRequired)
                } else {
                    agreementsManager.setAgreementsStage(AgreementsStage.NavigatePhoneWarningsNotice)
                    researchAcceptanceLiveEvent.value = SingleUseEvent(ResearchAcceptanceEvent.ResearchPhoneWarnings)
                }
            }
        }
    }

    /**
     * Marks the research link as shown before moving to the privacy notice. backFromPrivacyNotice
     * sees displayResearchLink, clears it and returns to research, and hasPendingAgreements
     * reports it.
     */
    fun startResearchNotice() {
        agreementsManager.displayResearchLink = true
        agreementsManager.setAgreementsStage(AgreementsStage.NavigatePrivacyNotice)
        researchAcceptanceLiveEvent.postValue(SingleUseEvent(ResearchAcceptanceEvent.ResearchPrivacyRequired))
    }

    /**
     * Reads isLoggedIn on every access. Nothing is cached.
     */
    val isLibreSignedIn get() = libreAccountManager.isLoggedIn

    /**
     * True whenever the update flow is not on the phone-warnings step, including UpdateComplete.
     */
    val isSensorNotPhoneWarnings get() = agreementsUpdateFlow.updateStep != AgreementsUpdateStep.NavigatePhoneWarningsNotice
    val isTermsOfUseNavigation get() = agreementsUpdateFlow.updateStep == AgreementsUpdateStep.NavigateTermsOfUseNotice
    /**
     * The app-config SignInOptional flag (what libreAccountManager.isSignInOptional returns).
     * isLibreSignedIn reads isLoggedIn, a separate flag.
     */
    val isSignInOptional get() = libreAccountManager.isSignInOptional
    /**
     * Read by backFromResearchNotice, beginCreateAnAccount, navigateHipaaBack and acceptHipaa to
     * route accountless sessions separately.
     */
    val isAccountlessSession get() = libreAccountManager.isAccountlessMode

    /**
     * Sets the value synchronously, so it must run on the main thread. It replaces the last
     * privacy event that late observers would receive.
     */
    fun emitPrivacyNoticeReset() {
        privacyNoticeAcceptanceLiveEvent.value = PrivacyNoticeEvent.PrivacyNoticeRefresh
    }

    fun resetLibreAccountState() {
        // Restores signed-out answers. Privacy is set to accepted, while research consent, HIPAA
        // and phone warnings are set to false rather than null as in beginCreateAnAccount. The
        // screen flags displayPrivacyNotice and navigateBack return to false. No stage or event
        // changes.
        libreAccountManager.privacyNoticeAccepted = true
        libreAccountManager.setAccountlessResearchConsent(false)
        libreAccountManager.hipaaNoticeAccepted = false
        libreAccountManager.phoneWarningsNoticeAccepted = false
        libreAccountManager.setSkipCreateAnAccountSelected(false)
        agreementsManager.displayPrivacyNotice = false
        agreementsManager.navigateBack = false
    }

    /**
     * The accepted-agreements flag is cleared for every value, including None, which leaves all stored
     * acceptances unchanged.
     */
    private fun resetAgreements(agreementsDisplay: AgreementsDisplay) {
        libreAccountManager.setUserAcceptedAgreements(false)
        // Example: PrivacyNotice clears the accepted flag and the stored privacy answer but keeps
        // the stored terms-of-use and phone-warnings answers.
        when (agreementsDisplay) {
            AgreementsDisplay.All -> {
                agreementsManager.storeHasAcceptedTermsOfUse(false)
                agreementsManager.storeHasAcceptedPrivacyNotice(false)
                agreementsManager.storeHasAcceptedPhoneWarningsNotice(false)
            }

            AgreementsDisplay.TermsOfUseNotice -> {
                agreementsManager.storeHasAcceptedTermsOfUse(false)
            }

            AgreementsDisplay.PrivacyNotice -> {
                agreementsManager.storeHasAcceptedPrivacyNotice(false)
            }

            AgreementsDisplay.PhoneWarningsNotice -> {
                agreementsManager.storeHasAcceptedPhoneWarningsNotice(false)
            }
            else -> {}
        }
    }

    /**
     * Full sign-out. Tour cache, saved account id, user token and HIPAA acceptance are cleared, then
     * every stage returns to its start and the app is marked logged out. Three feature flags are
     * turned off only for a verified email under rapid change.
     */
    internal fun signOut() {
        // The receiver id and account mode are changed first. wasLastAccountModeAccountless() is
        // then read after the mode has already been set to signed-out on the line before it.
        libreAccountManager.updateReceiverId(false)
        libreAccountManager.setUserAccountMode("accountUser_SignedOut")
        if (libreAccountManager.isSignInOptional && libreAccountManager.wasLastAccountModeAccountless()) {
            libreAccountManager.setAccountlessUserCompletedUnitsOfMeasure(false)
            libreAccountManager.setAccountlessUserCompletedGlucoseReading(false)
            libreAccountManager.setAccountlessUserCompletedAlarmsTutorial(false)
        }
        // The cached alarms tour stage is set to null during sign-out.
        TourStageStore.INSTANCE.setAlarmsTourManagerStageCache(null)
        // This is saved before the user token is cleared a few lines down. Swapping the two steps would
        // always store an empty string. commit() writes synchronously, so acceptHipaa can read the
        // value at once. A null account id is stored as "", which acceptHipaa treats the same as a
        // missing key.
        Bootstrapper.sharedPreferences.edit()
            .putString(
                "LAST_USER_LOGIN_ACCOUNT_ID", libreAccountManager.accountId ?: ""
            ).commit()

        // Only the account host's token is cleared. completeAgreementReset also clears
        // ProfileSessionStore's token, which signOut does not.
        libreAccountManager.setUserToken(null)
        agreementsManager.storeHipaaAccepted(false)
        agreementsManager.setAgreementsStage(AgreementsStage.PopGraph)
        libreAccountManager.accountStage = AccountStage.PopGraph
        // Any update flow in progress ends here, so the updateStep branches in the accept, decline
        // and back handlers do not apply after sign-out until the step is set again.
        agreementsUpdateFlow.setUpdateStep(AgreementsUpdateStep.UpdateComplete)
        startUpManager.setStartUpStage(StartUpStage.LandingScreen)
        // The application status is set last, after every stage has been reset.
        applicationStateManager.setApplicationStatus(ApplicationStatus.APPSTATELOGGEDOUT)
    }

    /**
     * Clears the chosen stored acceptances and onboarding. The account mode becomes "accountless"
     * only for a verified email under rapid change, and the signed-out mode in every other case.
     * The user token is cleared in all cases.
     */
    fun completeAgreementReset(agreementsDisplay: AgreementsDisplay) {
        // Changes no agreements, startup or account stage. Callers set those stages themselves
        // around this call.
        resetAgreements(agreementsDisplay)
        libreAccountManager.updateReceiverId(false)
        if (libreAccountManager.isSignInOptional) {
            // Uses LibreAccountManager directly, while signOut checks the injected instance, so a
            // test substitute affects only signOut's check.
            if (LibreAccountManager.wasLastAccountModeAccountless()) {
                libreAccountManager.setUserAccountMode("accountless")
                // Here the three accountless completion flags are set to true, the opposite of
                // signOut, which sets them to false.
                libreAccountManager.setAccountlessUserCompletedUnitsOfMeasure(true)
                libreAccountManager.setAccountlessUserCompletedGlucoseReading(true)
                libreAccountManager.setAccountlessUserCompletedAlarmsTutorial(true)
            } else {
                libreAccountManager.setUserAccountMode("accountUser_SignedOut")
            }
        } else {
            libreAccountManager.setUserAccountMode("accountUser_SignedOut")
        }
        ProfileSessionStore.setUserToken(null)
        libreAccountManager.setUserToken(null)
        // A boolean under LAST_USER_ACCOUNT_ID, a different key from the
        // LAST_USER_LOGIN_ACCOUNT_ID string that signOut writes and acceptHipaa reads. apply()
        // writes in the background, unlike the commit() in signOut.
        Bootstrapper.sharedPreferences.edit().putBoolean("LAST_USER_ACCOUNT_ID", false).apply()
    }

    fun backFromPrivacyNotice() {
        // Checks run in this order: accountless session, privacy update step, research link, then
        // sign-in state and account mode. An accountless session ignores the update step entirely.
        if (libreAccountManager.isAccountlessMode) {
            if (isSettingsStage()) {
                navigateSensorResults()
                privacyNoticeAcceptanceLiveEvent.postValue(PrivacyNoticeEvent.PrivacyNoticeSettings)
            } else {
                agreementsManager.setAgreementsStage(AgreementsStage.PopGraph)
                startUpManager.setStartUpStage(StartUpStage.NavigateSensorResults)
                privacyNoticeAcceptanceLiveEvent.postValue(PrivacyNoticeEvent.PrivacyNoticeSensorResults)
            }
        } else {
            // Back inside the privacy update step moves the chain back to terms of use and clears
            // both stored acceptances. acceptTermsOfUse skips privacy only when
            // getHasAcceptedPrivacyNotice() is exactly true.
            if (agreementsUpdateFlow.updateStep == AgreementsUpdateStep.NavigatePrivacyNotice) {
                agreementsManager.storeHasAcceptedTermsOfUse(false)
                agreementsManager.storeHasAcceptedPrivacyNotice(false)
                agreementsUpdateFlow.setUpdateStep(AgreementsUpdateStep.NavigateTermsOfUseNotice)
                // subState NavigatePrivacyNotice records that terms of use was reached from
                // privacy. setTermsOfUseInProgress keeps it because it only replaces Idle.
                agreementsUpdateFlow.setSubState(AgreementsUpdateSubStep.NavigatePrivacyNotice)
                agreementsManager.setAgreementsStage(AgreementsStage.NavigateTermsOfUseNotice)
                privacyNoticeAcceptanceLiveEvent.postValue(PrivacyNoticeEvent.PrivacyNoticeTermsOfUse)
            } else {
                // A privacy notice opened from the research link goes back to research. The flag
                // is cleared first, so the next back falls through to the sign-in checks.
                if (agreementsManager.displayResearchLink) {
                    agreementsManager.displayResearchLink = false
                    agreementsManager.setAgreementsStage(AgreementsStage.NavigateResearchNotice)
                    privacyNoticeAcceptanceLiveEvent.postValue(PrivacyNoticeEvent.PrivacyNoticeResearch)
                } else {
                    if (libreAccountManager.isLoggedIn) {
                        agreementsManager.navigateBack = true
                        if (libreAccountManager.wasLastAccountModeAccountless()) {
                            if (libreAccountManager.isLastLoginAccountOrNone) {
                                startUpManager.setStartUpStage(StartUpManager.StartUpStage.NavigateAccount)
                                agreementsManager.setAgreementsStage(AgreementsStage.PopGraph)
                                libreAccountManager.accountStage = AccountStage.NavigateSignIn
                                completeAgreementReset(AgreementsDisplay.PrivacyNotice)
                                privacyNoticeAcceptanceLiveEvent.postValue(PrivacyNoticeEvent.PrivacyNoticeBackToSignIn)
                            } else {
                                // The sign-out result goes to AcceptedStateCollector with this
                                // view model, and no stage or event is set on this path. The
                                // coroutine lives in viewModelScope on Dispatchers.IO, so it is
                                // cancelled if the view model is cleared first.
                                viewModelScope.launch(Dispatchers.IO) {
                                    SignOutHandler(ServiceDirectory.INSTANCE).signOut().collect(AcceptedStateCollector(this@AgreementsViewModel))
                                }
                            }
                        } else {
                            if (libreAccountManager.isLastLoginAccount) {
                                // displayTermsOfUseNotice, set by setTermsOfUseInProgress, decides
                                // whether terms of use is reopened or the user is reset to
                                // sign-in.
                                if (agreementsManager.displayTermsOfUseNotice) {
                                    startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
                                    agreementsManager.setAgreementsStage(AgreementsStage.NavigateTermsOfUseNotice)
                                    privacyNoticeAcceptanceLiveEvent.postValue(PrivacyNoticeEvent.PrivacyNoticeTermsOfUse)
                                } else {
                                    startUpManager.setStartUpStage(StartUpStage.NavigateAccount)
                                    agreementsManager.setAgreementsStage(AgreementsStage.PopGraph)
                                    libreAccountManager.accountStage = AccountStage.NavigateSignIn
                                    completeAgreementReset(AgreementsDisplay.PrivacyNotice)
                                    privacyNoticeAcceptanceLiveEvent.postValue(PrivacyNoticeEvent.PrivacyNoticeBackToSignIn)
                                }
                            } else {
                                startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
                                agreementsManager.setAgreementsStage(AgreementsStage.NavigateTermsOfUseNotice)
                                privacyNoticeAcceptanceLiveEvent.postValue(PrivacyNoticeEvent.PrivacyNoticeTermsOfUse)
                            }
                        }
                    } else {
                        // Signed-out users split on wasLastAccountModeAccountless(). True leaves
                        // for sensor results and pops both graphs. False returns to terms of use.
                        if (libreAccountManager.wasLastAccountModeAccountless()) {
                            startUpManager.setStartUpStage(StartUpStage.NavigateSensorResults)
                            agreementsManager.setAgreementsStage(AgreementsStage.PopGraph)
                            libreAccountManager.accountStage = AccountStage.PopGraph
                            privacyNoticeAcceptanceLiveEvent.postValue(PrivacyNoticeEvent.PrivacyNoticeSkipped)
                        } else {
                            startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
                            agreementsManager.setAgreementsStage(AgreementsStage.NavigateTermsOfUseNotice)
                            privacyNoticeAcceptanceLiveEvent.postValue(PrivacyNoticeEvent.PrivacyNoticeTermsOfUse)
                        }
                    }
                }
            }
        }
    }

    /**
     * Back from research. Signed-in rapid-change registered users see HIPAA, then privacy, then
     * fall back to sign-in. Without rapid change, isLastLoginAccount picks privacy, then terms of
     * use, then sign-in. Other cases return to the privacy notice.
     */
    fun backFromResearchNotice() {
        if (libreAccountManager.isLoggedIn) {
            // Set on every signed-in path of this method and left set afterwards.
            agreementsManager.navigateBack = true
            if (libreAccountManager.wasLastAccountModeAccountless()) {
                if (libreAccountManager.isLastLoginAccountOrNone) {
                    if (isHipaaNoticeRequired) {
                        startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
                        agreementsManager.setAgreementsStage(AgreementsStage.NavigateHIPAANotice)
                        researchAcceptanceLiveEvent.postValue(SingleUseEvent(ResearchAcceptanceEvent.ResearchHipaaRequired))
                    } else if (agreementsManager.displayPrivacyNotice) {
                        startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
                        agreementsManager.setAgreementsStage(AgreementsStage.NavigatePrivacyNotice)
                        researchAcceptanceLiveEvent.postValue(SingleUseEvent(ResearchAcceptanceEvent.ResearchPrivacyRequired))
                    } else {
                        startUpManager.setStartUpStage(StartUpStage.NavigateAccount)
                        agreementsManager.setAgreementsStage(AgreementsStage.PopGraph)
                        libreAccountManager.accountStage = AccountStage.NavigateSignIn
                        // None keeps the stored acceptances but still clears the
                        // accepted-agreements flag, resets the account mode and nulls both tokens.
                        completeAgreementReset(AgreementsDisplay.None)
                        researchAcceptanceLiveEvent.postValue(SingleUseEvent(ResearchAcceptanceEvent.ResearchSignIn))
                    }
                } else if (isHipaaNoticeRequired) {
                    startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
                    agreementsManager.setAgreementsStage(AgreementsStage.NavigateHIPAANotice)
                    researchAcceptanceLiveEvent.postValue(SingleUseEvent(ResearchAcceptanceEvent.ResearchHipaaRequired))
                } else {
                    startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
                    agreementsManager.setAgreementsStage(AgreementsStage.NavigatePrivacyNotice)
                    researchAcceptanceLiveEvent.postValue(SingleUseEvent(ResearchAcceptanceEvent.ResearchPrivacyRequired))
                }
            } else if (libreAccountManager.isLastLoginAccount) {
                // Here displayPrivacyNotice comes before displayTermsOfUseNotice, so a user who
                // opened both returns to privacy first.
                if (agreementsManager.displayPrivacyNotice) {
                    startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
                    agreementsManager.setAgreementsStage(AgreementsStage.NavigatePrivacyNotice)
                    researchAcceptanceLiveEvent.postValue(SingleUseEvent(ResearchAcceptanceEvent.ResearchPrivacyRequired))
                } else if (agreementsManager.displayTermsOfUseNotice) {
                    startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
                    agreementsManager.setAgreementsStage(AgreementsStage.NavigateTermsOfUseNotice)
                    researchAcceptanceLiveEvent.postValue(SingleUseEvent(ResearchAcceptanceEvent.ResearchTermsOfUse))
                } else {
                    startUpManager.setStartUpStage(StartUpStage.NavigateAccount)
                    agreementsManager.setAgreementsStage(AgreementsStage.PopGraph)
                    libreAccountManager.accountStage = AccountStage.NavigateSignIn
                    completeAgreementReset(AgreementsDisplay.None)
                    researchAcceptanceLiveEvent.postValue(SingleUseEvent(ResearchAcceptanceEvent.ResearchSignIn))
                }
            } else {
                startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
                agreementsManager.setAgreementsStage(AgreementsStage.NavigatePrivacyNotice)
                researchAcceptanceLiveEvent.postValue(SingleUseEvent(ResearchAcceptanceEvent.ResearchPrivacyRequired))
            }
        } else {
            // Signed out, create-account is chosen only when shouldShowPrivacyNotice() is false
            // and the session is not accountless. Example: an accountless session returns to
            // privacy even when shouldShowPrivacyNotice() is false.
            if (!libreAccountManager.shouldShowPrivacyNotice() && !isAccountlessSession) {
                startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
                agreementsManager.setAgreementsStage(AgreementsStage.NavigateCreateAnAccount)
                researchAcceptanceLiveEvent.postValue(SingleUseEvent(ResearchAcceptanceEvent.ResearchSkipped))
            } else {
                startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
                agreementsManager.setAgreementsStage(AgreementsStage.NavigatePrivacyNotice)
                researchAcceptanceLiveEvent.postValue(SingleUseEvent(ResearchAcceptanceEvent.ResearchPrivacyRequired))
            }
        }
    }

    /**
     * Synchronous set, so the call must be made on the main thread.
     */
    fun emitTermsOfUseReset() {
        termsOfUseAcceptanceLiveEvent.value = TermsOfUseEvent.TermsOfUseCleared
    }

    fun backFromTermsOfUse() {
        // While the terms-of-use update step is active, this method changes no flag, stage or
        // event. Otherwise startup moves to the account screens before branching, so every branch,
        // including the asynchronous sign-out, leaves startup at NavigateAccount.
        if (agreementsUpdateFlow.updateStep != AgreementsUpdateStep.NavigateTermsOfUseNotice) {
            agreementsManager.navigateBack = true
            agreementsManager.setAgreementsStage(AgreementsStage.PopGraph)
            startUpManager.setStartUpStage(StartUpStage.NavigateAccount)
            if (libreAccountManager.isLoggedIn) {
                if (libreAccountManager.wasLastAccountModeAccountless()) {
                    if (libreAccountManager.isLastLoginAccountOrNone) {
                        completeAgreementReset(AgreementsDisplay.TermsOfUseNotice)
                        libreAccountManager.accountStage = AccountStage.NavigateSignIn
                        termsOfUseAcceptanceLiveEvent.postValue(TermsOfUseEvent.TermsOfUseSignIn)
                    } else {
                        // The result goes to AcceptedStateCollectorAlt, a different collector from
                        // the one backFromPrivacyNotice uses.
                        viewModelScope.launch(Dispatchers.IO) {
                            SignOutHandler(ServiceDirectory.INSTANCE).signOut().collect(AcceptedStateCollectorAlt(this@AgreementsViewModel))
                        }
                    }
                } else {
                    if (libreAccountManager.isLastLoginAccount) {
                        completeAgreementReset(AgreementsDisplay.TermsOfUseNotice)
                        libreAccountManager.accountStage = AccountStage.NavigateSignIn
                        termsOfUseAcceptanceLiveEvent.postValue(TermsOfUseEvent.TermsOfUseSignIn)
                    } else {
                        // All clears every stored acceptance. The saved login info's account id
                        // and user token are then nulled, and the safe calls skip both when
                        // accountLoginInfo is null.
                        completeAgreementReset(AgreementsDisplay.All)
                        libreAccountManager.accountLoginInfo?.accountId = null
                        libreAccountManager.accountLoginInfo?.userToken = null
                        libreAccountManager.accountStage = AccountStage.NavigateSignIn
                        termsOfUseAcceptanceLiveEvent.postValue(TermsOfUseEvent.TermsOfUseSignIn)
                    }
                }
            } else {
                // Signed-out users return to country confirmation. No acceptance is reset.
                libreAccountManager.accountStage = AccountStage.NavigateCountryConfirmation
                termsOfUseAcceptanceLiveEvent.postValue(TermsOfUseEvent.TermsOfUseCountryConfirmation)
            }
        }
    }

    /**
     * Same effect as setLibreAccountPending(false).
     */
    fun clearLowAlertLevel() {
        libreAccountManager.setSkipCreateAnAccountSelected(false)
    }

    fun declinePrivacyNotice() {
        // The whole body runs in a coroutine on Dispatchers.IO, so every event is sent with
        // postValue and the caller returns before any of it has run.
        viewModelScope.launch(Dispatchers.IO) {
            // In the update branch the stored privacy answer and update flag are cleared, subState
            // returns to Idle and the user is signed out. Routing after that is left to
            // DeclinePnCollector.
            if (agreementsUpdateFlow.updateStep == AgreementsUpdateStep.NavigatePrivacyNotice) {
                agreementsManager.storeHasAcceptedPrivacyNotice(false)
                agreementsManager.privacyNoticeAgreementUpdate = false
                agreementsUpdateFlow.setSubState(AgreementsUpdateSubStep.Idle)
                SignOutHandler(ServiceDirectory.INSTANCE).signOut().collect(DeclinePnCollector(this@AgreementsViewModel))
            } else {
                if (libreAccountManager.isLoggedIn) {
                    // Signed in, the graph is popped and the stored privacy answer and accepted
                    // flag are cleared before choosing among sign-in, sign-out and landing.
                    agreementsManager.setAgreementsStage(AgreementsStage.PopGraph)
                    agreementsManager.storeHasAcceptedPrivacyNotice(false)
                    libreAccountManager.setUserAcceptedAgreements(false)
                    if (libreAccountManager.wasLastAccountModeAccountless()) {
                        if (libreAccountManager.isLastLoginAccountOrNone) {
                            startUpManager.setStartUpStage(StartUpStage.NavigateAccount)
                            libreAccountManager.accountStage = AccountStage.NavigateSignIn
                            completeAgreementReset(AgreementsDisplay.PrivacyNotice)
                            applicationStateManager.setApplicationStatus(ApplicationStatus.APPSTATELOGGEDOUT)
                            privacyNoticeAcceptanceLiveEvent.postValue(PrivacyNoticeEvent.PrivacyNoticeBackToSignIn)
                        } else {
                            // Only this signed-in branch signs out through SignOutHandler, with
                            // DeclinePnSessionCollector receiving the result.
                            SignOutHandler(ServiceDirectory.INSTANCE).signOut().collect(DeclinePnSessionCollector(this@AgreementsViewModel))
                        }
                    } else {
                        if (libreAccountManager.isLastLoginAccount) {
                            startUpManager.setStartUpStage(StartUpStage.LandingScreen)
                            completeAgreementReset(AgreementsDisplay.PrivacyNotice)
                            applicationStateManager.setApplicationStatus(ApplicationStatus.APPSTATELOGGEDOUT)
                            privacyNoticeAcceptanceLiveEvent.postValue(PrivacyNoticeEvent.PrivacyNoticeLoggedOut)
                        } else {
                            // Landing is reached with the logged-out status in both
                            // non-accountless branches. All also nulls the saved account id and
                            // token.
                            startUpManager.setStartUpStage(StartUpStage.LandingScreen)
                            completeAgreementReset(AgreementsDisplay.All)
                            libreAccountManager.accountLoginInfo?.accountId = null
                            libreAccountManager.accountLoginInfo?.userToken = null
                            applicationStateManager.setApplicationStatus(ApplicationStatus.APPSTATELOGGEDOUT)
                            privacyNoticeAcceptanceLiveEvent.postValue(PrivacyNoticeEvent.PrivacyNoticeLoggedOut)
                        }
                    }
                } else {
                    // Signed out, the terms and privacy answers are both cleared before routing.
                    // Accountless sessions then leave for sensor results, and others return to
                    // terms of use.
                    libreAccountManager.setTermsOfUseNoticeAccepted(false)
                    libreAccountManager.privacyNoticeAccepted = false
                    if (libreAccountManager.isAccountlessMode) {
                        if (isSettingsStage()) {
                            navigateSensorResults()
                            privacyNoticeAcceptanceLiveEvent.postValue(PrivacyNoticeEvent.PrivacyNoticeSettings)
                        } else {
                            agreementsManager.setAgreementsStage(AgreementsStage.PopGraph)
                            startUpManager.setStartUpStage(StartUpStage.NavigateSensorResults)
                            privacyNoticeAcceptanceLiveEvent.postValue(PrivacyNoticeEvent.PrivacyNoticeSensorResults)
                        }
                    } else {
                        startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
                        agreementsManager.setAgreementsStage(AgreementsStage.NavigateTermsOfUseNotice)
                        privacyNoticeAcceptanceLiveEvent.postValue(PrivacyNoticeEvent.PrivacyNoticeTermsOfUse)
                    }
                }
            }
        }
    }

    fun acceptPrivacyNotice() {
        // In the update flow the privacy acceptance is stored and its update flag cleared before
        // deciding whether phone warnings still need to be shown.
        if (agreementsUpdateFlow.updateStep == AgreementsUpdateStep.NavigatePrivacyNotice) {
            agreementsManager.storeHasAcceptedPrivacyNotice(true)
            agreementsManager.privacyNoticeAgreementUpdate = false
            // Debug messages, built but not logged
            val userAcceptedPwMessage = { "LIB3-13137 userAcceptedPW ${agreementsManager.getHasAcceptedPhoneWarningsNotice()}" }
            val accountlessAcceptedPwMessage = { "LIB3-13137 accountlessAcceptedPW ${libreAccountManager.phoneWarningsNoticeAccepted}" }
            val phoneWarningsUpdateMessage = { "LIB3-13137 phoneWarningsUpdate ${agreementsManager.phoneWarningsUpdate}" }

            // Finishes when no phone-warnings update is pending and the stored phone-warnings
            // answer is not false. Example: phoneWarningsUpdate false and
            // getHasAcceptedPhoneWarningsNotice() null ends with PrivacyNoticeDone. A false
            // answer, or a pending update, moves the chain on to phone warnings.
            if (!agreementsManager.phoneWarningsUpdate && (agreementsManager.getHasAcceptedPhoneWarningsNotice() != false || agreementsManager.getHasAcceptedPhoneWarningsNotice() == null)) {
                libreAccountManager.setUserAcceptedAgreements(true)
                agreementsUpdateFlow.setUpdateStep(AgreementsUpdateStep.UpdateComplete)
                agreementsManager.setAgreementsStage(AgreementsStage.PopGraph)
                agreementsUpdateFlow.setSubState(AgreementsUpdateSubStep.Idle)
                startUpManager.setStartUpStage(StartUpStage.NavigateSensorResults)
                privacyNoticeAcceptanceLiveEvent.value = PrivacyNoticeEvent.PrivacyNoticeDone
            } else {
                agreementsManager.setAgreementsStage(AgreementsStage.NavigatePhoneWarningsNotice)
                // subState NavigatePrivacyNotice records where the chain came from. updateStep
                // moves to phone warnings so that onPhoneWarningsAccepted takes its update branch.
                agreementsUpdateFlow.setSubState(AgreementsUpdateSubStep.NavigatePrivacyNotice)
                agreementsUpdateFlow.setUpdateStep(AgreementsUpdateStep.NavigatePhoneWarningsNotice)
                privacyNoticeAcceptanceLiveEvent.value = PrivacyNoticeEvent.PrivacyNoticePhoneWarnings
            }
        } else {
            // Both sign-in states store the acceptance. Signed-out users also get the account
            // host's privacyNoticeAccepted set.
            if (libreAccountManager.isLoggedIn) {
                agreementsManager.storeHasAcceptedPrivacyNotice(true)
                agreementsManager.privacyNoticeAgreementUpdate = false
            } else {
                agreementsManager.storeHasAcceptedPrivacyNotice(true)
                libreAccountManager.privacyNoticeAccepted = true
                agreementsManager.privacyNoticeAgreementUpdate = false
            }

            if (libreAccountManager.isLoggedIn) {
                // The order depends on account mode. With wasLastAccountModeAccountless(), HIPAA
                // comes before research; otherwise research comes before HIPAA. The last check
                // finishes at sensor results when isLastLoginAccountOrNone, or isLastLoginAccount,
                // holds, and otherwise goes to phone warnings.
                if (libreAccountManager.wasLastAccountModeAccountless()) {
                    if(isHipaaNoticeRequired){
                        agreementsManager.setAgreementsStage(AgreementsStage.NavigateHIPAANotice)
                        privacyNoticeAcceptanceLiveEvent.value = PrivacyNoticeEvent.PrivacyNoticeHipaaRequired
                    }else{
                        if (libreAccountManager.shouldShowResearchConsent()) {
                            agreementsManager.setAgreementsStage(AgreementsStage.NavigateResearchNotice)
                            privacyNoticeAcceptanceLiveEvent.value = PrivacyNoticeEvent.PrivacyNoticeResearch
                        } else {
                            if (libreAccountManager.isLastLoginAccountOrNone) {
                                agreementsManager.setAgreementsStage(AgreementsStage.PopGraph)
                                libreAccountManager.setUserAcceptedAgreements(true)
                                startUpManager.setStartUpStage(StartUpManager.StartUpStage.NavigateSensorResults)
                                privacyNoticeAcceptanceLiveEvent.value = PrivacyNoticeEvent.PrivacyNoticeSensorResults
                            } else {
                                agreementsManager.setAgreementsStage(AgreementsStage.NavigatePhoneWarningsNotice)
                                privacyNoticeAcceptanceLiveEvent.value = PrivacyNoticeEvent.PrivacyNoticePhoneWarnings
                            }
                        }
                    }

                } else {
                    if (libreAccountManager.shouldShowResearchConsent()) {
                        agreementsManager.setAgreementsStage(AgreementsStage.NavigateResearchNotice)
                        privacyNoticeAcceptanceLiveEvent.value = PrivacyNoticeEvent.PrivacyNoticeResearch
                    } else if(isHipaaNoticeRequired){
                        agreementsManager.setAgreementsStage(AgreementsStage.NavigateHIPAANotice)
                        privacyNoticeAcceptanceLiveEvent.value = PrivacyNoticeEvent.PrivacyNoticeHipaaRequired
                    }else {
                        if (libreAccountManager.isLastLoginAccount) {
                            agreementsManager.setAgreementsStage(AgreementsStage.PopGraph)
                            libreAccountManager.setUserAcceptedAgreements(true)
                            startUpManager.setStartUpStage(StartUpManager.StartUpStage.NavigateSensorResults)
                            privacyNoticeAcceptanceLiveEvent.value = PrivacyNoticeEvent.PrivacyNoticeSensorResults
                        } else {
                            agreementsManager.setAgreementsStage(AgreementsStage.NavigatePhoneWarningsNotice)
                            privacyNoticeAcceptanceLiveEvent.value = PrivacyNoticeEvent.PrivacyNoticePhoneWarnings
                        }
                    }
                }
            } else {
                // privacyNoticeAgreementUpdate was already cleared above. Accountless sessions
                // then go to research, HIPAA, then account creation. Other signed-out users go to
                // the create-an-account screen.
                if (libreAccountManager.isAccountlessMode) {
                    agreementsManager.privacyNoticeAgreementUpdate = false
                    if (libreAccountManager.shouldShowResearchConsent()) {
                        agreementsManager.setAgreementsStage(AgreementsStage.NavigateResearchNotice)
                        privacyNoticeAcceptanceLiveEvent.value = PrivacyNoticeEvent.PrivacyNoticeResearch
                    } else {

                        if(isHipaaNoticeRequired){
                            agreementsManager.setAgreementsStage(AgreementsStage.NavigateHIPAANotice)
                            privacyNoticeAcceptanceLiveEvent.value = PrivacyNoticeEvent.PrivacyNoticeHipaaRequired
                        }else{
                            agreementsManager.setAgreementsStage(AgreementsStage.PopGraph)
                            libreAccountManager.accountStage = AccountStage.NavigateCreateNewAccount
                            startUpManager.setStartUpStage(StartUpStage.NavigateAccount)
                            privacyNoticeAcceptanceLiveEvent.value = PrivacyNoticeEvent.PrivacyNoticeAccountCreated
                        }
                    }
                } else {
                    agreementsManager.setAgreementsStage(AgreementsStage.NavigateCreateAnAccount)
                    privacyNoticeAcceptanceLiveEvent.value = PrivacyNoticeEvent.PrivacyNoticeCreateAccount
                }
            }
        }

    }

    fun setAccountDataPending(value: Boolean) {
        // Only writes isRemembered on the account host.
        libreAccountManager.isRemembered = value
    }

    /** The signed-in account's HIPAA answer, which the consent update sends. */
    fun setLibreAccountFlagX(hipaaAccepted: Boolean) {
        // Like setLibreAccountAccountless, goes through LibreAccountManager directly rather than
        // the injected instance.
        LibreAccountManager.setAccountUserHipaaStatus(hipaaAccepted)
    }

    fun setTermsOfUseInProgress() {
        // Mirrors resetPrivacyNoticeState for terms of use. In the terms update step, subState
        // leaves Idle for NavigateTermsOfUseNotice and keeps the NavigatePrivacyNotice that
        // backFromPrivacyNotice sets. Outside that step it returns to Idle.
        // displayTermsOfUseNotice is then set regardless, and the privacy and research back
        // handlers read it.
        if (agreementsUpdateFlow.updateStep == AgreementsUpdateStep.NavigateTermsOfUseNotice) {
            if (agreementsUpdateFlow.subState == AgreementsUpdateSubStep.Idle) {
                agreementsUpdateFlow.setSubState(AgreementsUpdateSubStep.NavigateTermsOfUseNotice)
            }
        } else {
            agreementsUpdateFlow.setSubState(AgreementsUpdateSubStep.Idle)
        }
        agreementsManager.displayTermsOfUseNotice = true
    }

    fun declineTermsOfUse() {
        // Like declinePrivacyNotice, runs entirely on Dispatchers.IO and posts its events. The
        // update branch clears the terms answer and update flag, resets subState and signs out
        // with DeclineTouCollector.
        viewModelScope.launch(Dispatchers.IO) {
            if (agreementsUpdateFlow.updateStep == AgreementsUpdateStep.NavigateTermsOfUseNotice) {
                agreementsManager.storeHasAcceptedTermsOfUse(false)
                agreementsManager.termsOfUseAgreementUpdate = false
                agreementsUpdateFlow.setSubState(AgreementsUpdateSubStep.Idle)
                SignOutHandler(ServiceDirectory.INSTANCE).signOut().collect(DeclineTouCollector(this@AgreementsViewModel))
            } else {

                // Popped before the sign-in check, so the signed-out branch also leaves the
                // agreements graph.
                agreementsManager.setAgreementsStage(AgreementsStage.PopGraph)
                if (libreAccountManager.isLoggedIn) {
                    agreementsManager.storeHasAcceptedTermsOfUse(false)
                    libreAccountManager.setUserAcceptedAgreements(false)
                    if (libreAccountManager.wasLastAccountModeAccountless()) {
                        // Accountless mode signs out through SignOutHandler after the stored terms
                        // answer and accepted flag have already been cleared. No stage or event is
                        // set here.
                        SignOutHandler(ServiceDirectory.INSTANCE).signOut().collect(DeclineTouSessionCollector(this@AgreementsViewModel))
                    } else {
                        if (libreAccountManager.isLastLoginAccount) {
                            startUpManager.setStartUpStage(StartUpStage.LandingScreen)
                            libreAccountManager.accountStage = AccountStage.PopGraph
                            completeAgreementReset(AgreementsDisplay.TermsOfUseNotice)
                            applicationStateManager.setApplicationStatus(ApplicationStatus.APPSTATELOGGEDOUT)
                            termsOfUseAcceptanceLiveEvent.postValue(TermsOfUseEvent.TermsOfUseLanding)
                        } else {
                            startUpManager.setStartUpStage(StartUpStage.LandingScreen)
                            libreAccountManager.accountStage = AccountStage.PopGraph
                            completeAgreementReset(AgreementsDisplay.All)
                            libreAccountManager.accountLoginInfo?.accountId = null
                            libreAccountManager.accountLoginInfo?.userToken = null
                            applicationStateManager.setApplicationStatus(ApplicationStatus.APPSTATELOGGEDOUT)
                            termsOfUseAcceptanceLiveEvent.postValue(TermsOfUseEvent.TermsOfUseLanding)
                        }
                    }
                } else {
                    // Signed-out users go back to country confirmation under the account screens.
                    startUpManager.setStartUpStage(StartUpStage.NavigateAccount)
                    libreAccountManager.accountStage = AccountStage.NavigateCountryConfirmation
                    termsOfUseAcceptanceLiveEvent.postValue(TermsOfUseEvent.TermsOfUseCountryConfirmation)
                }

            }
        }
    }

    fun acceptTermsOfUse() {
        // In the update flow, terms of use chains to privacy when needed, then to phone warnings,
        // then to completion.
        if (agreementsUpdateFlow.updateStep == AgreementsUpdateStep.NavigateTermsOfUseNotice) {
            agreementsManager.storeHasAcceptedTermsOfUse(true)
            agreementsManager.termsOfUseAgreementUpdate = false
            // Debug messages, built but not logged
            val userAcceptedPwMessage = { "LIB3-13137 userAcceptedPW ${agreementsManager.getHasAcceptedPhoneWarningsNotice()}" }
            val accountlessAcceptedPwMessage = { "LIB3-13137 accountlessAcceptedPW ${libreAccountManager.phoneWarningsNoticeAccepted}" }
            val phoneWarningsUpdateMessage = { "LIB3-13137 phoneWarningsUpdate ${agreementsManager.phoneWarningsUpdate}" }
            // Privacy is skipped only when no privacy update is pending and the stored answer is
            // exactly true, so null counts as not accepted here. In the phone-warnings check
            // below, null counts as accepted. Example: privacy update false, privacy true, phone
            // update false and phone answer null ends with TermsOfUseDone.
            if (!agreementsManager.privacyNoticeAgreementUpdate && agreementsManager.getHasAcceptedPrivacyNotice() == true) {
                if (!agreementsManager.phoneWarningsUpdate && (agreementsManager.getHasAcceptedPhoneWarningsNotice() != false || agreementsManager.getHasAcceptedPhoneWarningsNotice() == null)) {
                    libreAccountManager.setUserAcceptedAgreements(true)
                    agreementsUpdateFlow.setUpdateStep(AgreementsUpdateStep.UpdateComplete)
                    agreementsManager.setAgreementsStage(AgreementsStage.PopGraph)
                    agreementsUpdateFlow.setSubState(AgreementsUpdateSubStep.Idle)
                    startUpManager.setStartUpStage(StartUpStage.NavigateSensorResults)
                    termsOfUseAcceptanceLiveEvent.value = TermsOfUseEvent.TermsOfUseDone
                } else {
                    agreementsManager.setAgreementsStage(AgreementsStage.NavigatePhoneWarningsNotice)
                    // subState NavigateTermsOfUseNotice marks the chain's origin and is kept
                    // through the phone-warnings step.
                    agreementsUpdateFlow.setSubState(AgreementsUpdateSubStep.NavigateTermsOfUseNotice)
                    agreementsUpdateFlow.setUpdateStep(AgreementsUpdateStep.NavigatePhoneWarningsNotice)
                    termsOfUseAcceptanceLiveEvent.value = TermsOfUseEvent.TermsOfUsePhoneWarnings
                }
            } else {
                agreementsManager.setAgreementsStage(AgreementsStage.NavigatePrivacyNotice)
                // This subState makes isPrivacyNoticeBackAllowed true on the privacy step, so back
                // can return to terms of use.
                agreementsUpdateFlow.setSubState(AgreementsUpdateSubStep.NavigateTermsOfUseNotice)
                agreementsUpdateFlow.setUpdateStep(AgreementsUpdateStep.NavigatePrivacyNotice)
                termsOfUseAcceptanceLiveEvent.value = TermsOfUseEvent.TermsOfUsePrivacyRequired
            }
        } else {
            if (libreAccountManager.isLoggedIn) {
                // The signed-in store runs in a separate IO coroutine that the routing below does
                // not wait for, so the stage and event can be set before the acceptance is
                // written.
                viewModelScope.launch(Dispatchers.IO) {
                    agreementsManager.storeHasAcceptedTermsOfUse(true)
                    agreementsManager.termsOfUseAgreementUpdate = false
                }
            } else {
                libreAccountManager.setTermsOfUseNoticeAccepted(true)
            }
            if (libreAccountManager.isLoggedIn) {
                // Every signed-in branch below first returns to privacy when
                // shouldShowPrivacyNotice() or displayPrivacyNotice holds. After that the branches
                // differ only in the order of HIPAA and research and in whether the end is sensor
                // results or phone warnings.
                if (libreAccountManager.wasLastAccountModeAccountless()) {
                    if (libreAccountManager.isLastLoginAccountOrNone) {
                        // shouldShowPrivacyNotice() reads the privacy notice state, not the
                        // accepted-agreements flag that the completion paths set. If it is
                        // true, or privacy notice is marked for display, the privacy notice is
                        // shown again.
                        if (!libreAccountManager.shouldShowPrivacyNotice() && !agreementsManager.displayPrivacyNotice) {

                            if(isHipaaNoticeRequired){
                                agreementsManager.setAgreementsStage(AgreementsStage.NavigateHIPAANotice)
                                termsOfUseAcceptanceLiveEvent.value = TermsOfUseEvent.TermsOfUseHipaaRequired
                            }else{

                                if (libreAccountManager.shouldShowResearchConsent()) {
                                    agreementsManager.setAgreementsStage(AgreementsStage.NavigateResearchNotice)
                                    termsOfUseAcceptanceLiveEvent.value = TermsOfUseEvent.TermsOfUseResearchRequired
                                } else {
                                    agreementsManager.setAgreementsStage(AgreementsStage.PopGraph)
                                    libreAccountManager.setUserAcceptedAgreements(true)
                                    startUpManager.setStartUpStage(StartUpStage.NavigateSensorResults)
                                    termsOfUseAcceptanceLiveEvent.value = TermsOfUseEvent.TermsOfUseSensorResults
                                }
                            }


                        } else {
                            agreementsManager.setAgreementsStage(AgreementsStage.NavigatePrivacyNotice)
                            termsOfUseAcceptanceLiveEvent.value = TermsOfUseEvent.TermsOfUsePrivacyRequired
                        }
                    } else {
                        if (!libreAccountManager.shouldShowPrivacyNotice() && !agreementsManager.displayPrivacyNotice) {
                            if(isHipaaNoticeRequired){
                                agreementsManager.setAgreementsStage(AgreementsStage.NavigateHIPAANotice)
                                termsOfUseAcceptanceLiveEvent.value = TermsOfUseEvent.TermsOfUseHipaaRequired
                            }else{
                                if (libreAccountManager.shouldShowResearchConsent()) {
                                    agreementsManager.setAgreementsStage(AgreementsStage.NavigateResearchNotice)
                                    termsOfUseAcceptanceLiveEvent.value = TermsOfUseEvent.TermsOfUseResearchRequired
                                } else {
                                    agreementsManager.setAgreementsStage(AgreementsStage.NavigatePhoneWarningsNotice)
                                    termsOfUseAcceptanceLiveEvent.value = TermsOfUseEvent.TermsOfUsePhoneWarnings
                                }
                            }
                        } else {
                            agreementsManager.setAgreementsStage(AgreementsStage.NavigatePrivacyNotice)
                            termsOfUseAcceptanceLiveEvent.value = TermsOfUseEvent.TermsOfUsePrivacyRequired
                        }
                    }
                } else {
                    // Without wasLastAccountModeAccountless(), research is checked before HIPAA,
                    // and isLastLoginAccount decides between finishing and phone warnings.
                    if (libreAccountManager.isLastLoginAccount) {
                        if (!libreAccountManager.shouldShowPrivacyNotice() && !agreementsManager.displayPrivacyNotice) {
                            if (libreAccountManager.shouldShowResearchConsent()) {
                                agreementsManager.setAgreementsStage(AgreementsStage.NavigateResearchNotice)
                                termsOfUseAcceptanceLiveEvent.value = TermsOfUseEvent.TermsOfUseResearchRequired
                            } else {


                                if(isHipaaNoticeRequired){
                                    agreementsManager.setAgreementsStage(AgreementsStage.NavigateHIPAANotice)
                                    termsOfUseAcceptanceLiveEvent.value = TermsOfUseEvent.TermsOfUseHipaaRequired
                                }else{
                                    agreementsManager.setAgreementsStage(AgreementsStage.PopGraph)
                                    libreAccountManager.setUserAcceptedAgreements(true)
                                    startUpManager.setStartUpStage(StartUpStage.NavigateSensorResults)
                                    termsOfUseAcceptanceLiveEvent.value = TermsOfUseEvent.TermsOfUseSensorResults
                                }

                            }
                        } else {
                            agreementsManager.setAgreementsStage(AgreementsStage.NavigatePrivacyNotice)
                            termsOfUseAcceptanceLiveEvent.value = TermsOfUseEvent.TermsOfUsePrivacyRequired
                        }
                    } else {
                        if (!libreAccountManager.shouldShowPrivacyNotice() && !agreementsManager.displayPrivacyNotice) {
                            if (libreAccountManager.shouldShowResearchConsent()) {
                                agreementsManager.setAgreementsStage(AgreementsStage.NavigateResearchNotice)
                                termsOfUseAcceptanceLiveEvent.value = TermsOfUseEvent.TermsOfUseResearchRequired
                            } else {

                                if(isHipaaNoticeRequired){
                                    agreementsManager.setAgreementsStage(AgreementsStage.NavigateHIPAANotice)
                                    termsOfUseAcceptanceLiveEvent.value = TermsOfUseEvent.TermsOfUseHipaaRequired
                                }else{
                                    agreementsManager.setAgreementsStage(AgreementsStage.NavigatePhoneWarningsNotice)
                                    termsOfUseAcceptanceLiveEvent.value = TermsOfUseEvent.TermsOfUsePhoneWarnings
                                }
                            }
                        } else {
                            agreementsManager.setAgreementsStage(AgreementsStage.NavigatePrivacyNotice)
                            termsOfUseAcceptanceLiveEvent.value = TermsOfUseEvent.TermsOfUsePrivacyRequired
                        }
                    }
                }
            } else {
                // Signed-out users always go on to the privacy notice, with startup set to
                // agreements.
                startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
                agreementsManager.setAgreementsStage(AgreementsStage.NavigatePrivacyNotice)
                termsOfUseAcceptanceLiveEvent.value = TermsOfUseEvent.TermsOfUsePrivacyRequired
            }
        }
    }

    /**
     * Reports only displayResearchLink, which startResearchNotice sets and backFromPrivacyNotice
     * clears.
     */
    val hasPendingAgreements: Boolean get() = agreementsManager.displayResearchLink

    /**
     * Starts at the privacy notice without touching any stored answer, unlike
     * beginCreateAnAccount.
     */
    fun startCreateAccountFlow() {
        startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
        agreementsManager.setAgreementsStage(AgreementsStage.NavigatePrivacyNotice)
        createAnAccountLiveEvent.postValue(SingleUseEvent(CreateAnAccountEvent.PrivacyNoticeRequired))
    }

    fun beginCreateAnAccount() {
        // runBlocking runs the block on the calling thread and returns when it finishes. The
        // events inside are set with value=, so the caller must be on the main thread.
        runBlocking {
            // Resets the signed-out answers: terms and privacy are marked accepted, while
            // research, HIPAA and phone warnings are set to null.
            libreAccountManager.setSkipCreateAnAccountSelected(false)
            libreAccountManager.setTermsOfUseNoticeAccepted(true)
            libreAccountManager.privacyNoticeAccepted = true
            libreAccountManager.setAccountlessResearchConsent(null)
            libreAccountManager.hipaaNoticeAccepted = null
            libreAccountManager.phoneWarningsNoticeAccepted = null
            // Routing order is privacy, research, HIPAA, then account creation or phone warnings.
            // Example: not accountless, shouldShowPrivacyNotice() false, no research and HIPAA not
            // required gives PhoneWarningsRequired.
            if (libreAccountManager.shouldShowPrivacyNotice() || isAccountlessSession) {
                agreementsManager.setAgreementsStage(AgreementsStage.NavigatePrivacyNotice)
                createAnAccountLiveEvent.value = SingleUseEvent(CreateAnAccountEvent.PrivacyNoticeRequired)
            } else {
                if (libreAccountManager.shouldShowResearchConsent()) {
                    agreementsManager.setAgreementsStage(AgreementsStage.NavigateResearchNotice)
                    createAnAccountLiveEvent.value = SingleUseEvent(CreateAnAccountEvent.ResearchNoticeRequired)
                } else {

                    if(isHipaaNoticeRequired){
                        agreementsManager.setAgreementsStage(AgreementsStage.NavigateHIPAANotice)
                        createAnAccountLiveEvent.value = SingleUseEvent(CreateAnAccountEvent.HipaaNoticeRequired)
                    }else{
                        if (libreAccountManager.isAccountlessMode) {
                            agreementsManager.setAgreementsStage(AgreementsStage.PopGraph)
                            libreAccountManager.accountStage = AccountStage.NavigateCreateNewAccount
                            startUpManager.setStartUpStage(StartUpStage.NavigateAccount)
                            createAnAccountLiveEvent.value = SingleUseEvent(CreateAnAccountEvent.AccountCreationStarted)
                        } else {
                            agreementsManager.setAgreementsStage(AgreementsStage.NavigatePhoneWarningsNotice)
                            createAnAccountLiveEvent.value = SingleUseEvent(CreateAnAccountEvent.PhoneWarningsRequired)
                        }
                    }
                }
            }
        }
    }

    fun sendHipaaInfo() {
        // Wraps the stored HIPAA answer, which may be null, in a HipaaAgreement and emits it
        // synchronously.
        hipaaAcceptanceLiveEvent.value = HipaaAcceptanceEvent.HipaaSubmitted(HipaaAgreement(agreementsManager.getHasAcceptedHipaa()))
    }

    /**
     * Back from HIPAA. Signed-in users go back to privacy, research or terms of use, or are reset
     * to sign-in when nothing is pending. Signed-out users go to research when isRweOptional is
     * set, otherwise to the privacy notice (accountless) or create-account.
     */
    fun navigateHipaaBack(){
        if (libreAccountManager.isLoggedIn) {
            // Set on every signed-in path, as in the other back handlers.
            agreementsManager.navigateBack = true
            if (libreAccountManager.wasLastAccountModeAccountless()) {
                if (libreAccountManager.isLastLoginAccountOrNone) {
                    // The sign-in reset happens only when neither shouldShowPrivacyNotice() nor
                    // displayPrivacyNotice holds. Otherwise the privacy notice is shown again.
                    if (!libreAccountManager.shouldShowPrivacyNotice() && !agreementsManager.displayPrivacyNotice) {
                        startUpManager.setStartUpStage(StartUpStage.NavigateAccount)
                        agreementsManager.setAgreementsStage(AgreementsStage.PopGraph)
                        libreAccountManager.accountStage = AccountStage.NavigateSignIn
                        completeAgreementReset(AgreementsDisplay.None)
                        hipaaAcceptanceLiveEvent.postValue(HipaaAcceptanceEvent.SignInRequested)
                    } else {
                        startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
                        agreementsManager.setAgreementsStage(AgreementsStage.NavigatePrivacyNotice)
                        hipaaAcceptanceLiveEvent.postValue(HipaaAcceptanceEvent.AgreementsRequested)
                    }
                } else {
                    startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
                    agreementsManager.setAgreementsStage(AgreementsStage.NavigatePrivacyNotice)
                    hipaaAcceptanceLiveEvent.postValue(HipaaAcceptanceEvent.AgreementsRequested)
                }
            } else {
                if (libreAccountManager.isLastLoginAccount) {
                    // Research comes first whenever isRweOptional is set, before any privacy or
                    // terms check.
                    if (libreAccountManager.isRweOptional) {
                        startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
                        agreementsManager.setAgreementsStage(AgreementsStage.NavigateResearchNotice)
                        hipaaAcceptanceLiveEvent.postValue(HipaaAcceptanceEvent.ResearchRequested)
                    } else {
                        // Sign-in or terms of use is reached only when shouldShowPrivacyNotice() is false
                        // and no privacy notice is marked for display.
                        if (!libreAccountManager.shouldShowPrivacyNotice() && !agreementsManager.displayPrivacyNotice) {
                            if (libreAccountManager.shouldShowTermsOfUse()) {
                                startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
                                agreementsManager.setAgreementsStage(AgreementsStage.NavigateTermsOfUseNotice)
                                hipaaAcceptanceLiveEvent.postValue(HipaaAcceptanceEvent.TermsOfUseRequested)
                            } else {
                                startUpManager.setStartUpStage(StartUpStage.NavigateAccount)
                                agreementsManager.setAgreementsStage(AgreementsStage.PopGraph)
                                libreAccountManager.accountStage = AccountStage.NavigateSignIn
                                completeAgreementReset(AgreementsDisplay.None)
                                hipaaAcceptanceLiveEvent.postValue(HipaaAcceptanceEvent.SignInRequested)
                            }
                        } else {
                            startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
                            agreementsManager.setAgreementsStage(AgreementsStage.NavigatePrivacyNotice)
                            hipaaAcceptanceLiveEvent.postValue(HipaaAcceptanceEvent.AgreementsRequested)
                        }
                    }
                } else {
                    // When isLastLoginAccount is false, startup is set once, and research is shown
                    // if isRweOptional is set, privacy otherwise.
                    startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
                    if (libreAccountManager.isRweOptional) {
                        agreementsManager.setAgreementsStage(AgreementsStage.NavigateResearchNotice)
                        hipaaAcceptanceLiveEvent.postValue(HipaaAcceptanceEvent.ResearchRequested)
                    } else {
                        agreementsManager.setAgreementsStage(AgreementsStage.NavigatePrivacyNotice)
                        hipaaAcceptanceLiveEvent.postValue(HipaaAcceptanceEvent.AgreementsRequested)
                    }
                }
            }
        } else {
            // Signed-out sessions differ only in the fallback: privacy for accountless sessions,
            // create-account for the rest.
            startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
            if (isAccountlessSession) {
                if (libreAccountManager.isRweOptional) {
                    agreementsManager.setAgreementsStage(AgreementsStage.NavigateResearchNotice)
                    hipaaAcceptanceLiveEvent.postValue(HipaaAcceptanceEvent.ResearchRequested)
                } else {
                    agreementsManager.setAgreementsStage(AgreementsStage.NavigatePrivacyNotice)
                    hipaaAcceptanceLiveEvent.postValue(HipaaAcceptanceEvent.AgreementsRequested)
                }
            } else {
                if (libreAccountManager.isRweOptional) {
                    agreementsManager.setAgreementsStage(AgreementsStage.NavigateResearchNotice)
                    hipaaAcceptanceLiveEvent.postValue(HipaaAcceptanceEvent.ResearchRequested)
                } else {
                    agreementsManager.setAgreementsStage(AgreementsStage.NavigateCreateAnAccount)
                    hipaaAcceptanceLiveEvent.postValue(HipaaAcceptanceEvent.AccountCreateNeeded)
                }
            }
        }
    }

    fun acceptHipaa(hipaaInfo: HipaaAgreement) {
        // The answer is stored on the account host before any routing, in every branch.
        libreAccountManager.hipaaNoticeAccepted = hipaaInfo.hipaaAccepted
        // Accountless sessions go straight to account creation whatever the answer was.
        if (isAccountlessSession) {
            agreementsManager.setAgreementsStage(AgreementsStage.PopGraph)
            libreAccountManager.accountStage = AccountStage.NavigateCreateNewAccount
            startUpManager.setStartUpStage(StartUpStage.NavigateAccount)
            hipaaAcceptanceLiveEvent.postValue(HipaaAcceptanceEvent.CreateAccountRequested)
        } else {
            // This check uses the static LibreAccountManager, while the inner accountId check uses
            // the injected instance.
            if (LibreAccountManager.wasLastAccountModeAccountless()) {
                // Research still comes before finishing or phone warnings.
                if (libreAccountManager.shouldShowResearchConsent()) {
                    agreementsManager.setAgreementsStage(AgreementsStage.NavigateResearchNotice)
                    hipaaAcceptanceLiveEvent.value = HipaaAcceptanceEvent.ResearchRequested
                } else {
                    libreAccountManager.setUserAcceptedAgreements(true)
                    // This key is written by signOut. If it is missing or empty and
                    // wasLastAccountModeAccountless() is true, the user goes straight to sensor results. Any
                    // stored value sends the user through phone warnings first. getString can
                    // return null, hence isNullOrEmpty.
                    val accountId = Bootstrapper.sharedPreferences.getString("LAST_USER_LOGIN_ACCOUNT_ID", "")
                    if (accountId.isNullOrEmpty() && libreAccountManager.wasLastAccountModeAccountless()) {
                        agreementsManager.setAgreementsStage(AgreementsStage.PopGraph)
                        startUpManager.setStartUpStage(StartUpManager.StartUpStage.NavigateSensorResults)
                        hipaaAcceptanceLiveEvent.value = HipaaAcceptanceEvent.SensorResultsRequested
                    } else {
                        agreementsManager.setAgreementsStage(AgreementsStage.NavigatePhoneWarningsNotice)
                        // postValue defers delivery to the main thread, while the value= sets in
                        // the sibling branches deliver at once. Both reach the same observer.
                        hipaaAcceptanceLiveEvent.postValue(HipaaAcceptanceEvent.PhoneWarningsRequested)
                    }
                }
            } else {
                // Without rapid change, only a signed-in user with isLastLoginAccount finishes
                // here. Everyone else goes to phone warnings.
                if (libreAccountManager.isLoggedIn) {
                    if (libreAccountManager.isLastLoginAccount) {
                        libreAccountManager.setUserAcceptedAgreements(true)
                        agreementsManager.setAgreementsStage(AgreementsStage.PopGraph)
                        startUpManager.setStartUpStage(StartUpManager.StartUpStage.NavigateSensorResults)
                        hipaaAcceptanceLiveEvent.value = HipaaAcceptanceEvent.SensorResultsRequested
                    } else {
                        agreementsManager.setAgreementsStage(AgreementsStage.NavigatePhoneWarningsNotice)
                        hipaaAcceptanceLiveEvent.postValue(HipaaAcceptanceEvent.PhoneWarningsRequested)
                    }
                } else {
                    agreementsManager.setAgreementsStage(AgreementsStage.NavigatePhoneWarningsNotice)
                    hipaaAcceptanceLiveEvent.postValue(HipaaAcceptanceEvent.PhoneWarningsRequested)
                }
            }
        }
    }

    fun requestCreateAnAccount() {
        // Sets the pending create-account choice that navigatePhoneWarningsBack and
        // onPhoneWarningsAccepted read when the user leaves phone warnings.
        libreAccountManager.setSkipCreateAnAccountSelected(true)
        agreementsManager.setAgreementsStage(AgreementsStage.NavigatePhoneWarningsNotice)
        createAnAccountLiveEvent.postValue(SingleUseEvent(CreateAnAccountEvent.PhoneWarningsRequired))
    }

    /**
     * Events from navigateHipaaBack, acceptHipaa and sendHipaaInfo. Only HipaaSubmitted carries
     * data. The rest are objects, so each has a single instance.
     */
    sealed class HipaaAcceptanceEvent {
        object AccountCreateNeeded : HipaaAcceptanceEvent()
        object CreateAccountRequested : HipaaAcceptanceEvent()
        object PhoneWarningsRequested : HipaaAcceptanceEvent()
        object AgreementsRequested : HipaaAcceptanceEvent()
        object ResearchRequested : HipaaAcceptanceEvent()
        object SensorResultsRequested : HipaaAcceptanceEvent()
        object SignInRequested : HipaaAcceptanceEvent()
        object TermsOfUseRequested : HipaaAcceptanceEvent()
        /**
         * Carries the HipaaAgreement built by sendHipaaInfo from the stored answer.
         */
        class HipaaSubmitted(val hipaaInfo: HipaaAgreement) : HipaaAcceptanceEvent()
    }

    /**
     * Targets chosen by startCreateAccountFlow, beginCreateAnAccount and requestCreateAnAccount.
     * They are always wrapped in SingleUseEvent when emitted.
     */
    sealed class CreateAnAccountEvent {
        object AccountCreationStarted : CreateAnAccountEvent()
        object HipaaNoticeRequired : CreateAnAccountEvent()
        object AccountCreationCompleted : CreateAnAccountEvent()
        object PhoneWarningsRequired : CreateAnAccountEvent()
        object PrivacyNoticeRequired : CreateAnAccountEvent()
        object ResearchNoticeRequired : CreateAnAccountEvent()
        object AccountCreationRetry : CreateAnAccountEvent()
    }

    /**
     * Targets set by onResearchAccepted, startResearchNotice and backFromResearchNotice, each
     * wrapped in SingleUseEvent.
     */
    sealed class ResearchAcceptanceEvent {
        object ResearchSkipped : ResearchAcceptanceEvent()
        object ResearchCreateAccount : ResearchAcceptanceEvent()
        object ResearchHipaaRequired : ResearchAcceptanceEvent()
        object ResearchPhoneWarnings : ResearchAcceptanceEvent()
        object ResearchPrivacyRequired : ResearchAcceptanceEvent()
        object ResearchDone : ResearchAcceptanceEvent()
        object ResearchSignIn : ResearchAcceptanceEvent()
        object ResearchTermsOfUse : ResearchAcceptanceEvent()
        object ResearchReset : ResearchAcceptanceEvent()
        object ResearchRefresh : ResearchAcceptanceEvent()
    }

    /**
     * Targets from acceptPrivacyNotice, declinePrivacyNotice, backFromPrivacyNotice and
     * emitPrivacyNoticeReset.
     */
    sealed class PrivacyNoticeEvent {
        object PrivacyNoticeSkipped : PrivacyNoticeEvent()
        object PrivacyNoticeCreateAccount : PrivacyNoticeEvent()
        object PrivacyNoticeAccountCreated : PrivacyNoticeEvent()
        object PrivacyNoticeHipaaRequired : PrivacyNoticeEvent()
        object PrivacyNoticeDone : PrivacyNoticeEvent()
        object PrivacyNoticePhoneWarnings : PrivacyNoticeEvent()
        object PrivacyNoticeResearch : PrivacyNoticeEvent()
        object PrivacyNoticeSensorResults : PrivacyNoticeEvent()
        object PrivacyNoticeBackToSignIn : PrivacyNoticeEvent()
        object PrivacyNoticeTermsOfUse : PrivacyNoticeEvent()
        object PrivacyNoticeLanding : PrivacyNoticeEvent()
        object PrivacyNoticeSettings : PrivacyNoticeEvent()
        object PrivacyNoticeReset : PrivacyNoticeEvent()
        object PrivacyNoticeCleared : PrivacyNoticeEvent()
        object PrivacyNoticeLoggedOut : PrivacyNoticeEvent()
        object PrivacyNoticeRefresh : PrivacyNoticeEvent()
    }

    /**
     * Targets from acceptTermsOfUse, declineTermsOfUse, backFromTermsOfUse and
     * emitTermsOfUseReset.
     */
    sealed class TermsOfUseEvent {
        object TermsOfUseCountryConfirmation : TermsOfUseEvent()
        object TermsOfUseCreateAccount : TermsOfUseEvent()
        object TermsOfUseHipaaRequired : TermsOfUseEvent()
        object TermsOfUseDone : TermsOfUseEvent()
        object TermsOfUsePhoneWarnings : TermsOfUseEvent()
        object TermsOfUsePrivacyRequired : TermsOfUseEvent()
        object TermsOfUseResearchRequired : TermsOfUseEvent()
        object TermsOfUseSensorResults : TermsOfUseEvent()
        object TermsOfUseSignIn : TermsOfUseEvent()
        object TermsOfUseReset : TermsOfUseEvent()
        object TermsOfUseRefresh : TermsOfUseEvent()
        object TermsOfUseLanding : TermsOfUseEvent()
        object TermsOfUseCleared : TermsOfUseEvent()
    }

    /**
     * Targets from navigatePhoneWarningsBack and onPhoneWarningsAccepted.
     */
    sealed class PhoneWarningsEvent {
        object CreateAccountRequired : PhoneWarningsEvent()
        object AccountRequired : PhoneWarningsEvent()
        object HipaaRequired : PhoneWarningsEvent()
        object PhoneWarningsDone : PhoneWarningsEvent()
        object PrivacyRequired : PhoneWarningsEvent()
        object ResearchRequired : PhoneWarningsEvent()
        object SignInRequired : PhoneWarningsEvent()
        object SensorResultsRequired : PhoneWarningsEvent()
        object TutorialRequired : PhoneWarningsEvent()
        object AccountlessTutorialRequired : PhoneWarningsEvent()
        object UnitOfMeasureRequired : PhoneWarningsEvent()
        object ConnectedAppsRequired : PhoneWarningsEvent()
    }
}
