/*
 * Resolves, downloads and caches labeling documents, agreements and the user manual as zipped HTML
 * under the app's files directory, and reports the index page path and version for each. Each
 * public getter compares the version stored through labelingUtil with the latest version read from
 * the server through labelingServerApi. On a mismatch it downloads the zip to a temp file, unzips
 * it into a version-named directory, records the new version and then removes the old directory.
 * Asset paths come from assetListConfig or, for agreements, from a freshly retrieved config when
 * one is available. Labels and the manual fall back to the cached copy when a download fails, but
 * agreement downloads rethrow the failure.
 */
package com.renlalio.trident.app.services.labeling

import android.content.Context
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigRetriever
import com.renlalio.trident.app.core.appConfig.AssetListConfig
import com.renlalio.trident.app.core.appConfig.SystemConfiguration
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.agreements.data.AgreementsManager
import com.renlalio.trident.app.ui.settings.data.UnitSettings
import com.renlalio.trident.app.util.AppUtils
import com.renlalio.trident.app.util.DeviceStorageFullException
import com.renlalio.trident.app.util.ZipExtractor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import java.nio.charset.Charset

/**
 * Stateless apart from appConfigRetriever and the lazy assetListConfig; all cached state lives in
 * labelingUtil and in the directories under context.filesDir.
 */
class DistributionServerLabelingService(private val context: Context,
                                        private val labelingServerApi: LabelingServerApi,
                                        private val labelingUtil: LabelingUtil
) : LabelingService {

    /**
     * Computed once when the class is first loaded, so a version or country change only shows up
     * after the process restarts.
     */
    companion object {
        private val TAG = javaClass.name
        private val APP_VERSION = AppUtils.getMajorMinorVersion()
        private val APP_COUNTRY = AppUtils.getCountryCode()
        private val APP_VERSION_ASSETLIST = AppUtils.getFullVersion()
    }

    /**
     * Agreement lookups ask this retriever first and use assetListConfig only when it yields null.
     */
    private var appConfigRetriever = AppConfigRetriever()

    /**
     * Resolved on first use. If no config is found, the IllegalStateException reaches that first
     * caller, and because the lazy value never gets set, the next access runs the initializer
     * again.
     */
    val assetListConfig: AssetListConfig by lazy {
        AppConfig.retrieveAssetListConfig()?.updateLocalePlaceholders(context)?: throw IllegalStateException("Asset list not found")
    }

    private fun shouldShowMockHTMLPage(version: String?, newVersion: String?) = false

    private fun shouldShowMockHTMLPageForAgreements(version: String, agreement: String) = false

    /**
     * Turns the configured asset name into a server path through labelingUtil and returns the
     * string form of the response body.
     */
    override suspend fun getBrazeWhiteList(): String {
        val jsonAssetPath = labelingUtil.getAssetListPath(assetListConfig.Braze)
        val brazeWhiteList = labelingServerApi.getBrazeWhiteListJson(jsonAssetPath)?.body().toString()
        return brazeWhiteList
    }

    /**
     * Looks for the index page under filesDir/<agreement>/<version>. A null result is how
     * getAgreementInfoFromCacheAndFallBackToRemote detects a cache miss and triggers a download.
     */
    override suspend fun getCachedAgreementPath(agreement: String, version: String): String? {
        if (shouldShowMockHTMLPageForAgreements(version, agreement)) {
            return createMockPage(version, agreement).htmlPath
        }
        return AppUtils.findIndexHtml(getAgreementDirectory(version, agreement))
    }

    /**
     * Network call with no try/catch, so a failed request reaches the caller as an exception.
     */
    override suspend fun getConfigFile(name: String): SystemConfiguration {
        val jsonAssetPath = labelingUtil.getAssetListPath(name)
        val config = labelingServerApi.getConfigJson(jsonAssetPath)
        return config
    }

    /**
     * Chooses between the cached copy and a download. Example: with "3" cached and "4" on the
     * server, it downloads into <type>/4 and deletes <type>/3 once that succeeds. If the download
     * fails and <type>/3 still exists, it returns that copy with version 3; otherwise it returns
     * the failed result (null path, -1).
     */
    override suspend fun getLabelingResource(labelingType: String): LabelingService.LabelTypeInfo {
        val latestVersion = getLatestLabelingResourceVersion(labelingType)
        // An unrecognized labelingType leaves this null, and its version lookup also goes to the
        // server with an empty path.
        val currentVersion: String?

        when (labelingType) {
            "quick_reference_guide" -> currentVersion = labelingUtil.getQuickReferenceGuideVersion()
            "safety_information" -> currentVersion = labelingUtil.getSafetyInformationVersion()
            "product_insert" -> currentVersion = labelingUtil.getProductInsertVersion()
            "quick_start_guide" -> currentVersion = labelingUtil.getQuickStartGuideVersion()
            else -> currentVersion = null
        }

        if (shouldShowMockHTMLPage(currentVersion, latestVersion)) {
            return createMockPage(currentVersion!! , labelingType)
        }
        // The server version is unknown (the lookup failed or returned null), so the cached copy
        // is preferred; with nothing cached, the download is stored as version "1".
        return if (latestVersion == null) {
            if (currentVersion == null) {
                fetchRemoteLabelingAndCacheIt(labelingType, "1")
            } else {
                val existing = getLabelDirectory(currentVersion, labelingType)
                // The stored version alone is not enough, because its directory may have been
                // removed; a missing directory triggers a download under the same version.
                if (existing.exists())
                    LabelingService.LabelTypeInfo(AppUtils.findIndexHtml(existing), currentVersion.toInt())
                else
                    fetchRemoteLabelingAndCacheIt(labelingType, currentVersion)
            }
        } else if (latestVersion == currentVersion) {
            val existing = getLabelDirectory(latestVersion, labelingType)
            if (existing.exists())
                LabelingService.LabelTypeInfo(AppUtils.findIndexHtml(existing), latestVersion.toInt())
            else
                fetchRemoteLabelingAndCacheIt(labelingType, latestVersion)
        } else {
            // A different version is on the server (or nothing is cached), so it is fetched first
            // and the old copy is touched only afterwards.
            val fetchRemoteLabel = fetchRemoteLabelingAndCacheIt(labelingType, latestVersion)
            if (fetchRemoteLabel.htmlPath != null) {
                // The old directory is deleted only after the new one yields an index page, so a
                // failed download never leaves the user with no copy.
                getLabelDirectory(currentVersion, labelingType).deleteRecursively()
            } else if (currentVersion != null && getLabelDirectory(currentVersion, labelingType).exists()) {
                // The download failed but the previous version is still on disk, so that version
                // is returned instead of the (null, -1) result.
                return LabelingService.LabelTypeInfo(AppUtils.findIndexHtml(getLabelDirectory(currentVersion, labelingType)), currentVersion.toInt())
            }
            fetchRemoteLabel
        }
    }

    /**
     * Uses the server version when known, otherwise the cached one, and throws when both are null.
     * Example: server "5", cached "4" gives a download into <agreement>/5, removal of
     * <agreement>/4 and an AgreementInfo flagged true. Server unreachable with "4" cached reads
     * from cache and is flagged false.
     */
    override suspend fun getLatestAgreementAndCacheIt(key: String, agreement: String): LabelingService.AgreementInfo {

        val latestVersion = getLatestAgreementVersion(key, agreement)
        val currentVersion = retrieveCachedVersion(agreement)
        val versionToUse = latestVersion ?: currentVersion
                ?: throw IllegalStateException("Unable to resolve a valid agreement version")

        return if (versionToUse == currentVersion) {
            getAgreementInfoFromCacheAndFallBackToRemote(agreement, versionToUse)
        } else {
            // This call rethrows on failure, so the old directory below is deleted only after the
            // new version has been cached.
            val fetchRemoteAgreementsAndCacheIt = fetchRemoteAgreementsAndCacheIt(agreement, versionToUse)
            if (currentVersion != null) {
                getAgreementDirectory(currentVersion, agreement).deleteRecursively()
            }
            LabelingService.AgreementInfo(fetchRemoteAgreementsAndCacheIt, versionToUse.toInt(), true)
        }
    }

    /**
     * Any exception is logged and turned into null, including the IllegalArgumentException for an
     * unknown agreement, so callers treat it like an unreachable server.
     */
    override suspend fun getLatestAgreementVersion(key: String, agreement: String): String? {
        return try {
            // Locale placeholders are filled in on the fresh config too, so its paths match those
            // from the lazy assetListConfig.
            val config = appConfigRetriever.getAssetListConfig()?.updateLocalePlaceholders(context)
                    ?: assetListConfig
            val versionAssetPath = getAgreementVersionAssetPath(agreement, config)
            labelingServerApi.getAgreementVersion(versionAssetPath)
        } catch (e: Exception) {
            Logger.error(TAG, "labelingServerApi.getAgreementVersion($key, $agreement) failed: " + e.localizedMessage)
            null
        }
    }

    /**
     * Maps each label type to the asset holding its version number. Failures are logged and return
     * null, which getLabelingResource reads as "keep what is cached".
     */
    override suspend fun getLatestLabelingResourceVersion(labelingType: String): String? {
        return try {
            val versionAssetPath = when (labelingType) {
                "quick_reference_guide" -> labelingUtil.getAssetListPath(assetListConfig.QuickReferenceGuideVersion)
                "safety_information" -> labelingUtil.getAssetListPath(assetListConfig.SafetyInformationVersion)
                "product_insert" -> labelingUtil.getAssetListPath(assetListConfig.ProductInsertVersion)
                "quick_start_guide" -> labelingUtil.getAssetListPath(assetListConfig.QuickStartGuideVersion)
                else -> ""
            }
            labelingServerApi.getLabelingVersion(versionAssetPath)
        } catch (e: Exception) {
            Logger.error(TAG, "Error LabelingService.getLatestLabelingResourceVersion(): " + e.localizedMessage)
            null
        }
    }

    /**
     * Same pattern as the label lookup, keyed by glucose unit ("mg" or "mmol"). Any other unit
     * sends an empty path to the server.
     */
    override suspend fun getLatestUserManualVersion(uom: String): String? {
        return try {
            val versionAssetPath = when (uom) {
                "mg" -> labelingUtil.getAssetListPath(assetListConfig.ManualMgVersion)
                "mmol" -> labelingUtil.getAssetListPath(assetListConfig.ManualMmolVersion)
                else -> ""
            }
            labelingServerApi.getManualVersion(versionAssetPath)
        } catch (e: Exception) {
            Logger.error(TAG, "Error LabelingService.getLatestUserManualVersion: " + e.localizedMessage)
            null
        }
    }

    /**
     * Runs on the IO dispatcher because it may download, unzip and delete files. The cached manual
     * is returned whenever the server version is unknown or equal to it; only a newer version
     * leads to a download.
     */
    override suspend fun getUserManual(uom: String): String? {
        return withContext(Dispatchers.IO) {

            val version = labelingUtil.getManualVersion()
            val newVersion = getLatestUserManualVersion(uom)
            if (shouldShowMockHTMLPage(version, newVersion)) {
                return@withContext createMockPage(version!!, "USER_GUIDE").htmlPath
            }

            if (version != null && newVersion == null) {
                // If the latest version is not available, then use the cached one
                return@withContext AppUtils.findIndexHtml(getManualDirectory(version))
            }

            if (version != null && newVersion == version) {
                // The cached version is already the latest one
                return@withContext AppUtils.findIndexHtml(getManualDirectory(version))
            }

            // A newer version is available: check free space (100 MB) before downloading it
            val spaceAvailable = AppUtils.getAvailableStorageBytes(context)
            // With no manual cached there is nothing to fall back to, so the storage error reaches
            // the caller; otherwise the old manual is served.
            if (spaceAvailable < LabelingService.REQUIRED_FREE_SPACE_FOR_USER_GUIDE) {
                if (version == null) {
                    throw DeviceStorageFullException()
                }
                // Log the error and fall back to the previous (available) version.
                Logger.error(TAG, "Device storage full while attempting to download new user manual, falling back to previous version.")
                return@withContext AppUtils.findIndexHtml(getManualDirectory(version))
            }
            // Declared outside the try so the finally block can delete the download whatever the
            // outcome.
            var tempFile: File? = null

            try {
                var versionAssetPath = when (uom) {
                    "mg" -> labelingUtil.getAssetListPath(assetListConfig.ManualMg)
                    "mmol" -> labelingUtil.getAssetListPath(assetListConfig.ManualMmol)
                    else -> ""
                }
                val responseBody = labelingServerApi.getManual(versionAssetPath)
                tempFile = AppUtils.downloadToTempFile(responseBody, null, context)
                // The new manual goes into a directory named after the server version, next to the
                // old one, until the old one is removed below.
                val dir = getManualDirectory(newVersion)
                AppUtils.createDirectory(dir)
                ZipExtractor.unzip(tempFile,dir)
                // The new version is recorded before the old directory is deleted, so the stored
                // version always names a directory that was just unzipped.
                if (newVersion != null) {
                    labelingUtil.setManualVersion(newVersion)
                }
                if (version != null) {
                    getManualDirectory(version).deleteRecursively()
                }


                return@withContext AppUtils.findIndexHtml(dir)
            } catch (e: Exception) {
                // When no earlier manual existed and the new directory has no index page, the
                // stored version is reset and the partial directory removed, so the next call
                // starts from scratch.
                if (version == null) {
                    if (AppUtils.findIndexHtml(getManualDirectory(newVersion)) == null) {
                        // Nothing usable was cached: reset the manual version and remove the directory
                        labelingUtil.setManualVersion("-1")
                        getManualDirectory(newVersion).deleteRecursively()
                    }
                }
                Logger.error(TAG, "Error LabelingService.getUserManual(): " + e.localizedMessage)
                // Falls back to the index page of the previously cached manual.
                return@withContext AppUtils.findIndexHtml(getManualDirectory(version))
            } finally {
                // The zip is only needed for extraction, so it is deleted on success and on
                // failure alike.
                tempFile?.delete()
            }
        }
    }

    /**
     * Passes an empty env, so the server file is <name>.json under the full app version folder;
     * the fetch is not wrapped, so errors reach the caller.
     */
    override suspend fun getAssetListConfig(name: String): AssetListConfig {
        val jsonAssetPath = getAssetListPath(name, "")
        val assetListConfig = labelingServerApi.getAssetListJson(jsonAssetPath)
        return assetListConfig
    }

    // ---------------------- private methods  ----------------------

    private suspend fun fetchRemoteLabelingAndCacheIt(labelingType: String, labelVersion: String): LabelingService.LabelTypeInfo {

        // The space check sits outside the try, so DeviceStorageFullException reaches the caller
        // instead of becoming the (null, -1) result.
        return withContext(Dispatchers.IO) {
            // At least 5 MB of free space is required
            val spaceAvailable = AppUtils.getAvailableStorageBytes(context)
            if (spaceAvailable < 5242880L) {
                throw DeviceStorageFullException()
            }
            var tempFile: File? = null
            try {
                var versionAssetPath = when (labelingType) {
                    "quick_reference_guide" -> labelingUtil.getAssetListPath(assetListConfig.QuickReferenceGuide)
                    "safety_information" -> labelingUtil.getAssetListPath(assetListConfig.SafetyInformation)
                    "product_insert" -> labelingUtil.getAssetListPath(assetListConfig.ProductInsert)
                    "quick_start_guide" -> labelingUtil.getAssetListPath(assetListConfig.QuickStartGuide)
                    else -> ""
                }
                val responseBody = labelingServerApi.getLabeling(versionAssetPath)
                tempFile = AppUtils.downloadToTempFile(responseBody, null, context)
                val dir = getLabelDirectory(labelVersion, labelingType)
                AppUtils.createDirectory(dir)
                ZipExtractor.unzip(tempFile,dir)
                // The version is stored only after a successful unzip, so a failed download leaves
                // the previous stored version in place.
                when (labelingType) {
                    "quick_reference_guide" -> labelingUtil.setQuickReferenceGuideVersion(labelVersion)
                    "safety_information" -> labelingUtil.setSafetyInformationVersion(labelVersion)
                    "product_insert" -> labelingUtil.setProductInsertVersion(labelVersion)
                    "quick_start_guide" -> labelingUtil.setQuickStartGuideVersion(labelVersion)
                }

                // labelVersion must be numeric; a NumberFormatException here is caught below like
                // any download error.
                LabelingService.LabelTypeInfo(AppUtils.findIndexHtml(dir), labelVersion.toInt())

            } catch (e: Exception) {
                Logger.error(TAG, "Error LabelingService.fetchRemoteLabelingAndCacheIt(): " + e.localizedMessage)
                // Callers take a null htmlPath as the failure signal; -1 is never a real version.
                LabelingService.LabelTypeInfo(null, -1)
            } finally {
                tempFile?.delete()
            }
        }
    }

    /**
     * Unlike the label download, this rethrows every failure, so callers must handle network,
     * unzip and storage errors. An unknown agreement throws before anything is downloaded.
     */
    private suspend fun fetchRemoteAgreementsAndCacheIt(whichAgreement: String, agreementVersion: String): String {
        return withContext(Dispatchers.IO) {

            // At least 5 MB of free space is required
            val spaceAvailable = AppUtils.getAvailableStorageBytes(context)
            if (spaceAvailable < LabelingService.REQUIRED_FREE_SPACE_FOR_AGREEMENT) {
                throw DeviceStorageFullException()
            }
            var tempFile: File? = null
            try {
                val config = appConfigRetriever.getAssetListConfig()?.updateLocalePlaceholders(context) ?: assetListConfig
                val agreementAssetPath = getAgreementAssetPath(whichAgreement,config)
                val responseBody = labelingServerApi.getAgreement(agreementAssetPath)
                tempFile = AppUtils.downloadToTempFile(responseBody, null, context)

                val dir = getAgreementDirectory(agreementVersion, whichAgreement)
                AppUtils.createDirectory(dir)
                ZipExtractor.unzip(tempFile, dir)

                // For each known agreement, the version is recorded and AgreementsManager is told
                // that the notice was updated; this happens only after extraction succeeds.
                when (whichAgreement) {
                    "privacy_notice" -> {
                        labelingUtil.setAgreementPnVersion(agreementVersion)
                        AgreementsManager.markPrivacyNoticeUpdated()
                    }
                    "phone_warnings" -> {
                        labelingUtil.setAgreementPhoneWarningsVersion(agreementVersion)
                        AgreementsManager.markPhoneWarningsNoticeUpdated()
                    }
                    "terms_of_use" -> {
                        labelingUtil.setAgreementTouVersion(agreementVersion)
                        AgreementsManager.markTermsOfUseNoticeUpdated()
                    }
                    "hipaa" -> {
                        labelingUtil.setAgreementHipaaVersion(agreementVersion)
                        AgreementsManager.markHipaaNoticeUpdated()
                    }
                }

                // An archive with no index page counts as a failure, so callers never get a null
                // path from here.
                return@withContext AppUtils.findIndexHtml(dir)
                        ?: throw IllegalStateException("Cache was not created successfully")
            } catch (e: Exception) {
                Logger.error(TAG, "LabelingService.fetchRemoteAgreementsAndCacheIt(): " + e.localizedMessage)
                throw e
            } finally {
                tempFile?.delete()
            }
        }
    }

    /**
     * The cached privacy notice version counts only if acceptance is exactly true. A null or false
     * flag gives null, which forces getLatestAgreementAndCacheIt to download the latest version.
     */
    private fun cachedVersionPNIfAccept():String? {
        val appDependencies = Bootstrapper
        val privacyNoticeAgreementAccept = appDependencies.agreementsManager.getHasAcceptedPrivacyNotice()
        val cachedVersionPN = labelingUtil.getAgreementPnVersion()
        return if (appDependencies.agreementsManager.getHasAcceptedPrivacyNotice() == true) labelingUtil.getAgreementPnVersion() else null
    }

    /**
     * Unknown agreement names throw rather than returning null, so a typo surfaces at once instead
     * of causing a silent download.
     */
    private fun retrieveCachedVersion(agreement: String): String? {
        var versionToUse: String?
        when (agreement) {
            "phone_warnings" -> versionToUse = labelingUtil.getAgreementPhoneWarningsVersion()
            "hipaa" -> versionToUse = labelingUtil.getAgreementHipaaVersion()
            "terms_of_use" -> versionToUse = labelingUtil.getAgreementTouVersion()
            "privacy_notice" -> versionToUse = cachedVersionPNIfAccept()
            else -> throw IllegalArgumentException("Unrecognized agreement type $agreement")
        }
        return versionToUse
    }

    /**
     * Layout is filesDir/<agreement>/<version>, the same directory read by getCachedAgreementPath
     * and filled by fetchRemoteAgreementsAndCacheIt.
     */
    private fun getAgreementDirectory(version: String, agreement: String): File {
        return File(context.filesDir.path + "/" + agreement + "/" + version)
    }

    /**
     * Tries the cache first and downloads only on a miss; the result is flagged false because the
     * version did not change.
     */
    private  suspend fun getAgreementInfoFromCacheAndFallBackToRemote(agreement: String, version: String): LabelingService.AgreementInfo {
        var cachedPath: String? = getCachedAgreementPath(agreement, version)
        if (cachedPath == null) {
            cachedPath = fetchRemoteAgreementsAndCacheIt(agreement, version)
        }
        return LabelingService.AgreementInfo(cachedPath, version.toInt(), false)
    }

    /**
     * Maps the agreement name to the config entry holding its version. The config is passed in so
     * the caller decides between fresh and lazy settings.
     */
    private fun getAgreementVersionAssetPath(agreement: String, config: AssetListConfig): String {
        var versionAssetPath: String = when (agreement) {
            "phone_warnings" -> labelingUtil.getAssetListPath(config.PhoneWarningsVersion)
            "hipaa" -> labelingUtil.getAssetListPath(config.HipaaVersion)
            "terms_of_use" -> labelingUtil.getAssetListPath(config.TermsOfUseVersion)
            "privacy_notice" -> labelingUtil.getAssetListPath(config.PrivacyNoticeVersion)
            else -> throw IllegalArgumentException("Unrecognized agreement type " + agreement)
        }
        return versionAssetPath
    }

    /**
     * Same mapping as above, but to the zip asset itself rather than its version file.
     */
    private fun getAgreementAssetPath(agreement: String, config : AssetListConfig): String {
        var versionAssetPath: String = when (agreement) {
            "phone_warnings" -> labelingUtil.getAssetListPath(config.PhoneWarnings)
            "hipaa" -> labelingUtil.getAssetListPath(config.Hipaa)
            "terms_of_use" -> labelingUtil.getAssetListPath(config.TermsOfUse)
            "privacy_notice" -> labelingUtil.getAssetListPath(config.PrivacyNotice)
            else -> throw IllegalArgumentException("Unrecognized agreement type " + agreement)
        }
        return versionAssetPath
    }

    /**
     * The path includes the full app version, so each build reads its own asset list; env is
     * appended before ".json".
     */
    private fun getAssetListPath(asset: String, env: String): String {
        val path = "Payloads/Mobile/FSLibre3/Android/Assets/$APP_VERSION_ASSETLIST/$asset$env.json"
        return path
    }

    /**
     * Manuals are nested under the major.minor app version as well, so a manual cached by another
     * app version is not found here.
     */
    private fun getManualDirectory(version: String?): File {
        return File(context.filesDir.path + "/" + APP_VERSION + "/" + "manual" + "/" + version)
    }

    /**
     * Labels use filesDir/<type>/<version>, the same layout as agreements.
     */
    private fun getLabelDirectory(version: String?, name: String): File {
        return File(context.filesDir.path + "/" + name + "/" + version)
    }

    /**
     * The directory must exist before createHtmlFile writes into it. The result reports version 0
     * to mark a generated page.
     */
    private fun createMockPage(version: String, type: String): LabelingService.LabelTypeInfo {
        val dirMock: File = getLabelDirectory(version, type)
        AppUtils.createDirectory(dirMock)
        val guide: String = createHtmlFile(type, version).path
        AppUtils.copyFile(guide, "guide.html", dirMock.path)
        return LabelingService.LabelTypeInfo(AppUtils.findIndexHtml(dirMock), 0)
    }

    /**
     * Writes guide.html into the label directory using the platform default charset; the directory
     * must already exist, which createMockPage ensures.
     */
    private fun createHtmlFile(labelingType: String, version: String): File {
        val htmlContent = """
        <html>
        <body>
            App Name: FSLibre App <br/ > <br/ >
        OS: Android <br/ > <br/ >
        AppVersion: 3.0 <br/ > <br/ >
        CountryCode: $APP_COUNTRY <br/ > <br/ >
        UOM: ${UnitSettings.glucoseUnitLabel} <br/ ><br/ >
        Document : $labelingType  <br/ > <br/ >
        Version: $version<br/ > <br/ >
        Source: Local 
        </body>
        </html>
          """

        val tempDirectory = getLabelDirectory(version, labelingType)
        val mockFile: File = File(tempDirectory, "guide.html")
        mockFile.writeText(htmlContent, charset = Charset.defaultCharset())
        return mockFile
    }

    private fun getLabelingServerDebugEnvSuffix(def: String): String {
        var suffix = def
        val debugEnv = AppUtils.AppPreferences().sharedPrefs.getString("PREFKEY_DEBUG_DRAWER_LABELING_SERVER_OPTION", "DEFAULT")
        when (debugEnv) {
            "DEVELOPMENT" -> suffix = "_Development"
            "PREPROD" -> suffix = "_PreProduction"
            "INTEGRATION" -> suffix = "_Integration"
            "PRODUCTION" -> suffix = "_Production"
        }
        return suffix
    }

}
