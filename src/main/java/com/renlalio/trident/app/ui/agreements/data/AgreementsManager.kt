/*
 * Tracks the user's acceptance of the terms of use, privacy notice, phone warnings and HIPAA
 * notice, keeping the flags and timestamps in preferences. It refreshes the latest agreement
 * documents through the labeling service. checkAgreements runs three refreshes at once on the IO
 * dispatcher. Each refresh stores its AgreementInfo and may raise an update flag. When none of
 * them was cancelled, the overall updated time is stamped; the periodic alarm is then restarted
 * and the single document observer is notified. All state lives in this singleton object, and
 * every service is looked up through Bootstrapper at each call, so Bootstrapper must be ready
 * before any member is used.
 */
package com.renlalio.trident.app.ui.agreements.data

import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.core.alarms.model.UpdateAgreements
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.frameworks.storage.preference.PreferenceService
import com.renlalio.trident.app.frameworks.storage.preference.set
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.crashlytics.CrashlyticsManager
import com.renlalio.trident.app.services.labeling.LabelingService
import com.renlalio.trident.app.services.labeling.LabelingUtil
import com.renlalio.trident.app.services.notificationReceivers.CheckAgreementsReceiver
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.libreview.data.UserConsentsStatus
import com.renlalio.trident.app.ui.libreview.data.LibreAccountManager
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * As a ResultCallback, this object takes server consent results in onResult and turns them into
 * the research consent and the stored HIPAA flag.
 */
object AgreementsManager : ResultCallback {

    /**
     * Both setting pairs use 1 for on and 3 for off; applyUserSettingsFromConfig compares both
     * configuration keys against the USABILITY_RESEARCH values.
     */
    private const val CRASHLYTICS_OFF = 3
    private const val CRASHLYTICS_ON = 1
    private const val PREFKEY_AGREEMENTS_STAGE = "PREFKEY_AGREEMENTS_STAGE"
    private const val PREFKEY_AGREEMENTS_UPDATED_DATE = "PREFKEY_AGREEMENTS_UPDATED_DATE"
    private const val PREFKEY_HAS_ACCEPTED_HIPAA = "PREFKEY_HAS_ACCEPTED_HIPAA"
    private const val PREFKEY_HAS_ACCEPTED_PHONE_WARNINGS_NOTICE = "PREFKEY_HAS_ACCEPTED_PHONE_WARNINGS_NOTICE"
    private const val PREFKEY_HAS_ACCEPTED_PRIVACY_NOTICE = "PREFKEY_HAS_ACCEPTED_PRIVACY_NOTICE"
    private const val PREFKEY_HAS_ACCEPTED_TERMS_OF_USE = "PREFKEY_HAS_ACCEPTED_TERMS_OF_USE"
    private const val PREFKEY_HIPAA_NOTICE_UPDATED_DATE = "PREFKEY_HIPAA_NOTICE_UPDATED_DATE"
    private const val PREFKEY_PHONE_WARNINGS_NOTICE_UPDATED_DATE = "PREFKEY_PHONE_WARNINGS_NOTICE_UPDATED_DATE"
    private const val PREFKEY_PRIVACY_NOTICE_UPDATED_DATE = "PREFKEY_PRIVACY_NOTICE_UPDATED_DATE"
    private const val PREFKEY_TERMS_OF_USE_NOTICE_UPDATED_DATE = "PREFKEY_TERMS_OF_USE_NOTICE_UPDATED_DATE"
    private const val USABILITY_RESEARCH_OFF = 3
    private const val USABILITY_RESEARCH_ON = 1

    private val TAG = AgreementsManager::class.java.name
    /**
     * Memoizes the stage once it has been read or set. If the preference has no value, this stays
     * null, so every getAgreementsStage call reads the preference again until a stage is stored.
     */
    private var agreementsStageCache: AgreementsStage? = null
    var navigateBack = false
    var displayPrivacyNotice = false
    var displayTermsOfUseNotice = false
    var displayResearchLink = false
    /**
     * Holds the last phone warnings info fetched by checkUpdatedPhoneWarningsNotice; it stays null
     * until a refresh succeeds.
     */
    var phoneWarningsInfo: LabelingService.AgreementInfo? = null
        private set
    var phoneWarningsUpdate = false
    var privacyNoticeAgreementInfo: LabelingService.AgreementInfo? = null
    /**
     * The three update flags are only ever set to true in this object; hasAnyAgreementUpdate ORs
     * them together.
     */
    var privacyNoticeAgreementUpdate = false
    var termsOfUseAgreementInfo: LabelingService.AgreementInfo? = null
        private set
    var termsOfUseAgreementUpdate = false
    private val updateAgreements = UpdateAgreements
    private var isTOURefreshAtAppLaunch = false
    private var isPNRefreshAtAppLaunch = false
    private var isPhoneWarningsRefreshAtAppLaunch = false

    /**
     * Only one observer is kept, so each setDocumentUpdateObserver call replaces the previous one.
     * It is invoked after every checkAgreements run that passes the in-progress guard, including
     * runs where a refresh failed.
     */
    private var documentUpdateObserver: () -> Unit = {}

    /**
     * These lookups resolve the service at each call rather than caching it, so they follow
     * whatever instance Bootstrapper currently holds.
     */
    private fun getPreferenceService(): PreferenceService {
        return Bootstrapper.getServiceDirectory().storageService.preferences
    }

    private fun getLabelingService(): LabelingService {
        return Bootstrapper.getServiceDirectory().labelingService
    }

    private fun getLabelingUtil(): LabelingUtil {
        return Bootstrapper.getLabelingUtil()
    }

    private fun getLibreAccountManager(): LibreAccountManager {
        return Bootstrapper.getLibreAccountManager()
    }

    private fun getAppConfig(): AppConfig {
        return Bootstrapper.getAppConfig()
    }

    enum class AgreementsDisplay {
        All,
        None,
        TermsOfUseNotice,
        PrivacyNotice,
        PhoneWarningsNotice
    }

    /**
     * This value is persisted by setAgreementsStage; getAgreementsStage falls back to
     * NavigateCreateAnAccount when nothing is stored.
     */
    enum class AgreementsStage {
        NavigateCreateAnAccount,

        NavigateTermsOfUseNotice,
        NavigatePrivacyNotice,
        NavigateResearchNotice,
        NavigateHIPAANotice,

        NavigatePhoneWarningsNotice,

        PopGraph
    }

    fun setDocumentUpdateObserver(action: () -> Unit) {
        documentUpdateObserver = action
    }

    /**
     * Each date getter returns 0L when no value was ever stored, so callers that subtract from the
     * current time see a very large age.
     */
    fun getPhoneWarningsNoticeUpdatedDate(): Long {
        val result = getPreferenceService().read(
            PREFKEY_PHONE_WARNINGS_NOTICE_UPDATED_DATE,
            Long::class.java,
            null
        )
        val storedDate = result ?: 0L
        return storedDate
    }

    /**
     * Each acceptance getter is tri-state: null means nothing was recorded, while false is written
     * explicitly, for example when a newer privacy notice is found.
     */
    fun getHasAcceptedPhoneWarningsNotice(): Boolean? {
        val result = getPreferenceService().read(
            PREFKEY_HAS_ACCEPTED_PHONE_WARNINGS_NOTICE,
            Boolean::class.java,
            null
        )
        return result
    }

    /**
     * The cache is checked first. A stored stage is cached and returned; a missing one returns the
     * default without being cached.
     */
    fun getAgreementsStage(): AgreementsStage {
        agreementsStageCache?.let { return it }
        val result = getPreferenceService().read(
            PREFKEY_AGREEMENTS_STAGE,
            AgreementsStage::class.java,
            null
        )
        agreementsStageCache = result
        return result ?: AgreementsStage.NavigateCreateAnAccount
    }

    fun getPrivacyNoticeUpdatedDate(): Long {
        val result = getPreferenceService().read(
            PREFKEY_PRIVACY_NOTICE_UPDATED_DATE,
            Long::class.java,
            null
        )
        val storedDate = result ?: 0L
        return storedDate
    }

    private fun getPhoneWarningsVersion(): String? {
        return getLabelingUtil().getAgreementPhoneWarningsVersion()
    }

    fun getHasAcceptedPrivacyNotice(): Boolean? {
        val result = getPreferenceService().read(
            PREFKEY_HAS_ACCEPTED_PRIVACY_NOTICE,
            Boolean::class.java,
            null
        )
        return result
    }

    fun getTermsOfUseNoticeUpdatedDate(): Long {
        val result = getPreferenceService().read(
            PREFKEY_TERMS_OF_USE_NOTICE_UPDATED_DATE,
            Long::class.java,
            null
        )
        val storedDate = result ?: 0L
        return storedDate
    }

    fun getHasAcceptedTermsOfUse(): Boolean? {
        val result = getPreferenceService().read(
            PREFKEY_HAS_ACCEPTED_TERMS_OF_USE,
            Boolean::class.java,
            null
        )
        return result
    }

    /**
     * This is true both when the flag is unset (null) and when it is false.
     */
    fun needsTermsOfUseAcceptance() = getHasAcceptedTermsOfUse() != true

    fun getAgreementsUpdatedDate(): Long {
        val result = getPreferenceService().read(
            PREFKEY_AGREEMENTS_UPDATED_DATE,
            Long::class.java,
            null
        )

        val storedDate = result ?: 0L
        return storedDate
    }

    private fun getHipaaVersion(): String? {
        return getLabelingUtil().getAgreementHipaaVersion()
    }

    fun getHipaaNoticeUpdatedDate(): Long {
        val result = getPreferenceService().read(
            PREFKEY_HIPAA_NOTICE_UPDATED_DATE,
            Long::class.java,
            null
        )

        val storedDate = result ?: 0L
        return storedDate
    }

    /**
     * When HIPAA is disabled this reports true without reading the preference, so callers treat
     * the notice as accepted.
     */
    fun getHasAcceptedHipaa(): Boolean? {
        return if (isHipaaEnabled()) {
            val result = getPreferenceService().read(
                PREFKEY_HAS_ACCEPTED_HIPAA,
                Boolean::class.java,
                null
            )
            result
        } else {
            true
        }
    }

    private fun getPrivacyNoticeVersion(): String? {
        return getLabelingUtil().getAgreementPnVersion()
    }

    private fun getTermsOfUseVersion(): String? {
        return getLabelingUtil().getAgreementTouVersion()
    }

    private fun applyAnalyticsEnabled(isAnalyticsEnabled: Boolean) {
        ServiceDirectory.INSTANCE.analyticsManager.setAnalyticsEnabled(isAnalyticsEnabled)
    }

    private fun applyCrashlyticsEnabled(isCrashlyticsEnabled: Boolean) {
        CrashlyticsManager.setCrashlyticsEnabled(isCrashlyticsEnabled)
    }

    /**
     * Each key resolves to an int that defaults to 1 when the value is missing or is not a String.
     * "1" enables and "3" disables the feature; any other number, such as "2", leaves it as it is.
     * A non-numeric string makes toInt throw.
     */
    fun applyUserSettingsFromConfig() {
        // Init analytics and crashlytics from the app configuration
        var retrievedConfig = AppConfig.retrieveConfigurationForKey(
            AppConfigConstKeys.UserSettingsKeys.UsabilityResearch.toString()
        )
        var retrievedConfigInt = CRASHLYTICS_ON
        (retrievedConfig as? String)?.let {
            retrievedConfigInt = it.toInt()
        }

        when (retrievedConfigInt) {
            USABILITY_RESEARCH_ON -> {
                applyAnalyticsEnabled(true)
            }

            USABILITY_RESEARCH_OFF -> {
                applyAnalyticsEnabled(false)
            }
        }

        // The Crashlytics key is matched against the same 1 and 3 values used for usability
        // research.
        retrievedConfig = AppConfig.retrieveConfigurationForKey(
            AppConfigConstKeys.UserSettingsKeys.Crashlytics.toString()
        )
        retrievedConfigInt = CRASHLYTICS_ON
        (retrievedConfig as? String)?.let {
            retrievedConfigInt = it.toInt()
        }
        when (retrievedConfigInt) {
            USABILITY_RESEARCH_ON -> {
                applyCrashlyticsEnabled(true)
            }

            USABILITY_RESEARCH_OFF -> {
                applyCrashlyticsEnabled(false)
            }
        }
    }

    /**
     * A missing SENSOR_ENDING_AT becomes 0L, which is never after the current time. So no stored
     * end time counts as an ended sensor.
     */
    private fun hasSensorEnded(): Boolean {
        val result = getPreferenceService().read(
            "SENSOR_ENDING_AT",
            Long::class.java,
            null
        )

        return (result ?: 0L) <= Date().time
    }

    /**
     * This returns false only when the last update is at most 24 hours old and the privacy notice
     * is accepted. For example, an update 10 h ago with acceptance gives false, while 25 h ago, or
     * 1 h ago with the flag null or false, gives true. A never-set date of 0L always gives true.
     */
    fun isAgreementUpdatedOlderThan24Hrs(): Boolean {
        val currentTimeMillis = AppClock.currentTimeMillis()
        // 86400000 ms = 24 hours
        val isAgreementUpdate =
            ((currentTimeMillis - this.getAgreementsUpdatedDate()) <= 86400000L &&
                    this.getHasAcceptedPrivacyNotice() == true)
                    .not()

        return isAgreementUpdate
    }

    /**
     * A missing or non-String value counts as enabled. A String is true only when it equals "true"
     * ignoring case, so "TRUE" enables HIPAA and "yes" disables it.
     */
    fun isHipaaEnabled(): Boolean {
        val result = getAppConfig().retrieveConfigurationForKey(
            AppConfigConstKeys.UserSettingsKeys.EnableHIPAA.toString()
        )

        return (result as? String)?.toBoolean() ?: true
    }

    /**
     * A non-zero value means consent is given, so 0 maps to false and 1 or 2 map to true. Null
     * fields are skipped and leave the existing state unchanged, and the HIPAA value is only
     * stored while HIPAA is enabled.
     */
    override fun onResult(consentsStatus: UserConsentsStatus) {
        consentsStatus.realWorldEvidence?.let {
            val rweFlag = (it.toLong() != 0L)
            getLibreAccountManager().setResearchConsent(rweFlag)
        }

        if (isHipaaEnabled()) {
            consentsStatus.hipaa?.let {
                val isAccepted = (it.toLong() != 0L)
                storeHipaaAccepted(isAccepted)
            }
        }
    }

    /**
     * The cache is updated before the write so that later getAgreementsStage calls return this
     * value without reading preferences.
     */
    fun setAgreementsStage(value: AgreementsStage) {
        this.agreementsStageCache = value
        this.getPreferenceService().set(PREFKEY_AGREEMENTS_STAGE, value)
    }

    fun setAgreementsUpdatedDate(value: Long) {
        this.getPreferenceService().set(PREFKEY_AGREEMENTS_UPDATED_DATE, value)
    }

    fun setHipaaAcceptedIfEnabled(value: Boolean?) {
        if (isHipaaEnabled()) {
            storeHipaaAccepted(value)
        }
    }

    /**
     * The body runs on a GlobalScope IO coroutine, and the caller then blocks in runBlocking until
     * it finishes, so this function returns only after the whole check, alarm restart and observer
     * call are done.
     */
    suspend fun checkAgreements() {
        val job = GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.IO) {
                // Skip when an update is already in progress
                if (updateAgreements.isInProgress()) {
                    return@withContext
                }
                updateAgreements.updateAgreementsStage = UpdateAgreements.UpdateAgreementsStage.InProgress
                val jobs = listOf(
                    launchUpdateTermsOfUse(this@withContext),
                    launchUpdatePrivacyNotice(this@withContext),
                    launchUpdatePhoneWarnings(this@withContext)
                )

                joinAll(*jobs.toTypedArray()) //Waiting for all the 3 jobs to complete
                // A refresh that threw has cancelled its own job. In that case the updated date is
                // not advanced, so isAgreementUpdatedOlderThan24Hrs stays true for the next
                // scheduled check.
                if (jobs.none { it.isCancelled }) {
                    // All the 3 agreements update are complete, so we can update the AgreementsUpdatedDate
                    setAgreementsUpdatedDate(AppClock.currentTimeMillis())
                }

                // The alarm is restarted whether or not the refreshes succeeded.
                CheckAgreementsReceiver.startPeriodicTaskAlarmManager(TridentMainApplication.getInstance())
                documentUpdateObserver()
                // Reset the stage after the check is complete.
                updateAgreements.updateAgreementsStage = UpdateAgreements.UpdateAgreementsStage.Idle
            }
        }
        runBlocking {
            job.join()
        }
    }

    /**
     * Catching the exception and cancelling with it as the cause ends this job as cancelled rather
     * than failed. A cancelled child does not cancel its parent scope, so the sibling refreshes
     * keep running, and checkAgreements can detect the failure through isCancelled.
     */
    private fun launchUpdateTermsOfUse(scope: CoroutineScope): Job {
        return scope.launch {
            try {
                checkUpdatedTermsOfUse()
            } catch (e: Exception) {
                // Cancels this coroutine with the failure as cause
                cancel(e.message ?: "Unknown", e)
            }
        }
    }

    private fun launchUpdatePrivacyNotice(scope: CoroutineScope): Job {
        return scope.launch {
            try {
                checkUpdatedPrivacyNotice()
            } catch (e: Exception) {
                cancel(e.message ?: "Unknown", e)
            }
        }
    }

    private fun launchUpdatePhoneWarnings(scope: CoroutineScope): Job {
        return scope.launch {
            try {
                checkUpdatedPhoneWarningsNotice()
            } catch (e: Exception) {
                cancel(e.message ?: "Unknown", e)
            }
        }
    }

    /**
     * The result reflects only refreshes done in this process, since the flags live in memory and
     * are never cleared here.
     */
    fun hasAnyAgreementUpdate(): Boolean {
        return termsOfUseAgreementUpdate || privacyNoticeAgreementUpdate || phoneWarningsUpdate
    }

    fun setHipaaNoticeUpdatedDate(value: Long) {
        this.getPreferenceService().set(PREFKEY_HIPAA_NOTICE_UPDATED_DATE, value)
    }

    fun setPhoneWarningsNoticeUpdatedDate(value: Long) {
        this.getPreferenceService().set(PREFKEY_PHONE_WARNINGS_NOTICE_UPDATED_DATE, value)
    }

    fun setPrivacyNoticeUpdatedDate(value: Long) {
        this.getPreferenceService().set(PREFKEY_PRIVACY_NOTICE_UPDATED_DATE, value)
    }

    fun setTermsOfUseNoticeUpdatedDate(value: Long) {
        this.getPreferenceService().set(PREFKEY_TERMS_OF_USE_NOTICE_UPDATED_DATE, value)
    }

    fun storeHipaaAccepted(value: Boolean?) {
        this.getPreferenceService().set(PREFKEY_HAS_ACCEPTED_HIPAA, value)
    }

    fun storeHasAcceptedPhoneWarningsNotice(value: Boolean?) {
        this.getPreferenceService().set(PREFKEY_HAS_ACCEPTED_PHONE_WARNINGS_NOTICE, value)
    }

    fun storeHasAcceptedPrivacyNotice(value: Boolean?) {
        this.getPreferenceService().set(PREFKEY_HAS_ACCEPTED_PRIVACY_NOTICE, value)
    }

    fun storeHasAcceptedTermsOfUse(value: Boolean?) {
        this.getPreferenceService().set(PREFKEY_HAS_ACCEPTED_TERMS_OF_USE, value)
    }

    /**
     * Only an explicit false is overwritten with null; values that are true or were never stored
     * are left alone.
     */
    fun clearUnacceptedAgreements() {
        if (getHasAcceptedTermsOfUse() == false) {
            storeHasAcceptedTermsOfUse(null)
        }

        if (getHasAcceptedPrivacyNotice() == false) {
            storeHasAcceptedPrivacyNotice(null)
        }
    }


    /**
     * Checks the agreements when no sensor is active and the last agreements update is older
     * than 24 hours; otherwise restarts the periodic check alarm if requested.
     */
    suspend fun scheduleAgreementsCheck(startAgain24hrCheckAgreements: Boolean) {
        // The check runs only when no sensor end time lies in the future and the agreements are
        // due. Otherwise the alarm is restarted only if the caller asks for it.
        if (hasSensorEnded() && isAgreementUpdatedOlderThan24Hrs()) {
            checkAgreements()
        } else {
            if (startAgain24hrCheckAgreements) {
                CheckAgreementsReceiver.startPeriodicTaskAlarmManager(TridentMainApplication.getInstance())
            }
        }
    }

    /**
     * The agreement is requested for the device's default locale tag, for example "en-US". Any
     * exception propagates to launchUpdateTermsOfUse, which cancels that job.
     */
    private suspend fun checkUpdatedTermsOfUse() {
        val terms: LabelingService.AgreementInfo = getLabelingService().getLatestAgreementAndCacheIt(
            Locale.getDefault().toLanguageTag(),
            "terms_of_use"
        )
        isTOURefreshAtAppLaunch = true
        termsOfUseAgreementInfo = terms

        // Unlike the privacy notice, an updated terms of use only raises the flag and leaves the
        // stored acceptance as it is.
        if (terms.updated) {
            termsOfUseAgreementUpdate = true
        }
    }

    suspend fun checkUpdatedPrivacyNotice() {
        val privacyNotice: LabelingService.AgreementInfo =
            getLabelingService().getLatestAgreementAndCacheIt(
                Locale.getDefault().toLanguageTag(),
                "privacy_notice"
            )

        isPNRefreshAtAppLaunch = true
        privacyNoticeAgreementInfo = privacyNotice

        // Writing false marks the notice as not accepted. This keeps
        // isAgreementUpdatedOlderThan24Hrs true and lets clearUnacceptedAgreements reset it later.
        if (privacyNotice.updated) {
            storeHasAcceptedPrivacyNotice(false)
            privacyNoticeAgreementUpdate = true
        }
    }

    private suspend fun checkUpdatedPhoneWarningsNotice() {
        val phoneWarnings: LabelingService.AgreementInfo =
            getLabelingService().getLatestAgreementAndCacheIt(
                Locale.getDefault().toLanguageTag(),
                "phone_warnings"
            )

        isPhoneWarningsRefreshAtAppLaunch = true
        phoneWarningsInfo = phoneWarnings

        if (phoneWarnings.updated) {
            phoneWarningsUpdate = true
        }
    }

    /**
     * When the labeling util has no HIPAA version, null is returned without asking the labeling
     * service for a path.
     */
    suspend fun getCachedHipaaPath(): String? {
        val hipaaVersion: String? = getHipaaVersion()
        if (hipaaVersion == null) {
            return null
        }
        val hipaaPath: String? = getLabelingService().getCachedAgreementPath(
            "hipaa",
            hipaaVersion
        )
        return hipaaPath
    }

    /**
     * The notice time is written first and then read back into the overall updated date, so both
     * keys hold the same timestamp, which restarts the 24-hour window.
     */
    fun markHipaaNoticeUpdated() {
        setHipaaNoticeUpdatedDate(AppClock.currentTimeMillis())
        setAgreementsUpdatedDate(getHipaaNoticeUpdatedDate())
    }

    /**
     * Like the HIPAA lookup, a missing version short-circuits to null before the labeling service
     * is queried.
     */
    suspend fun getCachedPhoneWarningsPath(): String? {
        val phoneWarningsVersion: String? = getPhoneWarningsVersion()
        if (phoneWarningsVersion == null) {
            return null
        }

        val path: String? = getLabelingService().getCachedAgreementPath(
            "phone_warnings",
            phoneWarningsVersion
        )
        return path
    }

    /**
     * Both keys get the same current time, and the overall date drives
     * isAgreementUpdatedOlderThan24Hrs.
     */
    fun markPhoneWarningsNoticeUpdated() {
        setPhoneWarningsNoticeUpdatedDate(AppClock.currentTimeMillis())
        setAgreementsUpdatedDate(getPhoneWarningsNoticeUpdatedDate())
    }

    /**
     * A null privacy notice version returns null; otherwise the cached path for that version is
     * returned, which may itself be null.
     */
    suspend fun getCachedPrivacyNoticePath(): String? {
        val privacyNoticeVersion = getPrivacyNoticeVersion()
        if (privacyNoticeVersion == null) {
            return null
        }
        val path: String? = getLabelingService().getCachedAgreementPath(
            "privacy_notice",
            privacyNoticeVersion
        )

        return path
    }

    /**
     * The privacy notice time and the overall updated date are set to the same moment.
     */
    fun markPrivacyNoticeUpdated() {
        setPrivacyNoticeUpdatedDate(AppClock.currentTimeMillis())
        setAgreementsUpdatedDate(getPrivacyNoticeUpdatedDate())
    }

    /**
     * A null terms of use version returns null without querying the labeling service.
     */
    suspend fun getCachedTermsOfUsePath(): String? {
        val touVersion = getTermsOfUseVersion()
        if (touVersion == null) {
            return null
        }
        val path: String? = getLabelingService().getCachedAgreementPath(
            "terms_of_use",
            touVersion
        )

        return path
    }

    /**
     * The terms of use time and the overall updated date are set to the same moment, which resets
     * the 24-hour window.
     */
    fun markTermsOfUseNoticeUpdated() {
        setTermsOfUseNoticeUpdatedDate(AppClock.currentTimeMillis())
        setAgreementsUpdatedDate(getTermsOfUseNoticeUpdatedDate())
    }
}
