package com.renlalio.trident.app.services.labeling

import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.database.managers.AppConfigManager
import app.glucose3.BuildType

/**
 * Stores accepted agreement versions and cached document versions as runtime app-config rows. Each
 * row is keyed by the key constant's name.
 */
object LabelingUtil {

    /**
     * This is a lazy wrapper around an object reference, so it resolves to the AppConfig singleton
     * on first use.
     */
    private val appConfig : AppConfig by lazy {
        AppConfig
    }

    fun getAgreementHipaaVersion() : String? {
        return getValue(AppConfigConstKeys.UserSettingsRuntimeKeys.acceptedHIPAAVersion)
    }

    fun getAgreementPhoneWarningsVersion(): String? {
        return getValue(AppConfigConstKeys.UserSettingsRuntimeKeys.acceptedPhoneWarningsVersion)
    }

    fun getAgreementPnVersion(): String? {
        return getValue(AppConfigConstKeys.UserSettingsRuntimeKeys.acceptedPrivacyNoticeVersion)
    }

    fun getAgreementTouVersion(): String? {
        return getValue(AppConfigConstKeys.UserSettingsRuntimeKeys.acceptedTermsOfUseVersion)
    }

    fun getManualVersion(): String? {
        return getValue(AppConfigConstKeys.UserSettingsRuntimeKeys.cachedManualVersion)
    }

    fun getProductInsertVersion(): String? {
        return getValue(AppConfigConstKeys.UserSettingsRuntimeKeys.cachedProductInsertVersion)
    }

    fun getQuickReferenceGuideVersion(): String? {
        return getValue(AppConfigConstKeys.UserSettingsRuntimeKeys.cachedQuickReferenceGuideVersion)
    }

    fun getQuickStartGuideVersion(): String? {
        return getValue(AppConfigConstKeys.UserSettingsRuntimeKeys.cachedQuickStartGuideVersion)
    }

    fun getSafetyInformationVersion(): String? {
        return getValue(AppConfigConstKeys.UserSettingsRuntimeKeys.cachedSafetyInformationVersion)
    }

    fun setAgreementHipaaVersion(version: String) {
        setValue(AppConfigConstKeys.UserSettingsRuntimeKeys.acceptedHIPAAVersion, version)
    }

    fun setAgreementPhoneWarningsVersion(version: String) {
        setValue(AppConfigConstKeys.UserSettingsRuntimeKeys.acceptedPhoneWarningsVersion, version)
    }

    fun setAgreementPnVersion(version: String) {
        setValue(AppConfigConstKeys.UserSettingsRuntimeKeys.acceptedPrivacyNoticeVersion, version)
    }

    fun setAgreementTouVersion(version: String) {
        setValue(AppConfigConstKeys.UserSettingsRuntimeKeys.acceptedTermsOfUseVersion, version)
    }

    fun setManualVersion(version: String) {
        setValue(AppConfigConstKeys.UserSettingsRuntimeKeys.cachedManualVersion, version)
    }

    fun setProductInsertVersion(version: String) {
        setValue(AppConfigConstKeys.UserSettingsRuntimeKeys.cachedProductInsertVersion, version)
    }

    fun setQuickReferenceGuideVersion(version: String) {
        setValue(AppConfigConstKeys.UserSettingsRuntimeKeys.cachedQuickReferenceGuideVersion, version)
    }

    fun setQuickStartGuideVersion(version: String) {
        setValue(AppConfigConstKeys.UserSettingsRuntimeKeys.cachedQuickStartGuideVersion, version)
    }

    fun setSafetyInformationVersion(version: String) {
        setValue(AppConfigConstKeys.UserSettingsRuntimeKeys.cachedSafetyInformationVersion, version)
    }

    /**
     * A null path becomes an empty string, so callers always get a non-null value.
     */
    fun getAssetListPath(path: String?): String {
        return path ?: ""
    }


    /**
     * Returns null when no row exists for the key or when the row's value is null.
     */
    private fun getValue( keys: AppConfigConstKeys.UserSettingsRuntimeKeys): String? {
        val retValue = AppConfigManager.findAppConfig(keys.name)
        return retValue?.configValue
    }

    private fun setValue(keys: AppConfigConstKeys.UserSettingsRuntimeKeys, value: String) {
       // This lookup uses toString(), while getValue uses name. Both must give the same string, or
       // a write misses the existing row and adds another.
       val dbConfig = AppConfigManager.findAppConfig(keys.toString())
        // An existing row is overwritten in place and marked as a runtime-sourced value of
        // configType 0. A missing row is created through loadConfigRuntime.
        if (dbConfig != null) {
            dbConfig.configType = 0
            dbConfig.source = BuildType.RUNTIME.number
            dbConfig.configValue = value
            AppConfigManager.update(dbConfig)
        } else{
            appConfig.loadConfigRuntime( keys.name, value)
        }
    }

}
