/*
 * Drives the account signup flow: it routes from the name and birth date step to adult or minor
 * registration, submits the combined registration data through the signup handler, and turns each
 * result into LiveData events for the screens. Navigation is done by setting stage values on the
 * startup, account, agreements and main-activity managers, usually followed by posting a matching
 * event. The stored name and birth date form is shared state, so onNameAndBirthdateSubmit must run
 * before either create-account click handler. On success, completeRegistration copies the
 * collected agreement and consent choices into storage before the success event is posted.
 */
package com.renlalio.trident.app.ui.libreview.viewModel

import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.renlalio.trident.app.core.alarms.model.TridentMainActivityManager
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.database.managers.DataRetentionManager
import com.renlalio.trident.app.ui.agreements.data.AgreementsManager
import com.renlalio.trident.app.ui.agreements.data.AgreementsManager.AgreementsStage
import com.renlalio.trident.app.ui.common.LiveEvent
import com.renlalio.trident.app.ui.common.SingleUseEvent
import com.renlalio.trident.app.ui.libreview.data.LibreAccountManager
import com.renlalio.trident.app.ui.libreview.data.LibreAccountManager.AccountStage
import com.renlalio.trident.app.ui.libreview.data.LibreAccountSignupHandler
import com.renlalio.trident.app.ui.libreview.data.LibreAccountSignupHandler.SignupResult
import com.renlalio.trident.app.ui.libreview.data.LibreViewSettings
import com.renlalio.trident.app.ui.libreview.data.MinorAccountHandler
import com.renlalio.trident.app.ui.libreview.data.form.AdultRegistrationForm
import com.renlalio.trident.app.ui.libreview.data.form.ChildRegistrationForm
import com.renlalio.trident.app.ui.libreview.data.form.FullRegistrationForm
import com.renlalio.trident.app.ui.libreview.data.form.NameAndBirthdateForm
import com.renlalio.trident.app.ui.settings.data.UnitSettings
import com.renlalio.trident.app.util.AppUtils
import com.renlalio.trident.app.views.viewModels.core.AppConstants
import com.freestylelibre3.app.de.R

import app.glucose3.ErrorCategory
import app.event.StatusEvent
import app.norrenix.StartUpManager
import app.norrenix.StartUpManager.StartUpStage

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach

/**
 * ViewModel for handling the signup process of a LibreAccount.
 */
class LibreAccountSignupViewModel(
    private val registrationHandler: LibreAccountSignupHandler = Bootstrapper.getCreateAccountSignupHandler(),
    private val minorAccountHandler: MinorAccountHandler = Bootstrapper.getMinorAccountSignupHandler(),
    private val libreAccountManager: LibreViewSettings = Bootstrapper.getLibreAccountManager(),
    private val agreementsManager: AgreementsManager = Bootstrapper.getAgreementsManager()
) : ViewModel() {

    // Create our ServiceDirectory reference
    private val serviceDirectory: ServiceDirectory = ServiceDirectory.INSTANCE

    /**
     * Assigned only in onNameAndBirthdateSubmit; because it is lateinit, calling
     * btnCreateAdultAccountClick or btnCreateMinorAccountClick first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var nameAndBirthdateForm: NameAndBirthdateForm

    /**
     * Read-only view of the country stream; the getter refers to confirmCountryLiveEvent declared
     * below, which works because it is evaluated only when read, after construction.
     */
    val confirmCountry: LiveData<ConfirmCountryEvent>
        get() = confirmCountryLiveEvent

    /**
     * Carries landing, sign-in, agreements, compatible-sensor and country-confirmed events; unlike
     * the other streams its values are not wrapped in SingleUseEvent.
     */
    private val confirmCountryLiveEvent = LiveEvent<ConfirmCountryEvent>()

    /**
     * Carries create-account navigation: adult or minor form, or the HIPAA, research, privacy or
     * phone-warnings notice; it is exposed through getConfirmCountryEvents.
     */
    private val createNewAccountLiveEvent = MutableLiveData<SingleUseEvent<CreateAccountEvent>>()

    // adult account registration
    private val adultRegistrationEvent = MutableLiveData<SingleUseEvent<AdultRegistrationEvent>>()
    /**
     * Read-only view for observers; only this class posts adult registration events.
     */
    val adultRegistrationEvents: LiveData<SingleUseEvent<AdultRegistrationEvent>>
        get() = adultRegistrationEvent

    // minor account registration
    private val minorRegistrationEvent = MutableLiveData<SingleUseEvent<MinorRegistrationEvent>>()
    /**
     * Read-only view for observers; only this class posts minor registration events.
     */
    val minorRegistrationEvents: LiveData<SingleUseEvent<MinorRegistrationEvent>>
        get() = minorRegistrationEvent

    /**
     * Receives the outcome of checkIfUserIsMinor: a loading marker, an error message, or the
     * resolved minor flag.
     */
    private val isMinorEvent = MutableLiveData<SingleUseEvent<IsMinorEvent>>()
    /**
     * Read-only view of the minor-check results.
     */
    val isMinorEvents: LiveData<SingleUseEvent<IsMinorEvent>>
        get() = isMinorEvent

    /**
     * Looks up the current country code and turns it into a localized display name using the
     * application context; the same code goes into countryCode in both registration forms.
     */
    fun getCountry(): String {
        val countryCode = AppUtils.getCountryCode()
        return AppConstants.getLocalizedCountryName(serviceDirectory.application, countryCode)
    }

    /**
     * Assigns with value, so it must run on the main thread; handleContinueNavigation calls it
     * once the account stage is already at country confirmation.
     */
    private fun postCountryConfirmation() {
        val dd = getCountry()
        confirmCountryLiveEvent.value = ConfirmCountryEvent.CountryConfirmedEvent(dd)
    }
    /**
     * Singleton that receives the startup stage on most navigation paths in this class.
     */
    private val startUpManager = StartUpManager.INSTANCE
    /**
     * Receives the home navigation stage in processNextDestination when no previous login account
     * id exists.
     */
    private val tridentMainActivityManager = TridentMainActivityManager

    /**
     * Returns the create-account stream, not the confirmCountry stream, whatever the name
     * suggests.
     */
    fun getConfirmCountryEvents(): LiveData<SingleUseEvent<CreateAccountEvent>> = createNewAccountLiveEvent

    /**
     * Only records the account stage; no event is posted here, so navigation depends on whoever
     * observes that stage.
     */
    fun navigateCreateNewAccount() { libreAccountManager.setAccountStage(AccountStage.NavigateCreateNewAccount) }

    /**
     * Used by handleContinueNavigation to move from the compatible-sensor step to country
     * confirmation.
     */
    private fun navigateCountryConfirmation() {
        libreAccountManager.setAccountStage(AccountStage.NavigateCountryConfirmation)
    }
    /**
     * Uses postValue, so it may be called from any thread; the value reaches observers later on
     * the main thread.
     */
    fun showMinorRegistration() { minorRegistrationEvent.postValue(SingleUseEvent(MinorRegistrationEvent.MinorRegistrationShowEvent)) }
    fun navigateChildRegistration() { libreAccountManager.setAccountStage(AccountStage.NavigateChildRegistration) }

    /**
     * Clears the stored account profile config first, then asks the adult screen to navigate and
     * the minor screen to reset; both use postValue, so observers see them asynchronously.
     */
    fun resetRegistrationEvents() {
        LibreAccountManager.clearAccountProfileConfig()
        adultRegistrationEvent.postValue(SingleUseEvent(AdultRegistrationEvent.AdultRegistrationNavigateEvent))
        minorRegistrationEvent.postValue(SingleUseEvent(MinorRegistrationEvent.MinorRegistrationResetEvent))
    }

    /**
     * Shared by both success branches and called before the success event is set, so stored flags
     * are final when the screen reacts. Clears the create-account and terms-of-use update flags;
     * the privacy-notice update flag is cleared only when the last account mode was not
     * accountless.
     */
    private fun completeRegistration() {
        libreAccountManager.setCreateAnAccount(false)
        agreementsManager.termsOfUseAgreementUpdate = false

        if (!libreAccountManager.wasLastAccountModeAccountless()) {
            agreementsManager.privacyNoticeAgreementUpdate = false
        }

        // Research consent is carried over from the value recorded in accountless mode, and the
        // HIPAA, terms-of-use and privacy acceptances are copied from the account settings into
        // the agreements store.
        libreAccountManager.setResearchConsent(libreAccountManager.getAccountlessResearchConsent())
        agreementsManager.setHipaaAcceptedIfEnabled(libreAccountManager.getHipaaNoticeAccepted())
        agreementsManager.storeHasAcceptedTermsOfUse(libreAccountManager.getTermsOfUseNoticeAccepted())
        agreementsManager.storeHasAcceptedPrivacyNotice(libreAccountManager.getPrivacyNoticeAccepted())
        agreementsManager.phoneWarningsUpdate = false

        // Marks agreements as accepted and updates the receiver id with true, the same call
        // setLibreAccountFlag forwards to.
        libreAccountManager.setUserAcceptedAgreements(true)
        libreAccountManager.updateReceiverId(true)

        // The literal "registerUser" records this session as a fresh registration rather than a
        // sign-in.
        libreAccountManager.setSignInType("registerUser")
    }

    /**
     * Writes one value to all three completion flags (units of measure, glucose reading, alarms
     * tutorial); processNextDestination passes false on the phone-warnings and tutorial paths and
     * true only on the direct sensor-results path.
     */
    private fun applyConsentFlags(granted: Boolean) {
        libreAccountManager.setSignInUserCompletedUnitsOfMeasure(granted)
        libreAccountManager.setSignInUserCompletedGlucoseReading(granted)
        libreAccountManager.setSignInUserCompletedAlarmsTutorial(granted)
    }

    /**
     * Whether the HIPAA notice still has to be shown.
     */
    private fun needsAgreementsReview():Boolean{
        // True only when HIPAA is enabled and either no user is logged in or the logged-in user's
        // acceptance is not true; a null from getHasAcceptedHipaa counts as not accepted. Example:
        // enabled, logged in, acceptance null gives true; enabled, logged in, acceptance true
        // gives false.
        return agreementsManager.isHipaaEnabled() &&
                (!libreAccountManager.isLoggedIn() || libreAccountManager.isLoggedIn() && agreementsManager.getHasAcceptedHipaa() != true)
    }

    /**
     * Wipes the previous user's data on the IO dispatcher: terminates the sensor, zeroes the
     * stored sensor end time, purges data, resets the session, restores default glucose settings
     * and the default serving size. The reset and cancel events are posted only after every
     * cleanup step returns, so screens react once the data is gone.
     */
    fun processContinueDeletePreviousUserDataWarning() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                var appCore = Bootstrapper.getAppCore()
                appCore.terminateSensor()
                var sharedPreferences = Bootstrapper.getSharedPreferences()
                // commit writes synchronously, which is acceptable here because this block runs on
                // IO, and it finishes before the purge starts.
                sharedPreferences.edit().putLong("SENSOR_ENDING_AT", 0).commit()
                // An exception thrown by this cleanup is not caught here, so the reset events
                // below would not be posted.
                DataRetentionManager.purgeData()
                // Remove the user data
                LibreAccountManager.resetSessionData()
                // Set the default values
                LibreAccountManager.setDefaultGlucoseSettings()
                // Set the serving size value
                AppUtils.getDefaultServingSize()?.let { servingSize ->
                    UnitSettings.setServingSize(servingSize.toFloat())
                }
                // postValue is required because this runs on an IO thread; setting value directly
                // off the main thread throws.
                adultRegistrationEvent.postValue(SingleUseEvent(AdultRegistrationEvent.AdultRegistrationResetEvent))
                minorRegistrationEvent.postValue(SingleUseEvent(MinorRegistrationEvent.MinorRegistrationCancelEvent))
            }
        }

    }

    /**
     * Chooses the screen after a successful registration, on IO. With a previous login account id
     * the user goes to the phone-warnings notice; otherwise home is selected, the account graph is
     * popped, and either the tutorial or sensor results follows. adultRegistration only picks
     * which stream and event type is posted.
     */
    fun processNextDestination(adultRegistration: Boolean) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // A previous login id sends both adult and minor users to the phone-warnings
                // notice, with completion flags cleared.
                if (libreAccountManager.hasLastLoginAccountId()) {
                    startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
                    agreementsManager.setAgreementsStage(AgreementsStage.NavigatePhoneWarningsNotice)
                    libreAccountManager.setAccountStage(AccountStage.NavigateCreateNewAccountPhoneWarnings)
                    applyConsentFlags(false)
                    if (adultRegistration) {
                        adultRegistrationEvent.postValue(SingleUseEvent(AdultRegistrationEvent.AdultRegistrationPhoneWarningsEvent))
                    } else {
                        minorRegistrationEvent.postValue(SingleUseEvent(MinorRegistrationEvent.MinorRegistrationPhoneWarningsEvent))
                    }
                } else {
                    // No previous login id: the main activity goes home and the account graph is
                    // popped before choosing tutorial or sensor results.
                    tridentMainActivityManager.setTridentMainActivityStage(
                        TridentMainActivityManager.TridentMainActivityStage.NavigateHome
                    )
                    libreAccountManager.setAccountStage(AccountStage.PopGraph)
                    // The tutorial is needed unless the last mode was accountless, in which case
                    // it follows isLowAlertEnabled. Example: accountless with low alert disabled
                    // gives false, so sensor results with flags set true; a previous account-based
                    // mode gives true regardless of alerts.
                    val isTutorialNeeded =
                        if (libreAccountManager.wasLastAccountModeAccountless()) libreAccountManager.isLowAlertEnabled() else true

                    // The adult and minor branches set the same startup stage and flags and differ
                    // only in the stream and event posted.
                    if (adultRegistration) {
                        if (isTutorialNeeded) {
                            startUpManager.setStartUpStage(StartUpStage.NavigateTutorialUnitOfMeasure)
                            applyConsentFlags(false)
                            adultRegistrationEvent.postValue(SingleUseEvent(AdultRegistrationEvent.AdultRegistrationTutorialEvent))
                        } else {
                            startUpManager.setStartUpStage(StartUpStage.NavigateSensorResults)
                            applyConsentFlags(true)
                            adultRegistrationEvent.postValue(SingleUseEvent(AdultRegistrationEvent.AdultRegistrationSensorResultsEvent))
                        }
                    } else {
                        if (isTutorialNeeded) {
                            startUpManager.setStartUpStage(StartUpStage.NavigateTutorialUnitOfMeasure)
                            applyConsentFlags(false)
                            minorRegistrationEvent.postValue(SingleUseEvent(MinorRegistrationEvent.MinorRegistrationTutorialEvent))
                        } else {
                            startUpManager.setStartUpStage(StartUpStage.NavigateSensorResults)
                            applyConsentFlags(true)
                            minorRegistrationEvent.postValue(SingleUseEvent(MinorRegistrationEvent.MinorRegistrationSensorResultsEvent))
                        }
                    }
                }
            }
        }
    }

    /**
     * Forwards straight to updateReceiverId; completeRegistration makes the same call with true.
     */
    fun setLibreAccountFlag(value:Boolean){
        libreAccountManager.updateReceiverId(value)
    }

    /**
     * Uses setValue, so it must be called on the main thread; observers receive the event at once.
     */
    fun showAdultRegistration() {
        adultRegistrationEvent.value = SingleUseEvent(AdultRegistrationEvent.AdultRegistrationStartedEvent)
    }

    fun navigateAdultRegistration() {
        libreAccountManager.setAccountStage(AccountStage.NavigateAdultRegistration)
    }

    /**
     * Compares with true, so a null getLandingScreenGetStartedNow takes the sign-in branch. The
     * landing branch sets only the startup stage, while sign-in also sets the account stage.
     */
    fun processLandingOrSignIn() {
        if (libreAccountManager.getLandingScreenGetStartedNow() == true) {
            startUpManager.setStartUpStage(StartUpStage.LandingScreen)
            confirmCountryLiveEvent.value = ConfirmCountryEvent.LandingEvent
        } else {
            startUpManager.setStartUpStage(StartUpStage.NavigateAccount)
            libreAccountManager.setAccountStage(AccountStage.NavigateSignIn)
            confirmCountryLiveEvent.value = ConfirmCountryEvent.SignInEvent
        }
    }

    /**
     * Picks the first agreement still open, in this order: phone warnings not accepted (false or
     * null), then HIPAA review, then optional research notice, otherwise privacy notice. Example:
     * warnings accepted, HIPAA disabled, research optional gives ResearchNoticeEvent. Each branch
     * sets the agreements stage and posts with setValue, so this must run on the main thread.
     */
    fun processAgreementsNavigation() {
        startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
        libreAccountManager.setAccountStage(AccountStage.PopGraph)
        if ((libreAccountManager.getPhoneWarningsNoticeAccepted() == true)) {
            if (needsAgreementsReview()) {
                agreementsManager.setAgreementsStage(AgreementsStage.NavigateHIPAANotice )
                createNewAccountLiveEvent.value = SingleUseEvent(CreateAccountEvent.HipaaNoticeEvent) }
            else if (libreAccountManager.isRweOptional()) {
                agreementsManager.setAgreementsStage(AgreementsStage.NavigateResearchNotice)
                createNewAccountLiveEvent.value = SingleUseEvent(CreateAccountEvent.ResearchNoticeEvent)
            } else {
                agreementsManager.setAgreementsStage(AgreementsStage.NavigatePrivacyNotice)
                createNewAccountLiveEvent.value = SingleUseEvent(CreateAccountEvent.PrivacyNoticeEvent)
            }

        } else {
            agreementsManager.setAgreementsStage(AgreementsStage.NavigatePhoneWarningsNotice)
            createNewAccountLiveEvent.value = SingleUseEvent(CreateAccountEvent.PhoneWarningsNoticeEvent)
        }
    }

    /**
     * On IO, starts the agreements flow at the terms-of-use notice and pops the account graph;
     * postValue is needed because this block runs off the main thread.
     */
    fun btnConfirmCountryClick() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
                libreAccountManager.setAccountStage(AccountStage.PopGraph)
                agreementsManager.setAgreementsStage(AgreementsStage.NavigateTermsOfUseNotice)
                confirmCountryLiveEvent.postValue(ConfirmCountryEvent.AgreementsEvent)
            }
        }
    }

    /**
     * Combines the stored name and birth date with the adult credentials; parent names are null
     * for adults. Upstream work runs on IO through flowOn, while onEach runs on the viewModelScope
     * dispatcher (main), which is why setValue is used. Collection stops when the ViewModel is
     * cleared.
     */
    fun btnCreateAdultAccountClick(adultRegistrationForm: AdultRegistrationForm) {
        val registrationData = FullRegistrationForm(
            firstName = nameAndBirthdateForm.firstname,
            lastName = nameAndBirthdateForm.lastname,
            parentFirstName = null,
            parentLastName = null,
            password = adultRegistrationForm.password,
            email = adultRegistrationForm.email,
            dateOfBirth = nameAndBirthdateForm.birthDate,
            countryCode = AppUtils.getCountryCode(),
            contactOptIn = adultRegistrationForm.contactOptIn,
            details = nameAndBirthdateForm.details
        )

        // catch sits after onEach, so it also receives exceptions thrown inside onEach; its block
        // only reads the message and emits nothing, so the flow ends without posting an error
        // event.
        registrationHandler.register(registrationData)
            .flowOn(Dispatchers.IO)
            .onEach { result ->
                when (result) {
                    SignupResult.InProgressResult -> {
                        adultRegistrationEvent.value = SingleUseEvent(AdultRegistrationEvent.AdultRegistrationInProgressEvent)
                    }
                    is SignupResult.ErrorResult -> {
                        // Status 12, 13 and 411 each record analytics and also send a StatusEvent
                        // on the EventBus (1430, 1431, 1405); any other status records analytics
                        // only.
                        when (result.statusCode) {
                            // Status 12 shows the localized already-registered message instead of
                            // the server text.
                            12 -> {
                                // Account already exists
                                val bundleExists = Bundle()
                                bundleExists.putString("account_creation_success", "existing")
                                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.MissingLink.AccountCreation.key, bundleExists)

                                // Sends code 1430 over the EventBus through sendErrorEvent.
                                sendErrorEvent(1430)
                                val bundle1 = Bundle()
                                bundle1.putString("app_error_reason", "ns_duplicate_user")
                                // The event name "app_error " is written with the same trailing
                                // space in every logEvent call here, so a change must be made to
                                // all of them.
                                ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error ", bundle1)

                                ServiceDirectory.INSTANCE.analyticsManager.event(
                                    AnalyticsKeys.MissingLink.AccountCreation.key,
                                    Bundle().apply { putString("account_creation_success", "existing") }
                                )
                                // The status code is kept in the event so the screen can tell this
                                // case from the other errors.
                                adultRegistrationEvent.setValue(
                                    SingleUseEvent(
                                        AdultRegistrationEvent.AdultRegistrationErrorEvent(
                                            serviceDirectory.application.getString(R.string.accountAlreadyRegisteredErrorMessage),
                                            result.statusCode
                                        )
                                    )
                                )
                            }
                            // Status 13 shows the localized professional-account message and
                            // records account creation as "existing", like status 12.
                            13 -> {
                                val bundle = Bundle()
                                bundle.putString("account_creation_success", "existing")
                                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.MissingLink.AccountCreation.key, bundle)

                                sendErrorEvent(1431)
                                val bundle1 = Bundle()
                                bundle1.putString("app_error_reason", "ns_duplicate_professional_account")
                                ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error ", bundle1)

                                adultRegistrationEvent.setValue(
                                    SingleUseEvent(
                                        AdultRegistrationEvent.AdultRegistrationErrorEvent(
                                            serviceDirectory.application.getString(R.string.professionalAccountAlreadyRegisteredErrorMessage),
                                            result.statusCode
                                        )
                                    )
                                )
                            }
                            // Status 411 shows the server's own errorMessage and records
                            // "password_requirements_error".
                            411 -> {
                                val bundle = Bundle()
                                bundle.putString("account_creation_success", "password_requirements_error")
                                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.MissingLink.AccountCreation.key, bundle)

                                sendErrorEvent(1405)
                                val bundle1 = Bundle()
                                bundle1.putString("app_error_reason", "ns_invalid_registration")
                                ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error ", bundle1)

                                adultRegistrationEvent.setValue(
                                    SingleUseEvent(
                                        AdultRegistrationEvent.AdultRegistrationErrorEvent(
                                            result.errorMessage,
                                            result.statusCode
                                        )
                                    )
                                )
                            }
                            else -> {
                                // Any unlisted status records "other_error" and shows the server's
                                // errorMessage, with no EventBus event.
                                val bundle = Bundle()
                                bundle.putString("account_creation_success", "other_error")
                                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.MissingLink.AccountCreation.key, bundle)

                                adultRegistrationEvent.setValue(
                                    SingleUseEvent(
                                        AdultRegistrationEvent.AdultRegistrationErrorEvent(
                                            result.errorMessage,
                                            result.statusCode
                                        )
                                    )
                                )
                            }
                        }
                    }
                    is SignupResult.SuccessResult -> {
                        // On success the analytics event and the analyticsFlowType preference are
                        // written first (apply saves asynchronously), then completeRegistration
                        // runs, and only then is the success event set.
                        val bundle = Bundle()
                        bundle.putString("account_creation_success", "success")
                        ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.MissingLink.AccountCreation.key, bundle)
                        AppUtils.PreferencesProvider().getPreferences().edit()
                            .putString("analyticsFlowType", "newUser").apply()
                        completeRegistration()
                        adultRegistrationEvent.setValue(SingleUseEvent(AdultRegistrationEvent.AdultRegistrationSuccessEvent))
                    }
                }
            }
            .onCompletion { }
            .catch { e ->
                e.message
            }
            .launchIn(viewModelScope)


    }

    /**
     * Same flow as the adult handler, but parent names come from the child form. Errors only log
     * app_error for status 12 and 13, with no account-creation analytics or EventBus event, and on
     * success the event is set before analyticsFlowType is written.
     */
    fun btnCreateMinorAccountClick(childRegistrationForm: ChildRegistrationForm) {
        val registrationData = FullRegistrationForm(
            firstName = nameAndBirthdateForm.firstname,
            lastName = nameAndBirthdateForm.lastname,
            parentFirstName = childRegistrationForm.parentFirstName,
            parentLastName = childRegistrationForm.parentLastName,
            password = childRegistrationForm.password,
            email = childRegistrationForm.email,
            dateOfBirth = nameAndBirthdateForm.birthDate,
            countryCode = AppUtils.getCountryCode(),
            contactOptIn = childRegistrationForm.contactOptIn,
            details = nameAndBirthdateForm.details
        )

        registrationHandler.register(registrationData)
            .flowOn(Dispatchers.IO)
            .onEach { result ->
                when (result) {
                    SignupResult.InProgressResult -> {
                        minorRegistrationEvent.value = SingleUseEvent(MinorRegistrationEvent.MinorRegistrationInProgressEvent)
                    }
                    is SignupResult.ErrorResult -> {
                        when (result.statusCode) {
                            // Status 12 reuses the localized already-registered message from the
                            // adult flow.
                            12 -> {
                                val bundle = Bundle()
                                bundle.putString("app_error_reason", "ns_duplicate_user")
                                ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error ", bundle)

                                minorRegistrationEvent.setValue(
                                    SingleUseEvent(
                                        MinorRegistrationEvent.MinorRegistrationErrorEvent(
                                            serviceDirectory.application.getString(R.string.accountAlreadyRegisteredErrorMessage),
                                            result.statusCode
                                        )
                                    )
                                )
                            }
                            // Status 13 reuses the localized professional-account message.
                            13 -> {
                                val bundle = Bundle()
                                bundle.putString("app_error_reason", "ns_duplicate_professional_account")
                                ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error ", bundle)

                                minorRegistrationEvent.setValue(
                                    SingleUseEvent(
                                        MinorRegistrationEvent.MinorRegistrationErrorEvent(
                                            serviceDirectory.application.getString(R.string.professionalAccountAlreadyRegisteredErrorMessage),
                                            result.statusCode
                                        )
                                    )
                                )
                            }
                            else -> {
                                // Any other status, 411 included, shows the server's errorMessage
                                // with no analytics.
                                minorRegistrationEvent.setValue(
                                    SingleUseEvent(
                                        MinorRegistrationEvent.MinorRegistrationErrorEvent(
                                            result.errorMessage,
                                            result.statusCode
                                        )
                                    )
                                )
                            }
                        }
                    }
                    is SignupResult.SuccessResult -> {
                        // Only success records the account-creation analytics event in the minor
                        // flow.
                        val bundle = Bundle()
                        bundle.putString("account_creation_success", "success")
                        ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.MissingLink.AccountCreation.key, bundle)

                        // Stored agreement state is completed before the success event is set, as
                        // in the adult flow.
                        completeRegistration()
                        minorRegistrationEvent.setValue(SingleUseEvent(MinorRegistrationEvent.MinorRegistrationSuccessEvent))
                        AppUtils.PreferencesProvider().getPreferences().edit()
                            .putString("analyticsFlowType", "newUser").apply()
                    }
                }
            }
            .onCompletion { }
            .catch { e ->
                e.message
            }
            .launchIn(viewModelScope)
    }



    // event functions
    fun onNameAndBirthdateSubmit(nameAndBirthDateForm: NameAndBirthdateForm) {
        // Stored for the later create-account click, which reads names, birth date and details
        // from it; the minor flag picks which registration form event is posted on the main
        // thread.
        nameAndBirthdateForm = nameAndBirthDateForm
        if (nameAndBirthdateForm.isMinorUser) {
            createNewAccountLiveEvent.value = SingleUseEvent(CreateAccountEvent.MinorRegistrationEvent)
        } else {
            createNewAccountLiveEvent.value = SingleUseEvent(CreateAccountEvent.AdultRegistrationEvent)
        }
    }

    /**
     * Records the compatible-sensor stage, which handleContinueNavigation then advances to country
     * confirmation.
     */
    fun onCompatibleSensorConfirmed(){
        libreAccountManager.setAccountStage(AccountStage.NavigateCompatibleSensor)
        confirmCountryLiveEvent.value = ConfirmCountryEvent.CompatibleSensorEvent
    }


    /**
     * Each call starts a new collection whose Job is not kept, so an earlier check is not
     * cancelled and overlapping calls may interleave their events on isMinorEvent.
     */
    fun checkIfUserIsMinor(dateOfBirth: String) {
        minorAccountHandler.checkIfMinor(dateOfBirth)
            .flowOn(Dispatchers.IO)
            .onEach { result ->
                when (result) {
                    MinorAccountHandler.MinorCheckResult.Loading -> {
                        isMinorEvent.value = SingleUseEvent(IsMinorEvent.LoadingEvent)
                    }
                    is MinorAccountHandler.MinorCheckResult.Error -> {
                        isMinorEvent.value = SingleUseEvent(IsMinorEvent.MinorCheckErrorEvent(result.errorMessage))
                    }
                    is MinorAccountHandler.MinorCheckResult.Known -> {
                        isMinorEvent.value = SingleUseEvent(IsMinorEvent.MinorCheckResultEvent(result.isMinor))
                    }
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Advances one step per call based on the stored account stage. Example: from any unlisted
     * stage the first call sets country confirmation and pops the agreements graph; a second call
     * then posts the localized country name. From compatible sensor it only moves the stage to
     * country confirmation.
     */
    fun handleContinueNavigation() {

        when (libreAccountManager.getAccountStage()) {
            AccountStage.NavigateCompatibleSensor -> {
                navigateCountryConfirmation()
            }
            AccountStage.NavigateCountryConfirmation -> { postCountryConfirmation() }
            else -> {
                startUpManager.setStartUpStage(StartUpStage.NavigateAccount)
                libreAccountManager.setAccountStage(AccountStage.NavigateCountryConfirmation)
                agreementsManager.setAgreementsStage(AgreementsStage.PopGraph)
            }
        }
    }

    /**
     * Builds a StatusEvent with the code as both string and int, the AppException category raw
     * value and true, and sends it on the EventBus singleton.
     */
    private fun sendErrorEvent(errorCode: Int) {
        var errorObject = StatusEvent(
            errorCode.toString(),
            errorCode,
            ErrorCategory.AppException.rawValue,
            true
        )
        EventBus.getInstance().sendEvent(errorObject)
    }

    /**
     * Events for the minor form; the object cases are singletons, while the error case carries the
     * message and status code.
     */
    sealed class MinorRegistrationEvent {
        object MinorRegistrationShowEvent : MinorRegistrationEvent()
        object MinorRegistrationResetEvent : MinorRegistrationEvent()
        object MinorRegistrationCancelEvent : MinorRegistrationEvent()
        object MinorRegistrationPhoneWarningsEvent : MinorRegistrationEvent()
        object MinorRegistrationSensorResultsEvent : MinorRegistrationEvent()
        object MinorRegistrationTutorialEvent : MinorRegistrationEvent()
        /**
         * A plain class rather than a data class, so two errors with the same text are not equal.
         */
        class MinorRegistrationErrorEvent(val errorInfo: String, val statusCode: Int) :
            MinorRegistrationEvent()

        object MinorRegistrationInProgressEvent : MinorRegistrationEvent()
        object MinorRegistrationSuccessEvent : MinorRegistrationEvent()
    }

    /**
     * Events for the adult form, mirroring the minor events case for case.
     */
    sealed class AdultRegistrationEvent {
        object AdultRegistrationStartedEvent : AdultRegistrationEvent()
        object AdultRegistrationNavigateEvent : AdultRegistrationEvent()
        object AdultRegistrationResetEvent : AdultRegistrationEvent()
        object AdultRegistrationPhoneWarningsEvent : AdultRegistrationEvent()
        object AdultRegistrationSensorResultsEvent : AdultRegistrationEvent()
        object AdultRegistrationTutorialEvent : AdultRegistrationEvent()
        class AdultRegistrationErrorEvent(val errorInfo: String, val statusCode: Int) :
            AdultRegistrationEvent()

        object AdultRegistrationInProgressEvent : AdultRegistrationEvent()
        object AdultRegistrationSuccessEvent : AdultRegistrationEvent()
    }


    /**
     * Results of the minor check; only the result and error cases carry data.
     */
    sealed class IsMinorEvent {
        class MinorCheckResultEvent(val isMinor: Boolean) : IsMinorEvent()
        object LoadingEvent : IsMinorEvent()
        class MinorCheckErrorEvent(val errorMessage: String) : IsMinorEvent()

    }

    /**
     * Events posted on confirmCountryLiveEvent; only CountryConfirmedEvent carries data, the
     * localized country name.
     */
    sealed class ConfirmCountryEvent {
        object CompatibleSensorEvent : ConfirmCountryEvent()
        object LandingEvent : ConfirmCountryEvent()
        object ConfirmCountryClearEvent : ConfirmCountryEvent()
        object SignInEvent : ConfirmCountryEvent()
        object AgreementsEvent : ConfirmCountryEvent()
        object ResetEvent : ConfirmCountryEvent()
        class CountryConfirmedEvent(val country: String) : ConfirmCountryEvent()

    }

    /**
     * Create-account navigation events, wrapped in SingleUseEvent when posted on
     * createNewAccountLiveEvent.
     */
    sealed class CreateAccountEvent {
        object AdultRegistrationEvent : CreateAccountEvent()
        object MinorRegistrationEvent : CreateAccountEvent()
        object HipaaNoticeEvent : CreateAccountEvent()
        object PhoneWarningsNoticeEvent : CreateAccountEvent()
        object PrivacyNoticeEvent : CreateAccountEvent()
        object ResearchNoticeEvent : CreateAccountEvent()

    }

}
