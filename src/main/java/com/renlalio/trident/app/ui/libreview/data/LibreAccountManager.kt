/*
 * Keeps the account and onboarding state for the app process: whether the user is signed in,
 * signed out or accountless, which notices and consents were accepted, and which setup steps are
 * done. Flags live in the preference store behind in-memory caches. The signed-in profile is
 * stored as string entries in app configuration, with accountLoginInfoRamCache in front of it.
 * Sign-in flows either call setApiCall and setAuthResult and then processAuthenticationResult, or
 * call switchToAccount, which saves the prior profile as the last account, writes the new one and
 * moves the account mode; signOut restores the last profile and clears the token. resetSessionData
 * stops session services and reinstalls default alarm configs from configuration.
 */
package com.renlalio.trident.app.ui.libreview.data

import app.glucose3.AlarmRuleType
import app.glucose3.AlarmType
import app.glucose3.GlucoseSettings
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.core.sensor.PatchBootstrapManager
import com.renlalio.trident.app.database.managers.AlarmConfigManager
import com.renlalio.trident.app.database.managers.AppConfigManager
import com.renlalio.trident.app.database.managers.SequenceManager
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.frameworks.storage.preference.set
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.numera.NumeraWebApi
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.agreements.data.AgreementsManager
import com.renlalio.trident.app.util.AppUtils
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import session.SessionState

/**
 * Singleton, so every cache below is shared process-wide and lives until the process ends. Values
 * kept only in fields, with no preference write, reset on restart.
 */
object LibreAccountManager : LibreViewSettings {
    // Private data
    private const val PREFKEY_USER_ACCEPTED_AGREEMENTS =
        "PREFKEY_USER_ACCEPTED_AGREEMENTS"
    private const val PREFKEY_ACCOUNT_STAGE = "PREFKEY_ACCOUNT_STAGE"
    private const val PREFKEY_USER_ACCOUNT_MODE = "PREFKEY_USER_ACCOUNT_MODE"
    private const val PREFKEY_LAST_USER_ACCOUNT_MODE =
        "PREFKEY_LAST_USER_ACCOUNT_MODE"
    private const val PREFKEY_ACCOUNTLESS_USER_COMPLETED_UNITS_OF_MEASURE = "PREFKEY_ACCOUNTLESS_USER_COMPLETED_UNITS_OF_MEASURE"
    private const val PREFKEY_ACCOUNTLESS_USER_COMPLETED_GLUCOSE_READING =
        "PREFKEY_ACCOUNTLESS_USER_COMPLETED_GLUCOSE_READING"
    private const val PREFKEY_ACCOUNTLESS_USER_COMPLETED_ALARMS_TUTORIAL = "PREFKEY_ACCOUNTLESS_USER_COMPLETED_ALARMS_TUTORIAL"
    private const val PREFKEY_ACCOUNTLESS_USER_RWE_STATUS = "PREFKEY_ACCOUNTLESS_USER_RWE_STATUS"
    private const val PREFKEY_SIGN_IN_USER_COMPLETED_UNITS_OF_MEASURE = "PREFKEY_SIGN_IN_USER_COMPLETED_UNITS_OF_MEASURE"
    private const val PREFKEY_SIGN_IN_USER_COMPLETED_GLUCOSE_READING =
        "PREFKEY_SIGN_IN_USER_COMPLETED_GLUCOSE_READING"
    private const val PREFKEY_SIGN_IN_USER_COMPLETED_ALARMS_TUTORIAL = "PREFKEY_SIGN_IN_USER_COMPLETED_ALARMS_TUTORIAL"
    private const val PREFKEY_SIGN_IN_TYPE = "PREFKEY_SIGN_IN_TYPE"
    private const val PREFKEY_LANDING_SCREEN_GET_STARTED_NOW = "PREFKEY_LANDING_SCREEN_GET_STARTED_NOW"
    private const val PREFKEY_CREATE_AN_ACCOUNT = "PREFKEY_CREATE_AN_ACCOUNT"
    private const val PREFKEY_CREATE_AN_ACCOUNT_PHONE_WARNINGS_NOTICE =
        "PREFKEY_CREATE_AN_ACCOUNT_PHONE_WARNINGS_NOTICE"
    private const val PREFKEY_CREATE_AN_ACCOUNT_HIPAA_NOTICE = "PREFKEY_CREATE_AN_ACCOUNT_HIPAA_NOTICE"
    private const val PREFKEY_CREATE_AN_ACCOUNT_PRIVACY_NOTICE = "PREFKEY_CREATE_AN_ACCOUNT_PRIVACY_NOTICE"
    private const val PREFKEY_CREATE_AN_ACCOUNT_TERMS_OF_USE_NOTICE =
        "PREFKEY_CREATE_AN_ACCOUNT_TERMS_OF_USE_NOTICE"
    private const val PREFKEY_SHOW_PHONE_WARNINGS = "PREFKEY_SHOW_PHONE_WARNINGS"
    private const val PREFKEY_REMEMBERED = "PREFKEY_REMEMBERED"

    private val TAG = javaClass.name
    private val serviceDirectory = ServiceDirectory.INSTANCE
    /**
     * Null in these nullable caches means "not loaded yet". A preference that is itself unset
     * reads back as null, so getters hit the store again on every call until a value is written.
     */
    private var createAnAccountCache: Boolean? = null
    /**
     * Filled lazily by getAccountLoginInfo and replaced directly by writeAccountLoginInfo. Readers
     * of the current profile all go through it.
     */
    private var accountLoginInfoRamCache: AccountProfilePayload? = null
    /**
     * Holds the profile saved as "last account" by setLastAccountLoginInfo. signOut writes it back
     * as the current profile.
     */
    private var lastAccountLoginInfoRamCache: AccountProfilePayload? = null
    /**
     * Set by switchToAccount from the outgoing profile's domain data before the new account is
     * written.
     */
    private var domainDataLastSignInAccount: DomainData? = null
    private var domainDataSignInAccount: DomainData? = null
    private var userAccountModeCache: String? = null
    private var lastUserAccountModeCache: String? = null
    private var skipCreateAnAccount: Boolean? = null
    /**
     * Kept in memory only, unlike most flags here, so it starts as null after each process start.
     */
    private var skipCreateAnAccountSelected: Boolean? = null
    private var userAcceptedAgreementsCache: Boolean? = null
    private var accountStageCache: AccountStage? = null
    /**
     * authResult and apiCall are set by the caller before processAuthenticationResult, which reads
     * both; nothing in this object clears them afterwards.
     */
    private var authResult: NumeraWebApi.AuthenticationResult2? = null
    private var authResultAccountId : String? = null
    private var apiCall: NumeraWebApi.NetworkAPICall? = null
    private var createAnAccountResearchNoticeCache: Boolean? = null
    /**
     * The HIPAA and RWE status fields default to false and are only changed through their setters.
     * They have no preference backing.
     */
    private var accountUserHIPAAStatus: Boolean = false
    private var accountUserRWEStatus: Boolean = false
    private var showPhoneWarningsNotice : Boolean = true
    private var isTermsOfUseUpdate = false
    private var isPrivacyNoticeUpdate = false
    private var isPhoneWarningsNoticeUpdate = false
    private var parentFirstName : String? = null
    private var parentLastName : String? = null

    /**
     * Onboarding navigation targets persisted by setAccountStage. getAccountStage falls back to
     * NavigateSignIn when nothing is stored.
     */
    enum class AccountStage {
        NavigateAdultRegistration,
        NavigateChildRegistration,
        NavigateCompatibleSensor,
        NavigateOSCompatibilityGetStarted,
        NavigateOSCompatibilitySignIn,
        NavigateCountryConfirmation,
        NavigateCreateNewAccount,
        NavigateCreateNewAccountPhoneWarnings,
        NavigateSignIn,
        PopGraph
    }

    /**
     * Two stores are used: preferences hold onboarding flags, while appConfig holds profile fields
     * and feature switches read by key. Writes to appConfig entries go through AppConfigManager in
     * updateConfigValue.
     */
    private val preferences = serviceDirectory.storageService.preferences
    private val appConfig = Bootstrapper.appConfig

    /**
     * A null result means the user never answered; callers comparing with true treat null as not
     * accepted.
     */
    override fun getPhoneWarningsNoticeAccepted(): Boolean? = preferences.read(
        PREFKEY_CREATE_AN_ACCOUNT_PHONE_WARNINGS_NOTICE,
        Boolean::class.java,
        null
    )

    override fun setPhoneWarningsNoticeAccepted(b: Boolean?) {
        preferences.set(PREFKEY_CREATE_AN_ACCOUNT_PHONE_WARNINGS_NOTICE, b)
    }

    /**
     * Signed in: shows the notice when the agreements manager has no recorded acceptance or a
     * privacy update is flagged. Accountless: shows it unless the local preference is exactly
     * true, so null, meaning never answered, shows it.
     */
    override fun shouldShowPrivacyNotice(): Boolean {
        val privacyNoticeRequired = Bootstrapper.agreementsManager.getHasAcceptedPrivacyNotice()
        return if (isLoggedIn()) {
            !(privacyNoticeRequired == true) ||
                    LibreAccountManager.hasPrivacyNoticeUpdate()
        } else {
            !(getPrivacyNoticeAccepted() == true)
        }
    }

    override fun setTermsOfUseNoticeAccepted(b: Boolean?) {
        preferences.set(PREFKEY_CREATE_AN_ACCOUNT_TERMS_OF_USE_NOTICE,
            b)
    }

    override fun getTermsOfUseNoticeAccepted(): Boolean? = preferences.read(
        PREFKEY_CREATE_AN_ACCOUNT_TERMS_OF_USE_NOTICE,
        Boolean::class.java,
        null
    )

    override fun setPrivacyNoticeAccepted(b: Boolean?) {
        preferences.set(PREFKEY_CREATE_AN_ACCOUNT_PRIVACY_NOTICE,
            b)
    }

    override fun getPrivacyNoticeAccepted(): Boolean? = preferences.read(
        PREFKEY_CREATE_AN_ACCOUNT_PRIVACY_NOTICE,
        Boolean::class.java,
        null
    )

    override fun setHipaaNoticeAccepted(b: Boolean?) {
        preferences.set(PREFKEY_CREATE_AN_ACCOUNT_HIPAA_NOTICE,
            b)
    }

    override fun getHipaaNoticeAccepted(): Boolean? = preferences.read(
        PREFKEY_CREATE_AN_ACCOUNT_HIPAA_NOTICE,
        Boolean::class.java,
        null
    )

    fun setLandingScreenGetStartedNow(b: Boolean?) {
        preferences.set(PREFKEY_LANDING_SCREEN_GET_STARTED_NOW,b)
    }
    override fun getLandingScreenGetStartedNow(): Boolean? = preferences.read(
        PREFKEY_LANDING_SCREEN_GET_STARTED_NOW,
        Boolean::class.java,
        null
    )

    /**
     * Updates the cache first so a later getAccountStage returns this value without reading
     * preferences.
     */
    override fun setAccountStage(value: AccountStage) {
        accountStageCache = value
        preferences.set(
            PREFKEY_ACCOUNT_STAGE, accountStageCache
        )
    }

    /**
     * The config value is turned into a string and parsed, so a missing entry gives "null" and any
     * text other than a case-insensitive "true" reads as false.
     */
    override fun isSignInOptional() = appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.SignInOptional.toString()).toString().toBoolean()

    /**
     * The fallback is returned but not cached. With nothing stored, each call reads preferences
     * again and returns NavigateSignIn.
     */
    override fun getAccountStage(): AccountStage {
        accountStageCache?.let { return it }
        accountStageCache = preferences.read(PREFKEY_ACCOUNT_STAGE,
            AccountStage::class.java, null)
        return accountStageCache ?: AccountStage.NavigateSignIn
    }

    override fun setSkipCreateAnAccountSelected(skipCreateAnAccount: Boolean?) {
        LibreAccountManager.skipCreateAnAccountSelected = skipCreateAnAccount
    }

    override fun getSkipCreateAnAccountSelected(): Boolean? {
        return skipCreateAnAccountSelected
    }

    /**
     * Mode strings used in this object are "accountless", "accountUser_SignedIn" and
     * "accountUser_SignedOut". isAccountlessMode and wasLastAccountModeAccountless compare against
     * these exact literals.
     */
    override fun setUserAccountMode(value: String?) {
        userAccountModeCache = value
        preferences.set(PREFKEY_USER_ACCOUNT_MODE, userAccountModeCache)
    }

    /**
     * Private so only mode transitions (markSignedIn, switchToAccount, resetLastUserAccountMode)
     * set the previous mode.
     */
    private fun setLastUserAccountMode(value: String?) {
        lastUserAccountModeCache = value
        preferences.set(PREFKEY_LAST_USER_ACCOUNT_MODE, lastUserAccountModeCache)
    }

    override fun wasLastAccountModeAccountless(): Boolean {
        return getLastUserAccountMode() == "accountless"
    }

    fun getUserAccountMode(): String? {
        userAccountModeCache?.let {
            return userAccountModeCache
        } ?: run {
            userAccountModeCache =
                preferences.read(PREFKEY_USER_ACCOUNT_MODE, String::class.java, null)
            return userAccountModeCache
        }
    }

    private fun getLastUserAccountMode(): String? {
        lastUserAccountModeCache?.let {
            return lastUserAccountModeCache
        } ?: run {
            lastUserAccountModeCache =
                preferences.read(PREFKEY_LAST_USER_ACCOUNT_MODE, String::class.java, null)
            return lastUserAccountModeCache
        }
    }

    override fun getDomainDataSignInAccount(): DomainData? {
        return domainDataSignInAccount
    }

    fun setDomainDataSignInAccount(domainData: DomainData?) {
        domainDataSignInAccount = domainData
    }

    /**
     * Parses the profile's domainData JSON and reports true only when activeSensor is exactly 9
     * characters long. For example, a 9-character id gives true, while an 8-character id, an empty
     * string or a missing profile gives false.
     */
    override fun hasAccountActiveSensor(): Boolean {
        val gson = Gson()
        val domainData =
            gson.fromJson(getAccountLoginInfo()?.domainData, DomainData::class.java)
        if(domainData?.activeSensor.isNullOrEmpty().not() ) {
            domainData?.activeSensor?.let {
                if( it.length == 9 ) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * The profile is read from app configuration on the IO dispatcher while the caller blocks in
     * runBlocking until the read finishes. If readAccountLoginInfo returns null, the cache stays
     * null and the next call repeats the read.
     */
    override fun getAccountLoginInfo(): AccountProfilePayload? {
        if(accountLoginInfoRamCache == null) {
            val job = GlobalScope.launch(Dispatchers.IO) {
                val result = withContext(Dispatchers.IO) {
                    readAccountLoginInfo()
                }

                accountLoginInfoRamCache = result
            }
            runBlocking { job.join() } // await job completion.  can call from main thread
        }
        return accountLoginInfoRamCache

    }

    /**
     * Copies the consents with a new realWorldEvidence value. When the profile has no consents
     * object, copy yields null and consents are set to null. The profile is written back in either
     * case.
     */
    private fun updateRweConsent(rwe: Long) {
        val loginInfo = getAccountLoginInfo()
        loginInfo
            ?.apply {
                val currentConsents = consents
                val userConsentsLoginInfo = currentConsents?.copy(realWorldEvidence = rwe)
                loginInfo.consents = userConsentsLoginInfo
            }

        writeAccountLoginInfo(loginInfo)
    }

    // ProfileConfig
    fun setLastAccountLoginInfo(accountLoginInfo: AccountProfilePayload?) {
        lastAccountLoginInfoRamCache = accountLoginInfo
        setLastAccountProfileInfoToAppConfig(accountLoginInfo)
    }

    /**
     * On a cache miss this rebuilds a profile holding only the account id from shared preferences,
     * so other fields of the returned payload are unset.
     */
    fun getLastAccountLoginInfo(): AccountProfilePayload? {
        lastAccountLoginInfoRamCache?.let {
            return lastAccountLoginInfoRamCache
        } ?: run {
            lastAccountLoginInfoRamCache = readLastAccountLoginInfo()
            return lastAccountLoginInfoRamCache
        }
    }

    /**
     * Accepts any positive number stored as a string. For example, "1" gives true, while "0", a
     * non-numeric string or a missing entry gives false.
     */
    fun hasHipaaConsent() : Boolean {
        val hipaaConsent = (appConfig.retrieveConfigurationForKey(
            AppConfigConstKeys.UserProfileKeys.HipaaConsent.rawValue
        ) as? String)?.toLongOrNull()
        return hipaaConsent != null && hipaaConsent > 0L
    }

    fun getAccountUserHipaaStatus(): Boolean {
        return accountUserHIPAAStatus
    }

    fun getAccountUserRweStatus(): Boolean {
        return accountUserRWEStatus
    }

    fun setAccountUserHipaaStatus(status: Boolean) {
        accountUserHIPAAStatus = status
    }

    /**
     * When RWE is not optional this always returns null and leaves the cache untouched.
     */
    override fun getAccountlessResearchConsent(): Boolean? {
        if(isRweOptional()){
            createAnAccountResearchNoticeCache?.let {
                return createAnAccountResearchNoticeCache
            } ?: run {
                createAnAccountResearchNoticeCache =
                    preferences.read(PREFKEY_ACCOUNTLESS_USER_RWE_STATUS, Boolean::class.java, null)
                return createAnAccountResearchNoticeCache
            }
        }
        return null
    }

    /**
     * Writes preferences and cache together, so the cached value never falls behind the stored
     * one.
     */
    override fun setAccountlessResearchConsent(rwe: Boolean?) {
        preferences.set(PREFKEY_ACCOUNTLESS_USER_RWE_STATUS,rwe)
        createAnAccountResearchNoticeCache = rwe
    }
    fun setAccountUserRweStatus(status: Boolean) {
        accountUserRWEStatus = status
    }

    override fun setRemembered(value: Boolean) {
        preferences.set(PREFKEY_REMEMBERED, value)
    }

    /**
     * An unset preference reads as false.
     */
    override fun isRemembered(): Boolean = preferences.read(PREFKEY_REMEMBERED, Boolean::class.java, null) ?: false

    /**
     * Picks the signed-in or accountless flag by isSignedInUser, which also needs accepted
     * agreements. A user with a token who has not accepted them is recorded under the accountless
     * key.
     */
    override fun completeAlarmsTutorial() {
        if (isSignedInUser()) {
            setSignInUserCompletedAlarmsTutorial(true)
        } else {
            setAccountlessUserCompletedAlarmsTutorial(true)
        }
    }
    /**
     * The config value must be a String for this check; any other type, or a missing entry, gives
     * false.
     */
    override fun isRweOptional() = (appConfig.retrieveConfigurationForKey("RWEOptional") as? String)?.toBoolean() == true

    override fun shouldShowResearchConsent() : Boolean {
        return getResearchConsentStatus() != true
    }

    /**
     * Fills each consent only when its feature is active. For example, with RWE optional and HIPAA
     * disabled the result carries the accountless research choice and a null HIPAA value; with
     * both off, both are null.
     */
    fun getUserConsentsLogin(): UserConsentsLogin {
        val isDataSharingOptional = isRweOptional()
        val isAllowMedicalResearchEnabled = Bootstrapper.agreementsManager.isHipaaEnabled()

        val userConsentsLogin = if(isDataSharingOptional && !isAllowMedicalResearchEnabled){
            UserConsentsLogin(getAccountlessResearchConsent(), null)
        } else if(!isDataSharingOptional && isAllowMedicalResearchEnabled){
            UserConsentsLogin(null, getHipaaNoticeAccepted())
        } else if(isDataSharingOptional && isAllowMedicalResearchEnabled) {
            UserConsentsLogin(getAccountlessResearchConsent(),getHipaaNoticeAccepted())
        } else {
            UserConsentsLogin(null,null)
        }

        return userConsentsLogin
    }

    // Research consent: from the signed-in profile, else from the accountless choice
    private fun getResearchConsentStatus(): Boolean? {
        // When research consent is not optional, the status is reported as true, so
        // shouldShowResearchConsent returns false.
        if(isRweOptional()) {
            return if (isLoggedIn()) {
                // For a signed-in user the stored realWorldEvidence value decides the result: 0
                // gives false, any other number gives true, and a missing value gives null, which
                // makes the consent screen show.
                val status: Long? = getAccountLoginInfo()?.consents?.let { userConsentsStatus ->
                    userConsentsStatus.realWorldEvidence
                }
                if (status != null) status != 0L else null
            } else
                if (getCreateAnAccount() == true)
                    (if (getAccountlessResearchConsent() == false || getAccountlessResearchConsent() != null) true else null)
                else getAccountlessResearchConsent()
        }
        return true
    }

    override fun isVitaminCWarningActivationEnabled(): Boolean = appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.VitaminCWarningActivation.toString()).toString().toBoolean()

    override fun isVitaminCWarningFirstStartEnabled(): Boolean = appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.VitaminCWarningFirstStart.toString()).toString().toBoolean()

    override fun setSignInType(signInType: String?) {
        preferences.set(PREFKEY_SIGN_IN_TYPE, signInType)
    }

    /**
     * Compared with "registerUser" in isLowAlertEnabled and shouldShowTermsOfUse logic paths.
     */
    fun getSignInType(): String? = preferences.read(PREFKEY_SIGN_IN_TYPE, String::class.java, null)

    /**
     * Cache and preference are written together; hasUserAcceptedAgreements reads the cache first.
     */
    override fun setUserAcceptedAgreements(userAcceptedAgreements: Boolean) {
        userAcceptedAgreementsCache = userAcceptedAgreements
        preferences.set(PREFKEY_USER_ACCEPTED_AGREEMENTS, userAcceptedAgreementsCache)
    }

    override fun setAccountlessUserCompletedUnitsOfMeasure(completed: Boolean) {
        preferences.set(PREFKEY_ACCOUNTLESS_USER_COMPLETED_UNITS_OF_MEASURE, completed)
    }

    /**
     * Each completion getter reads its preference on every call, with no cache, and an unset key
     * counts as not completed.
     */
    fun hasAccountlessUserCompletedUnitsOfMeasure(): Boolean {
        return preferences.read(PREFKEY_ACCOUNTLESS_USER_COMPLETED_UNITS_OF_MEASURE,
            Boolean::class.java, null) ?: false
    }

    override fun setAccountlessUserCompletedGlucoseReading(completed: Boolean) {
        preferences.set(PREFKEY_ACCOUNTLESS_USER_COMPLETED_GLUCOSE_READING, completed)
    }

    fun hasAccountlessUserCompletedGlucoseReading(): Boolean = preferences.read(
        PREFKEY_ACCOUNTLESS_USER_COMPLETED_GLUCOSE_READING,
        Boolean::class.java,
        null
    ) ?: false

    override fun setAccountlessUserCompletedAlarmsTutorial(completed: Boolean) {
        preferences.set(PREFKEY_ACCOUNTLESS_USER_COMPLETED_ALARMS_TUTORIAL, completed)
    }

    fun hasAccountlessUserCompletedAlarmsTutorial(): Boolean = preferences.read(
        PREFKEY_ACCOUNTLESS_USER_COMPLETED_ALARMS_TUTORIAL, Boolean::class.java,
        null
    ) ?: false

    override fun setSignInUserCompletedUnitsOfMeasure(completed: Boolean) {
        preferences.set(PREFKEY_SIGN_IN_USER_COMPLETED_UNITS_OF_MEASURE, completed)
    }

    fun hasSignInUserCompletedUnitsOfMeasure(): Boolean = preferences.read(
        PREFKEY_SIGN_IN_USER_COMPLETED_UNITS_OF_MEASURE, Boolean::class.java,
        null
    ) ?: false

    override fun setSignInUserCompletedGlucoseReading(completed: Boolean) {
        preferences.set(PREFKEY_SIGN_IN_USER_COMPLETED_GLUCOSE_READING, completed)
    }

    fun hasSignInUserCompletedGlucoseReading(): Boolean = preferences.read(
        PREFKEY_SIGN_IN_USER_COMPLETED_GLUCOSE_READING, Boolean::class.java,
        null
    ) ?: false

    override fun setSignInUserCompletedAlarmsTutorial(completed: Boolean) {
        preferences.set(PREFKEY_SIGN_IN_USER_COMPLETED_ALARMS_TUTORIAL, completed)
    }

    fun hasSignInUserCompletedAlarmsTutorial(): Boolean = preferences.read(
        PREFKEY_SIGN_IN_USER_COMPLETED_ALARMS_TUTORIAL, Boolean::class.java,
        null
    ) ?: false


    // Profile
    override fun isLoggedIn(): Boolean {
        // Only the token decides the result. A profile built from a stored email with an empty
        // token counts as logged out.
        return !getAccountLoginInfo()?.userToken.isNullOrEmpty()
    }


    /**
     * Same parsing as isSignInOptional: anything but a case-insensitive "true" string, including a
     * missing entry, is false.
     */
    fun isAlarmsEnabled(): Boolean {
        return appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.EnableAlarms.toString()).toString().toBoolean()
    }

    fun isSafetyInformationEnabled(): Boolean {
        return appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.EnableSafetyInformation.toString()).toString().toBoolean()
    }

    override fun isSymptomsDoNotMatchEnabled(): Boolean = appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.SymptomsDoNotMatch.toString()).toString().toBoolean()

    /**
     * A missing or non-string entry gives an empty string, never null.
     */
    fun getUserEmail(): String {
        return appConfig.retrieveConfigurationForKey(
            AppConfigConstKeys.UserProfileKeys.Email.rawValue
        ) as? String ?: ""
    }

    /**
     * Builds a request only when a non-empty token is stored; otherwise it returns null. Unlike
     * readAccountLoginInfo, an email alone is not enough.
     */
    private fun readUserProfile(): UserProfileRequest? {
        val userToken =
            appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserProfileKeys.UserToken.rawValue) as? String
        var userProfile: UserProfileRequest? = null
        if (!userToken.isNullOrEmpty()) {
            userProfile = UserProfileRequest()
            userProfile.accountId =
                appConfig.retrieveConfigurationForKey(
                    AppConfigConstKeys.UserProfileKeys.AccountId.rawValue
                ) as? String

            userProfile.setFirstName(
                appConfig.retrieveConfigurationForKey(
                    AppConfigConstKeys.UserProfileKeys.FirstName.rawValue
                ) as? String)

            userProfile.setLastName(
                appConfig.retrieveConfigurationForKey(
                    AppConfigConstKeys.UserProfileKeys.LastName.rawValue
                ) as? String)
            userProfile.setParentFirstName(
                appConfig.retrieveConfigurationForKey(
                    AppConfigConstKeys.UserProfileKeys.GuardianFirstName.rawValue
                ) as? String)

            userProfile.setParentLastName(
                appConfig.retrieveConfigurationForKey(
                    AppConfigConstKeys.UserProfileKeys.GuardianLastName.rawValue
                ) as? String)

            userProfile.setUserName(
                appConfig.retrieveConfigurationForKey(
                    AppConfigConstKeys.UserProfileKeys.UserName.rawValue
                ) as? String)

            // DateTime parses the stored ISO-style string. A value it cannot parse throws
            // IllegalArgumentException, which is caught here and becomes a null date of birth.
            userProfile.setDateOfBirth(
                try {
                    (appConfig.retrieveConfigurationForKey(
                        AppConfigConstKeys.UserProfileKeys.DateOfBirth.rawValue
                    ) as? String)?.let { DateTime(it).toLocalDate() }
                } catch (e: IllegalArgumentException) {
                    null
                })

            userProfile.setEmail(
                appConfig.retrieveConfigurationForKey(
                    AppConfigConstKeys.UserProfileKeys.Email.rawValue
                ) as? String)

            userProfile.setCountry(
                appConfig.retrieveConfigurationForKey(
                    AppConfigConstKeys.UserProfileKeys.Country.rawValue
                ) as? String ?: null)

            userProfile.setTimeZone(
                appConfig.retrieveConfigurationForKey(
                    AppConfigConstKeys.UserProfileKeys.Timezone.rawValue
                ) as? String ?: null)
        }

        return userProfile
    }

    /**
     * To read the last login account id from the shared preferences
     */
    private fun readLastAccountLoginInfo(): AccountProfilePayload? {
        // An empty or missing id means no previous login is recorded, and the method returns null.
        val lastAccountId = Bootstrapper.sharedPreferences.getString("LAST_USER_LOGIN_ACCOUNT_ID", "")
        var userProfile: AccountProfilePayload? = null
        if (!lastAccountId.isNullOrEmpty()) {
            userProfile = AccountProfilePayload()
            userProfile.accountId = Bootstrapper.sharedPreferences.getString("LAST_USER_LOGIN_ACCOUNT_ID", "")
        }

        return userProfile
    }

    /**
     * With no last login id stored, the answer is true. Otherwise it is true only when the current
     * profile's account id matches the stored one.
     */
    override fun isLastLoginAccountOrNone() : Boolean {
        return if (Bootstrapper.sharedPreferences.getString("LAST_USER_LOGIN_ACCOUNT_ID", "").isNullOrEmpty())
            true else isLastLoginAccount()
    }

    override fun setUserEmailId(value: String?) {
        preferences.set("USER_EMAIL_ID", value)
    }

    /**
     * False when no last id is stored or no current profile exists, because null never equals a
     * non-empty id.
     */
    override fun isLastLoginAccount() : Boolean {
        var loginUser = false

        val lastAccountId = Bootstrapper.sharedPreferences.getString("LAST_USER_LOGIN_ACCOUNT_ID", "")
        if (!lastAccountId.isNullOrEmpty()) {
            loginUser = getAccountLoginInfo()?.accountId == lastAccountId
        }

        return loginUser
    }

    fun isDifferentAccountThanLastLogin() : Boolean {
        // The boolean preference defaults to true, so when it was never written the comparison
        // still runs. It returns true only when both ids exist and differ.
        val isLastLoginAccountId = Bootstrapper.sharedPreferences.getBoolean("LAST_USER_ACCOUNT_ID", true)
        val lastAccountId = Bootstrapper.sharedPreferences.getString("LAST_USER_LOGIN_ACCOUNT_ID", "")
        if (!lastAccountId.isNullOrEmpty() && getAccountLoginInfo() != null && isLastLoginAccountId) {
            val loggedAccountId = getAccountLoginInfo()?.accountId
            if (lastAccountId != loggedAccountId) {
                return true
            }
        }
        return false
    }


    /**
     * Order matters: the old profile is captured and its token cleared before it is saved as the
     * last account, so the saved copy carries no token. Only then is the new profile written.
     */
    override fun switchToAccount(accountLoginInfo: AccountProfilePayload) {
        val oldAccountInfo = getAccountLoginInfo()
        domainDataLastSignInAccount = DomainData(oldAccountInfo?.domainData) // Old Account Domain data

        setUserToken(null)

        // getAccountLoginInfo is null here only when no profile existed before. After a finished
        // setup the last account is then rebuilt from the stored last login id; otherwise the
        // current profile, possibly null, is used.
        if (getAccountLoginInfo() == null && hasCompletedSetup()) {
            setLastAccountLoginInfo(readLastAccountLoginInfo())
        } else {
            setLastAccountLoginInfo(getAccountLoginInfo())
        }

        writeAccountLoginInfo(accountLoginInfo)
        // The mode is copied to last mode before it is replaced, so wasLastAccountModeAccountless() still
        // reports the mode in use before this sign-in.
        setLastUserAccountMode(getUserAccountMode())
        setUserAccountMode("accountUser_SignedIn")
        setDomainDataSignInAccount(DomainData(accountLoginInfo.domainData))

        ProfileSessionStore.restoreFromAccount(getLastAccountLoginInfo())
    }

    /**
     * Exact string match; a null mode is not accountless.
     */
    override fun isAccountlessMode() = getUserAccountMode() == "accountless"

    /**
     * Result by case: if logged in after an accountless mode, a "registerUser" sign-in gives true
     * when a last login id exists, and any other sign-in gives true only when a different last
     * account is stored. If logged in otherwise, it is true when the account differs from the last
     * login and the sign-in type is not "registerUser". If not logged in, it is true unless in
     * accountless mode.
     */
    override fun isLowAlertEnabled(): Boolean {
        var showSignIn = false

        if (isLoggedIn()) {
            showSignIn = if (wasLastAccountModeAccountless()) {
                if(getSignInType().equals("registerUser")){
                    hasLastLoginAccountId()
                } else {
                    isLastLoginAccountOrNone().not()
                }
            }else {
                isLastLoginAccount().not()&&!getSignInType().equals("registerUser")
            }
        } else {
            showSignIn = isAccountlessMode().not()
        }
        return showSignIn

    }

    /**
     * Reads shared preferences directly on each call; nothing here caches the last login id.
     */
    override fun hasLastLoginAccountId() =
        !Bootstrapper.sharedPreferences.getString("LAST_USER_LOGIN_ACCOUNT_ID", "").isNullOrEmpty()

    fun getUserProfile(): UserProfileRequest? {
        return readUserProfile()
    }

    /**
     * To read the account login info from App configuration
     */
    private fun readAccountLoginInfo() : AccountProfilePayload? {
        // Reads each profile field from its config key. Values that are missing or not strings
        // become null, except minorRule, which falls back to 0, and the consents, which stay null
        // when not numeric.
        val userToken =
            appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserProfileKeys.UserToken.rawValue) as? String
        val userEmail =
            appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserProfileKeys.Email.rawValue) as? String
        var userProfile: AccountProfilePayload? = null
        // A profile is built when either the token or the email is stored. So a user with an email
        // but an empty token still has a profile, while isLoggedIn() is false.
        if (!userToken.isNullOrEmpty() || !userEmail.isNullOrEmpty()) {
            userProfile = AccountProfilePayload()
            userProfile.userToken = userToken
            userProfile.accountId =
                appConfig.retrieveConfigurationForKey(
                    AppConfigConstKeys.UserProfileKeys.AccountId.rawValue
                ) as? String
            userProfile.firstName =
                appConfig.retrieveConfigurationForKey(
                    AppConfigConstKeys.UserProfileKeys.FirstName.rawValue
                ) as? String
            userProfile.lastName =
                appConfig.retrieveConfigurationForKey(
                    AppConfigConstKeys.UserProfileKeys.LastName.rawValue
                ) as? String
            userProfile.parentFirstName =
                appConfig.retrieveConfigurationForKey(
                    AppConfigConstKeys.UserProfileKeys.GuardianFirstName.rawValue
                ) as? String

            userProfile.parentLastName =
                appConfig.retrieveConfigurationForKey(
                    AppConfigConstKeys.UserProfileKeys.GuardianLastName.rawValue
                ) as? String

            userProfile.userName =
                appConfig.retrieveConfigurationForKey(
                    AppConfigConstKeys.UserProfileKeys.UserName.rawValue
                ) as? String

            userProfile.dateOfBirth =
                try {
                    (appConfig.retrieveConfigurationForKey(
                        AppConfigConstKeys.UserProfileKeys.DateOfBirth.rawValue
                    ) as? String)?.let { DateTime(it).toLocalDate() }
                } catch (e: IllegalArgumentException) {
                    null
                }

            userProfile.email =
                appConfig.retrieveConfigurationForKey(
                    AppConfigConstKeys.UserProfileKeys.Email.rawValue
                ) as? String

            userProfile.timeZone =
                appConfig.retrieveConfigurationForKey(
                    AppConfigConstKeys.UserProfileKeys.Timezone.rawValue
                ) as? String

            userProfile.domainData =
                appConfig.retrieveConfigurationForKey(
                    AppConfigConstKeys.UserProfileKeys.DomainData.rawValue
                ) as? String

            userProfile.culture =
                appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserProfileKeys.Culture.rawValue) as? String

            // Round-trips with setAccountLoginInfoToAppConfig: a null minorRule is stored as "",
            // which reads back as 0, so null is not preserved.
            userProfile.minorRule =
                (appConfig.retrieveConfigurationForKey(
                    AppConfigConstKeys.UserProfileKeys.MinorRule.rawValue
                ) as? String)?.toIntOrNull()  ?: 0

            // Read the consent statuses

            val rwe = (appConfig.retrieveConfigurationForKey(
                AppConfigConstKeys.UserProfileKeys.RweConsent.rawValue
            ) as? String)?.toLongOrNull()

            val hipaa = (appConfig.retrieveConfigurationForKey(
                AppConfigConstKeys.UserProfileKeys.HipaaConsent.rawValue
            ) as? String)?.toLongOrNull()

            val userConsentsStatus = UserConsentsStatus(rwe, hipaa)

            userProfile.consents = userConsentsStatus
        }

        return userProfile
    }

    /**
     * Only updates an entry that already exists; a key with no config row is skipped silently. The
     * literal text "null" is logged and stored as an empty string so readers see no value. Runs on
     * the caller's thread.
     */
    fun updateConfigValue(key: AppConfigConstKeys.UserProfileKeys, value1: String){
        val appConfig = AppConfigManager
        var value = value1
        appConfig.findAppConfig(key.rawValue)
            ?.let {
                if( value == "null") {
                    Logger.diagnoseLog(
                        TAG, "Update Config Values Error " + key.rawValue + " = \"null\" string instead of null or \"\""
                    )
                    value = ""
                }
                it.configValue = value
                appConfig.update(it)
            }
    }
    /**
     * Stores the account id of the profile currently in app configuration, not of the argument.
     * switchToAccount calls this before writing the new profile, so the outgoing account id is
     * what gets saved.
     */
    private fun setLastAccountProfileInfoToAppConfig(accountLoginInfo : AccountProfilePayload?) {
        val job = GlobalScope.launch(Dispatchers.IO)  {
            withContext(Dispatchers.IO) {
                updateConfigValue(AppConfigConstKeys.UserProfileKeys.LastloginAccountId, getUserProfile()?.accountId ?: "")
            }

        }
        runBlocking { job.join() } // await job completion.  can call from main thread
    }

    /**
     * Every field is written, with null replaced by an empty string and missing consents by "0". A
     * null profile therefore clears the stored profile. The caller blocks until all writes finish.
     */
    private fun setAccountLoginInfoToAppConfig(accountLoginInfo: AccountProfilePayload?) {
        val job = GlobalScope.launch(Dispatchers.IO)  {
            withContext(Dispatchers.IO) {
                // Save the user Token
                updateConfigValue(AppConfigConstKeys.UserProfileKeys.UserToken, accountLoginInfo?.userToken ?: "")
                // Save AccountId
                updateConfigValue(AppConfigConstKeys.UserProfileKeys.AccountId, accountLoginInfo?.accountId ?: "")

                updateConfigValue(AppConfigConstKeys.UserProfileKeys.FirstName, accountLoginInfo?.firstName ?: "")
                updateConfigValue(AppConfigConstKeys.UserProfileKeys.LastName, accountLoginInfo?.lastName ?: "")
                updateConfigValue(AppConfigConstKeys.UserProfileKeys.GuardianFirstName, accountLoginInfo?.parentFirstName ?: "")
                updateConfigValue(AppConfigConstKeys.UserProfileKeys.GuardianLastName, accountLoginInfo?.parentLastName ?: "")
                updateConfigValue(AppConfigConstKeys.UserProfileKeys.UserName, accountLoginInfo?.userName ?: "")
                updateConfigValue(AppConfigConstKeys.UserProfileKeys.Email, accountLoginInfo?.email ?: "")
                updateConfigValue(AppConfigConstKeys.UserProfileKeys.DateOfBirth, accountLoginInfo?.dateOfBirth?.let{ it.toString()} ?: "")
                updateConfigValue(AppConfigConstKeys.UserProfileKeys.Culture, accountLoginInfo?.culture ?: "")
                updateConfigValue(AppConfigConstKeys.UserProfileKeys.Timezone, accountLoginInfo?.timeZone ?: "")
                updateConfigValue(AppConfigConstKeys.UserProfileKeys.DomainData, accountLoginInfo?.domainData ?: "")
                updateConfigValue(AppConfigConstKeys.UserProfileKeys.MinorRule, accountLoginInfo?.minorRule?.let{it.toString()} ?: "")
                // The "0" default means a profile without consents reads back as consent values of
                // 0, not null, so getResearchConsentStatus then reports false.
                updateConfigValue(AppConfigConstKeys.UserProfileKeys.RweConsent, accountLoginInfo?.consents?.realWorldEvidence?.let{it.toString()} ?: "0")
                updateConfigValue(AppConfigConstKeys.UserProfileKeys.HipaaConsent, accountLoginInfo?.consents?.hipaa?.let{it.toString()} ?: "0")
            }

        }
        runBlocking { job.join() } // await job completion.  can call from main thread
    }

    /**
     * To write the account login info to the App configuration
     */
    fun writeAccountLoginInfo(accountLoginInfo: AccountProfilePayload?) {
        // update the cache
        accountLoginInfoRamCache = accountLoginInfo
        // The cache is set first, so the profile written is the new one. When null is passed, the
        // empty cache makes getAccountLoginInfo reload the profile from configuration, and that
        // reloaded profile is written back.
        if (getAccountLoginInfo() != null) {
            setAccountLoginInfoToAppConfig(getAccountLoginInfo())
        }
    }

    override fun isNonActionableIconEnabled() = appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.EnableNonActionableIcon.toString()).toString().toBoolean()

    override fun setNonActionableIconEnabled(enabled: Boolean) {
        // Writes the config entry isNonActionableIconEnabled() reads; skipped when the entry is missing, as in updateConfigValue.
        AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.EnableNonActionableIcon.toString())
            ?.let {
                it.configValue = enabled.toString()
                AppConfigManager.update(it)
            }
    }

    /**
     * Needs both a non-empty token and accepted agreements, which is stricter than isLoggedIn.
     */
    fun isSignedInUser(): Boolean {
        return !getAccountLoginInfo()?.userToken.isNullOrEmpty() && hasUserAcceptedAgreements()
    }

    /**
     * True when either the signed-in or the accountless path has all three steps (units, glucose
     * reading, alarms tutorial) marked done.
     */
    fun hasCompletedSetup(): Boolean {
        return hasSignInUserCompletedSetup() || hasAccountlessUserCompletedSetup()
    }

    private fun hasSignInUserCompletedSetup(): Boolean {
        return isSignedInUser() && hasSignInUserCompletedUnitsOfMeasure() &&
                hasSignInUserCompletedGlucoseReading() && hasSignInUserCompletedAlarmsTutorial()
    }

    /**
     * Same three steps as hasSignInUserCompletedSetup, but it only needs a token and not accepted
     * agreements.
     */
    fun hasLoggedInUserCompletedSetup(): Boolean {
        return isLoggedIn() && hasSignInUserCompletedUnitsOfMeasure() &&
                hasSignInUserCompletedGlucoseReading() && hasSignInUserCompletedAlarmsTutorial()
    }

    private fun hasAccountlessUserCompletedSetup(): Boolean {
        return isAccountlessMode() && hasAccountlessUserCompletedUnitsOfMeasure() &&
                hasAccountlessUserCompletedGlucoseReading() && hasAccountlessUserCompletedAlarmsTutorial()
    }

    fun resetLastUserAccountMode() {
        setLastUserAccountMode(null)
    }

    /**
     * No-op when research consent is not optional. A signed-in user's choice goes into the profile
     * consents as 1 or 0, with null counting as 0. Without a sign-in, the choice is kept as the
     * accountless preference, where null stays null.
     */
    override fun setResearchConsent(status: Boolean?) {
        if( isRweOptional() ) {
            if( isLoggedIn() ) {
                updateRweConsent(if(status == true) 1L else 0L)
            }else {
                setAccountlessResearchConsent(status)
            }
        }
    }

    /**
     * The same account id always hashes to the same receiver id, so a user keeps one id across
     * sign-ins. signOut passes false to go back to the device-wide hash.
     */
    override fun updateReceiverId(useAccountId: Boolean) {
        val accountId =  getAccountLoginInfo()?.accountId

        // Uses an account-specific receiver id only when an account id exists and useAccountId is
        // set. Otherwise it uses the default id.
        val receiverId = if(accountId != null && useAccountId ) {
            AppUtils.hashDeviceId(accountId)
        }else {
            AppUtils.getDeviceIdHash()
        }

        AppCore.setReceiverID(receiverId)
    }


    /**
     * Stops the running session before alarm configs are deleted. The next alarm config id is
     * reset to 0 before the defaults are added back, so the rebuilt set is numbered from the
     * start.
     */
    fun resetSessionData() {
        SessionState.setActive(false)
        Bootstrapper.stopMobileForegroundService()
        Bootstrapper.alarmManager.resetEngine()

        PatchBootstrapManager.isInitialized = false

        AlarmConfigManager.deleteAll()
        SequenceManager.setNextAlarmConfigId(0)
        setDefaultAlarms()
    }

    /**
     * Values are passed to setters named for milligram units: the reporting range is 40 to 500 and
     * the glucose range is 70 to 180, with each minimum below its maximum.
     */
    fun setDefaultGlucoseSettings() {
        GlucoseSettings.saveMinReportingRangeMg(40)
        GlucoseSettings.saveMaxReportingRangeMg(500)
        GlucoseSettings.saveMaxGlucoseRangeMg(180)
        GlucoseSettings.saveMinGlucoseRangeMg(70)
    }

    private fun setDefaultAlarms() {

        val signalLossEnabled = AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.SignalLossAlarmDefaultEnabled.toString())
        val highGlucoseEnabled = AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.HighAlarmDefaultEnabled.toString())
        val highGlucoseDefaultThreshold = AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.HighAlarmDefaultThreshold.toString())
        val lowGlucoseEnabled = AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.LowAlarmDefaultEnabled.toString())
        val lowGlucoseDefaultThreshold = AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.LowAlarmDefaultThreshold.toString())
        val fixedLowGlucoseEnabled = AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.FixedLowAlarmDefaultEnabled.toString())
        val fixedLowGlucoseDefaultThreshold = AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.FixedLowAlarmDefaultThreshold.toString())

        // This flag is passed as the last argument of every alarm added below. The fixed-low alarm
        // itself is added only when it is true.
        val showFixedLowGlucose = (fixedLowGlucoseEnabled as String).toBoolean()

        if(signalLossEnabled!=null) {
            AlarmConfigManager.add(
                AlarmType.signalLoss.id,
                (signalLossEnabled as String).toBoolean(),
                -0.0,
                AlarmRuleType.custom.id,
                AlarmRuleType.custom.ruleFor(
                    AlarmType.signalLoss
                ),0.0,0.0,showFixedLowGlucose
            )
        }

        if(highGlucoseEnabled!=null && highGlucoseDefaultThreshold !=null) {
            AlarmConfigManager.add(
                AlarmType.highGlucose.id,
                (highGlucoseEnabled as String).toBoolean(),
                (highGlucoseDefaultThreshold as String).toDouble(),
                AlarmRuleType.custom.id,
                AlarmRuleType.custom.ruleFor(
                    AlarmType.highGlucose
                ),0.0,0.0,showFixedLowGlucose
            )
        }

        if(lowGlucoseEnabled!=null && lowGlucoseDefaultThreshold !=null) {
            AlarmConfigManager.add(
                AlarmType.lowGlucose.id,
                (lowGlucoseEnabled as String).toBoolean(),
                (lowGlucoseDefaultThreshold as String).toDouble(),
                AlarmRuleType.custom.id,
                AlarmRuleType.custom.ruleFor(
                    AlarmType.lowGlucose
                ),0.0,0.0,showFixedLowGlucose
            )
        }

        if(showFixedLowGlucose && fixedLowGlucoseDefaultThreshold!=null){
            AlarmConfigManager.add(
                AlarmType.fixedLowGlucose.id,
                (fixedLowGlucoseEnabled as String).toBoolean(),
                (fixedLowGlucoseDefaultThreshold as String).toDouble(),
                AlarmRuleType.custom.id,
                AlarmRuleType.custom.ruleFor(
                    AlarmType.fixedLowGlucose
                ),(fixedLowGlucoseDefaultThreshold as String).toDouble(),0.0,(fixedLowGlucoseEnabled as String).toBoolean()
            )
        }

    }

    /**
     * True only when the user is fully signed in and configuration marks sign-in as optional.
     */
    fun isOptionalSignedInUser() = isSignedInUser() && isSignInOptional()

    /**
     * The leading getAccountLoginInfo call loads the RAM cache before the entries are cleared, so
     * the cache keeps the old profile after this returns. Consents are reset to "0" like the other
     * fields to mirror setAccountLoginInfoToAppConfig.
     */
    fun clearAccountProfileConfig() {
        getAccountLoginInfo()
        updateConfigValue(AppConfigConstKeys.UserProfileKeys.UserToken, "")
        updateConfigValue(AppConfigConstKeys.UserProfileKeys.AccountId, "")
        updateConfigValue(AppConfigConstKeys.UserProfileKeys.FirstName, "")
        updateConfigValue(AppConfigConstKeys.UserProfileKeys.LastName, "")
        updateConfigValue(AppConfigConstKeys.UserProfileKeys.GuardianFirstName, "")
        updateConfigValue(AppConfigConstKeys.UserProfileKeys.GuardianLastName, "")
        updateConfigValue(AppConfigConstKeys.UserProfileKeys.UserName, "")
        updateConfigValue(AppConfigConstKeys.UserProfileKeys.Email, "")
        updateConfigValue(AppConfigConstKeys.UserProfileKeys.DateOfBirth, "")
        updateConfigValue(AppConfigConstKeys.UserProfileKeys.Culture, "")
        updateConfigValue(AppConfigConstKeys.UserProfileKeys.Timezone, "")
        updateConfigValue(AppConfigConstKeys.UserProfileKeys.DomainData, "")
        updateConfigValue(AppConfigConstKeys.UserProfileKeys.MinorRule, "")
        updateConfigValue(AppConfigConstKeys.UserProfileKeys.RweConsent,  "0")
        updateConfigValue(AppConfigConstKeys.UserProfileKeys.HipaaConsent, "0")
    }

    fun setApiCall(apiCall: NumeraWebApi.NetworkAPICall?) {
        this.apiCall = apiCall
    }

    fun setAuthResult(authResult: NumeraWebApi.AuthenticationResult2?) {
        this.authResult = authResult
    }

    fun getAuthResult() : NumeraWebApi.AuthenticationResult2? {
        return this.authResult
    }

    /**
     * Not logged in always gives true. Logged in, the screen shows when terms are not accepted or
     * an update is flagged, and also either the previous mode was not accountless or a different
     * last login account is stored.
     */
    override fun shouldShowTermsOfUse() = ((Bootstrapper.agreementsManager.getHasAcceptedTermsOfUse() != true
            || hasTermsOfUseUpdate())
            && (!wasLastAccountModeAccountless()
            || !isLastLoginAccountOrNone()))
            || !isLoggedIn()

    /**
     * Returns true when the privacy notice is not accepted or the agreements manager flags an
     * update.
     */
    fun shouldSkipPrivacyNotice(): Boolean =
        Bootstrapper.agreementsManager.getHasAcceptedPrivacyNotice() != true ||
                AgreementsManager.privacyNoticeAgreementUpdate

    /**
     * Needs setAuthResult and setApiCall to be called first; with a null authResult nothing
     * happens. For registration, consents are built from the choices made before the account
     * existed. RWE is 1 only when it is optional and was accepted, and HIPAA is 1 only when its
     * notice was accepted. Both registration and login switch the mode to signed in; other call
     * types leave the mode unchanged and pass null consents.
     */
    fun processAuthenticationResult() {
        authResult?.let {
            val consentsStatus = when(apiCall) {
                NumeraWebApi.NetworkAPICall.API_REGISTER_USER -> {
                    val status = UserConsentsStatus(if( isRweOptionalEnabled() && getAccountlessResearchConsent() == true) 1L else 0L, if(getHipaaNoticeAccepted()!= true) 0L else 1L)
                    markSignedIn()
                    status
                }
                NumeraWebApi.NetworkAPICall.AUTHENTICATE_LOGIN -> {
                    markSignedIn()
                    null
                }
                else->{ null}
            }
            ProfileSessionStore.handleAuthenticationResult(it, apiCall, consentsStatus)

            // Guardian names are copied only when non-empty, so blank fields never overwrite
            // values in the session store.
            if( apiCall == NumeraWebApi.NetworkAPICall.API_REGISTER_USER ) {
                val firstName = parentFirstName
                if(!firstName.isNullOrEmpty()) {
                    ProfileSessionStore.setGuardianFirstName(firstName)
                }
                val lastName = parentLastName
                if(!lastName.isNullOrEmpty()) {
                    ProfileSessionStore.setGuardianLastName(lastName)
                }
            }
        }

    }

    /**
     * The receiver id goes back to the device hash first. The last account's profile is then
     * restored as current with its token cleared, so isLoggedIn becomes false while the account id
     * stays.
     */
    fun signOut() {
        updateReceiverId(false)
        writeAccountLoginInfo(getLastAccountLoginInfo())
        setUserToken(null)

        // When sign-in is optional and the user came from accountless mode, that mode is restored
        // with all accountless setup steps marked done, so onboarding is not repeated. Every other
        // case ends signed out.
        if(isSignInOptional()){
            if(wasLastAccountModeAccountless()) {
                setUserAccountMode("accountless")

                setAccountlessUserCompletedUnitsOfMeasure(true)
                setAccountlessUserCompletedGlucoseReading(true)
                setAccountlessUserCompletedAlarmsTutorial(true)

            } else {

                setUserAccountMode("accountUser_SignedOut")
            }
        } else {
            setUserAccountMode("accountUser_SignedOut")
        }
    }

    /**
     * The current mode is copied to the last mode before it is overwritten. For example, going
     * from "accountless" to signed in leaves wasLastAccountModeAccountless true.
     */
    private fun markSignedIn() {
        setLastUserAccountMode(getUserAccountMode())
        setUserAccountMode("accountUser_SignedIn")
    }

    fun completeSignInUserSetup() {
        setSignInUserCompletedUnitsOfMeasure(true)
        setSignInUserCompletedGlucoseReading(true)
        setSignInUserCompletedAlarmsTutorial(true)
    }

    /**
     * Clears both setup paths at once; this does not change the account mode.
     */
    fun resetSetupProgress() {
        setAccountlessUserCompletedUnitsOfMeasure(false)
        setAccountlessUserCompletedGlucoseReading(false)
        setAccountlessUserCompletedAlarmsTutorial(false)
        setSignInUserCompletedUnitsOfMeasure(false)
        setSignInUserCompletedGlucoseReading(false)
        setSignInUserCompletedAlarmsTutorial(false)
    }

    /**
     * Uses the same signed-in test as completeAlarmsTutorial, so a user without accepted
     * agreements is recorded on the accountless path.
     */
    fun completeGlucoseReading() {
        if (isSignedInUser()) {
            setSignInUserCompletedGlucoseReading(true)
        } else {
            setAccountlessUserCompletedGlucoseReading(true)
        }
    }

    fun completeUnitsOfMeasure() {
        if (isSignedInUser()) {
            setSignInUserCompletedUnitsOfMeasure(true)
        } else {
            setAccountlessUserCompletedUnitsOfMeasure(true)
        }
    }

    override fun getAccountId(): String? {
        return getAccountLoginInfo()?.accountId
    }

    /**
     * Changes only the token; the rest of the profile is written back unchanged. With no profile
     * loaded, this reduces to writeAccountLoginInfo(null).
     */
    override fun setUserToken(userToken: String?) {
        val loginInfo = getAccountLoginInfo()
        loginInfo?.userToken = userToken
        writeAccountLoginInfo(loginInfo)
    }

    /**
     * A cached value is returned directly. Otherwise the preference is read and cached, so an
     * unset key stays null and is read again on the next call.
     */
    fun getCreateAnAccount(): Boolean? {
        return createAnAccountCache ?: run {
            createAnAccountCache = preferences.read(PREFKEY_CREATE_AN_ACCOUNT, Boolean::class.java, null)
            return createAnAccountCache
        }
    }

    override fun setCreateAnAccount(createAnAccount: Boolean?) {
        createAnAccountCache = createAnAccount
        preferences.set(
            PREFKEY_CREATE_AN_ACCOUNT, createAnAccount
        )
    }

    /**
     * A cached value wins; otherwise the preference is read, and an unset key gives false.
     */
    fun hasUserAcceptedAgreements(): Boolean {
        userAcceptedAgreementsCache?.let { return it }
        userAcceptedAgreementsCache =
            preferences.read(PREFKEY_USER_ACCEPTED_AGREEMENTS, Boolean::class.java, null)
        return userAcceptedAgreementsCache ?: false
    }

    fun hasPhoneWarningsNoticeUpdate() = (isPhoneWarningsNoticeUpdate)
    fun hasTermsOfUseUpdate() = (isTermsOfUseUpdate)
    fun hasPrivacyNoticeUpdate() = (isPrivacyNoticeUpdate)
    /**
     * Reads the same "RWEOptional" key as isRweOptional but through getConfigBoolean, with null
     * counting as false.
     */
    fun isRweOptionalEnabled() = appConfig.getConfigBoolean("RWEOptional") ?: false

}
