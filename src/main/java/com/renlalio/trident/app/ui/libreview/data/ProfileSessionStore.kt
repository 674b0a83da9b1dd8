/*
 * Keeps the signed-in user's session profile in memory and mirrors each change into persisted app
 * config. On first use the object loads its values from Bootstrapper.appConfig, and
 * restoreFromAccount repeats that load later. Writes go through the setters, which update the
 * field and then call LibreAccountManager.updateConfigValue, turning null into an empty string.
 * handleAuthenticationResult routes a server result to those setters according to the API call
 * that produced it. clearSession resets through the same setters, so memory and config stay in
 * step.
 */
package com.renlalio.trident.app.ui.libreview.data

import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.services.numera.NumeraWebApi
import com.renlalio.trident.app.startup.Bootstrapper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.joda.time.DateTime

object ProfileSessionStore {

    private val TAG: String = javaClass.name

    private var _userToken: String? = null
    private var _accountId: String? = null
    /**
     * Only init and restoreFromAccount assign lastAccountId and lastAccountEmail; no setter writes
     * them, and clearSession leaves them alone.
     */
    private var lastAccountId: String? = null
    private var firstName: String? = null
    private var lastName: String? = null
    private var guardianFirstName: String? = null
    private var guardianLastName: String? = null
    private var userName: String? = null
    private var _email: String? = null
    private var lastAccountEmail: String? = null
    private var country: String? = null
    private var dateOfBirth: Date? = null
    private var culture: String? = null
    private var timeZone: String? = null
    private var domainData: String? = null
    /**
     * Unlike the string fields, no default is applied to this when it is loaded.
     */
    private var minorRule: Int? = null
    private var consents: UserConsentsStatus? = null

    /**
     * Runs once, on first access to the object, so Bootstrapper.appConfig must already be usable
     * by then.
     */
    init {
        // If values are nil, store an empty string instead
        _userToken = Bootstrapper.appConfig.getConfigString(AppConfigConstKeys.UserProfileKeys.UserToken.rawValue) ?: ""
        _accountId = Bootstrapper.appConfig.getConfigString(AppConfigConstKeys.UserProfileKeys.AccountId.rawValue) ?: ""
        lastAccountId = Bootstrapper.appConfig.getConfigString(AppConfigConstKeys.UserProfileKeys.LastAccountId.rawValue) ?: ""
        firstName = Bootstrapper.appConfig.getConfigString(AppConfigConstKeys.UserProfileKeys.FirstName.rawValue) ?: ""
        lastName = Bootstrapper.appConfig.getConfigString(AppConfigConstKeys.UserProfileKeys.LastName.rawValue) ?: ""
        guardianFirstName = Bootstrapper.appConfig.getConfigString(AppConfigConstKeys.UserProfileKeys.GuardianFirstName.rawValue) ?: ""
        guardianLastName = Bootstrapper.appConfig.getConfigString(AppConfigConstKeys.UserProfileKeys.GuardianLastName.rawValue) ?: ""
        userName = Bootstrapper.appConfig.getConfigString(AppConfigConstKeys.UserProfileKeys.UserName.rawValue) ?: ""
        _email = Bootstrapper.appConfig.getConfigString(AppConfigConstKeys.UserProfileKeys.Email.rawValue) ?: ""
        lastAccountEmail = Bootstrapper.appConfig.getConfigString(AppConfigConstKeys.UserProfileKeys.LastAccountEmail.rawValue) ?: ""

        country = Bootstrapper.appConfig.getConfigString(AppConfigConstKeys.UserProfileKeys.Country.rawValue) ?: ""
        // Date of birth and minor rule are kept exactly as the config getters return them, with no
        // empty-string fallback.
        dateOfBirth = Bootstrapper.appConfig.getConfigLocalDate(AppConfigConstKeys.UserProfileKeys.DateOfBirth.rawValue)

        culture = Bootstrapper.appConfig.getConfigString(AppConfigConstKeys.UserProfileKeys.Culture.rawValue) ?: ""
        timeZone = Bootstrapper.appConfig.getConfigString(AppConfigConstKeys.UserProfileKeys.Timezone.rawValue) ?: ""
        domainData = Bootstrapper.appConfig.getConfigString(AppConfigConstKeys.UserProfileKeys.DomainData.rawValue) ?: ""
        minorRule = Bootstrapper.appConfig.getConfigInt(AppConfigConstKeys.UserProfileKeys.MinorRule.rawValue)

        //Consents
        val rweConsentValue = Bootstrapper.appConfig.getConfigLong(AppConfigConstKeys.UserProfileKeys.RweConsent.rawValue)
        val hipaaConsentValue = Bootstrapper.appConfig.getConfigLong(AppConfigConstKeys.UserProfileKeys.HipaaConsent.rawValue)
        consents = UserConsentsStatus(rweConsentValue,hipaaConsentValue)

    }

    /**
     * These getters return the in-memory values and do not re-read config.
     */
    fun getAccountId(): String? {
        return _accountId
    }

    fun getEmail(): String? {
        return _email
    }

    fun getUserToken(): String? {
        return _userToken
    }

    /**
     * Copies the profile fields of an auth result through the setters, so each one is also
     * persisted. Account id and consents are not touched here, so both callers set them first.
     * Called with no lambda, authenticationResult.apply() resolves to this extension rather than
     * to Kotlin's scope function.
     */
    private fun NumeraWebApi.AuthenticationResult2.apply() {
        setUserToken(userToken)
        setFirstName(firstName)
        setLastName(lastName)
        setGuardianFirstName(parentFirstName)
        setGuardianLastName(parentLastName)
        setUserName(userName)
        setEmail(email)
        setCountry(country)
        setDateOfBirth(dateOfBirth)
        setCulture(culture)
        setTimeZone(timeZone)
        setDomainData(domainData)
        setMinorRule(minorRule)
    }

    /**
     * Sends each profile value through its setter with null, which leaves null in memory and an
     * empty string in config. Country, lastAccountId and lastAccountEmail are left as they were.
     */
    fun clearSession() {
        setUserToken(null)
        setAccountId(null)
        setFirstName(null)
        setLastName(null)
        setGuardianFirstName(null)
        setGuardianLastName(null)
        setUserName(null)
        setEmail(null)
        setDateOfBirth(null)
        setCulture(null)
        setTimeZone(null)
        setDomainData(null)
        setMinorRule(null)
        setConsents(null)
    }

    /**
     * Same pattern as every setter below: store the value in memory as given, then persist it with
     * null written as an empty string.
     */
    fun setAccountId(accountId: String?) {
        this._accountId = accountId
        LibreAccountManager.updateConfigValue(AppConfigConstKeys.UserProfileKeys.AccountId, accountId ?: "")
    }

    /**
     * Chooses what to store from the call that produced the result. Registration and login set the
     * account id and consents before copying the profile. Registration takes its consents from the
     * caller and reads accountID, while login takes them from the result itself and reads
     * accountId. Password and profile updates only refresh the token. Any other call, or a null
     * apiCall, changes nothing.
     */
    fun handleAuthenticationResult(authenticationResult: NumeraWebApi.AuthenticationResult2, apiCall: NumeraWebApi.NetworkAPICall?, consents: UserConsentsStatus?) {
        when (apiCall) {

            NumeraWebApi.NetworkAPICall.API_REGISTER_USER -> {
                setAccountId(authenticationResult.accountID)
                setConsents(consents)
                authenticationResult.apply()
            }

            NumeraWebApi.NetworkAPICall.AUTHENTICATE_CHANGE_PASSWORD -> {
                setUserToken(authenticationResult.userToken)
            }

            NumeraWebApi.NetworkAPICall.AUTHENTICATE_LOGIN -> {
                setAccountId(authenticationResult.accountId)
                setConsents(authenticationResult.consents)
                authenticationResult.apply()
            }

            NumeraWebApi.NetworkAPICall.AUTHENTICATE_PARENT_PASSWORD -> {
                setUserToken(authenticationResult.userToken)
            }

            NumeraWebApi.NetworkAPICall.AUTHENTICATE_UPDATE_PROFILE -> {
                setUserToken(authenticationResult.userToken)
            }

            else -> {}
        }
    }

    /**
     * Null consents are persisted as two empty strings; otherwise each flag is written as its
     * string form, so a realWorldEvidence of 1 is stored as "1".
     */
    fun setConsents(consents: UserConsentsStatus?) {
        this.consents = consents
        if (consents == null) {
            this.consents = consents

            LibreAccountManager.updateConfigValue(AppConfigConstKeys.UserProfileKeys.RweConsent, "")
            LibreAccountManager.updateConfigValue(AppConfigConstKeys.UserProfileKeys.HipaaConsent, "")
        } else {
            this.consents = consents

            LibreAccountManager.updateConfigValue(AppConfigConstKeys.UserProfileKeys.RweConsent, "${consents.realWorldEvidence}")
            LibreAccountManager.updateConfigValue(AppConfigConstKeys.UserProfileKeys.HipaaConsent, "${consents.hipaa}")
        }
    }

    fun setCountry(country: String?) {
        this.country = country
        LibreAccountManager.updateConfigValue(AppConfigConstKeys.UserProfileKeys.Country, country ?: "")
    }

    fun setCulture(culture: String?) {
        this.culture = culture
        LibreAccountManager.updateConfigValue(AppConfigConstKeys.UserProfileKeys.Culture, culture ?: "")
    }

    /**
     * A fresh formatter with a fixed US locale writes the date as yyyy-MM-dd in the default time
     * zone, so 5 March 2010 becomes "2010-03-05"; null is stored as an empty string.
     */
    fun setDateOfBirth(dateOfBirth: Date?) {
        this.dateOfBirth = dateOfBirth
        val dobStr = if (dateOfBirth != null) {
            val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            formatter.format(dateOfBirth)
        } else ""
        LibreAccountManager.updateConfigValue(AppConfigConstKeys.UserProfileKeys.DateOfBirth, dobStr)
    }

    fun setDomainData(domainData: String?) {
        this.domainData = domainData
        LibreAccountManager.updateConfigValue(AppConfigConstKeys.UserProfileKeys.DomainData, domainData ?: "")
    }

    fun setEmail(email: String?) {
        this._email = email
        LibreAccountManager.updateConfigValue(AppConfigConstKeys.UserProfileKeys.Email, email ?: "")
    }

    fun setFirstName(fName: String?) {
        this.firstName = fName
        LibreAccountManager.updateConfigValue(AppConfigConstKeys.UserProfileKeys.FirstName, fName ?: "")
    }

    fun setGuardianFirstName(gfName: String?) {
        this.guardianFirstName = gfName
        LibreAccountManager.updateConfigValue(AppConfigConstKeys.UserProfileKeys.GuardianFirstName, gfName ?: "")
    }

    fun setGuardianLastName(glName: String?) {
        this.guardianLastName = glName
        LibreAccountManager.updateConfigValue(AppConfigConstKeys.UserProfileKeys.GuardianLastName, glName ?: "")
    }

    fun setLastName(lName: String?) {
        this.lastName = lName
        LibreAccountManager.updateConfigValue(AppConfigConstKeys.UserProfileKeys.LastName, lName ?: "")
    }

    /**
     * The number is persisted as text, so 18 becomes "18", and null becomes an empty string.
     */
    fun setMinorRule(minorRule: Int?) {
        this.minorRule = minorRule
        LibreAccountManager.updateConfigValue(AppConfigConstKeys.UserProfileKeys.MinorRule, minorRule?.toString() ?: "")
    }

    fun setTimeZone(timeZone: String?) {
        this.timeZone = timeZone
        LibreAccountManager.updateConfigValue(AppConfigConstKeys.UserProfileKeys.Timezone, timeZone ?: "")
    }

    fun setUserName(userName: String?) {
        this.userName = userName
        LibreAccountManager.updateConfigValue(AppConfigConstKeys.UserProfileKeys.UserName, userName ?: "")
    }

    fun setUserToken(userToken: String?) {
        // A non-empty token shorter than 10 characters is treated as invalid and cleared
        var updatedUserToken = userToken
        // For example "abc" (3 characters) is stored as "". A null token stays null in memory and
        // is persisted as "", and an empty token passes through unchanged.
        if (userToken != null && !userToken.isNullOrEmpty() && userToken.length < 10)
            updatedUserToken = ""

        this._userToken = updatedUserToken
        LibreAccountManager.updateConfigValue(AppConfigConstKeys.UserProfileKeys.UserToken, updatedUserToken ?: "")
    }

    /**
     * Applies an edited profile in two places: the setters update this store and config, then
     * LibreAccountManager's login info gets the same values. The setters receive null names as
     * empty strings, but the login info receives them unchanged.
     */
    fun updateAccountProfile(accountProfileInfo: UserProfile) {
        val logMessage: () -> String = { "$TAG updateAccountProfile" }

        setFirstName(accountProfileInfo.firstName ?: "")
        setLastName(accountProfileInfo.lastName ?: "")
        setGuardianFirstName(accountProfileInfo.parentFirstName ?: "")
        setGuardianLastName(accountProfileInfo.parentLastName ?: "")
        setDateOfBirth(accountProfileInfo.dateOfBirth)
        setUserToken(accountProfileInfo.userToken)

        // getAccountLoginInfo() is called again for each assignment, and any assignment is skipped
        // when it returns null.
        LibreAccountManager.apply {
            getAccountLoginInfo()?.userToken = accountProfileInfo.userToken
            getAccountLoginInfo()?.firstName = accountProfileInfo.firstName
            getAccountLoginInfo()?.lastName = accountProfileInfo.lastName
            getAccountLoginInfo()?.parentFirstName = accountProfileInfo.parentFirstName
            getAccountLoginInfo()?.parentLastName = accountProfileInfo.parentLastName
            // The Date is turned into a Joda LocalDate through DateTime, which uses the default
            // time zone.
            getAccountLoginInfo()?.dateOfBirth = accountProfileInfo.dateOfBirth?.let { DateTime(it).toLocalDate()  }
        }
    }

    /**
     * Reloads the session from config the same way init does. The one difference is that the last
     * account's id and email come from the given profile, becoming empty strings when the profile
     * or those fields are null. Nothing is written back to config here.
     */
    fun restoreFromAccount(profile: AccountProfilePayload?) {
        _userToken = Bootstrapper.appConfig.getConfigString(AppConfigConstKeys.UserProfileKeys.UserToken.rawValue) ?: ""
        _accountId = Bootstrapper.appConfig.getConfigString(AppConfigConstKeys.UserProfileKeys.AccountId.rawValue) ?: ""
        lastAccountId = profile?.accountId ?: ""
        firstName = Bootstrapper.appConfig.getConfigString(AppConfigConstKeys.UserProfileKeys.FirstName.rawValue) ?: ""
        lastName = Bootstrapper.appConfig.getConfigString(AppConfigConstKeys.UserProfileKeys.LastName.rawValue) ?: ""
        guardianFirstName = Bootstrapper.appConfig.getConfigString(AppConfigConstKeys.UserProfileKeys.GuardianFirstName.rawValue) ?: ""
        guardianLastName = Bootstrapper.appConfig.getConfigString(AppConfigConstKeys.UserProfileKeys.GuardianLastName.rawValue) ?: ""
        userName = Bootstrapper.appConfig.getConfigString(AppConfigConstKeys.UserProfileKeys.UserName.rawValue) ?: ""
        _email = Bootstrapper.appConfig.getConfigString(AppConfigConstKeys.UserProfileKeys.Email.rawValue) ?: ""
        lastAccountEmail = profile?.email ?: ""

        country = Bootstrapper.appConfig.getConfigString(AppConfigConstKeys.UserProfileKeys.Country.rawValue) ?: ""
        dateOfBirth = Bootstrapper.appConfig.getConfigLocalDate(AppConfigConstKeys.UserProfileKeys.DateOfBirth.rawValue)

        culture = Bootstrapper.appConfig.getConfigString(AppConfigConstKeys.UserProfileKeys.Culture.rawValue) ?: ""
        timeZone = Bootstrapper.appConfig.getConfigString(AppConfigConstKeys.UserProfileKeys.Timezone.rawValue) ?: ""
        domainData = Bootstrapper.appConfig.getConfigString(AppConfigConstKeys.UserProfileKeys.DomainData.rawValue) ?: ""
        minorRule = Bootstrapper.appConfig.getConfigInt(AppConfigConstKeys.UserProfileKeys.MinorRule.rawValue)

        //Consents
        val rweConsentValue = Bootstrapper.appConfig.getConfigLong(AppConfigConstKeys.UserProfileKeys.RweConsent.rawValue)
        val hipaaConsentValue = Bootstrapper.appConfig.getConfigLong(AppConfigConstKeys.UserProfileKeys.HipaaConsent.rawValue)
        consents = UserConsentsStatus(rweConsentValue,hipaaConsentValue)

    }
}
