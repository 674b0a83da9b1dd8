/*
 * Reads app configuration from key-value rows in AppConfigManager and alarm rows in
 * AlarmConfigManager, and turns them into SystemConfiguration, UserSettings, AlarmConfig and
 * AssetListConfig objects. System configuration and user settings are read on first request and
 * kept in fields. Later calls return the same object until a caller passes invalidateCache = true,
 * which rebuilds it from the store. Each read builds a fresh object with its defaults and
 * overwrites only the properties whose key has a stored row, converting text to Int, Double or
 * Boolean where the property needs it. Alarm lookups are not cached and query AlarmConfigManager
 * on every call, and alarm edits are written back through that same manager.
 */
package com.renlalio.trident.app.core.appConfig

import com.renlalio.trident.app.database.managers.AlarmConfigManager
import com.renlalio.trident.app.database.managers.AppConfigManager
import com.renlalio.trident.app.entities.AlarmConfigEntity
import com.google.gson.Gson

/**
 * The cached fields belong to each instance, so two instances can hold different snapshots of the
 * same stored settings until each is invalidated.
 */
class AppConfigRetriever : IAppConfigRetriever {

    /**
     * Replaced with a new list on every getAllAlarmConfigs call and not read anywhere else in this
     * class, so it holds only the latest result and does not act as a cache.
     */
    private var alarmConfigurationAll: MutableList<AlarmConfig>? = null

    /**
     * Null until the first getSystemConfiguration call. After that it stays non-null, because
     * readSystemConfigurationDB always returns an object.
     */
    private var systemConfiguration: SystemConfiguration? = null

    /**
     * Null until the first getuserSettings call, and non-null from then on for the same reason as
     * the system configuration field.
     */
    private var userSettingConfig: UserSettings? = null


    /**
     * On first use, or when invalidateCache is true, every system key is read again. If a numeric
     * conversion inside the read throws, the exception leaves this method before the assignment,
     * so the earlier cached object stays in place.
     */
    override fun getSystemConfiguration(invalidateCache: Boolean): SystemConfiguration? {
        if (systemConfiguration == null || invalidateCache) {
            systemConfiguration = readSystemConfigurationDB()
        }

        return systemConfiguration
    }

    /**
     * The !! below cannot fail on this path, because readUserSettingsDB always returns a newly
     * built UserSettings. Invalidation replaces the field with a new instance and does not update
     * the old one, so callers holding an earlier result keep seeing the old values.
     */
    override fun getuserSettings(invalidateCache: Boolean): UserSettings {
        if (userSettingConfig == null || invalidateCache) {
            userSettingConfig = readUserSettingsDB()
        }

        return userSettingConfig!!
    }

    override fun getAlarmConfigFor(alarmId: Int): AlarmConfig? {

        // The manager is queried by type, and the result is filtered again on alarmType, so only
        // an entity whose alarmType equals alarmId is used. When several match, the first in the
        // manager's order wins. When none match, the method returns null.
        val alarm = AlarmConfigManager.getByType(alarmId).firstOrNull {
            it.alarmType == alarmId
        }

        return if (alarm != null) AlarmConfig.from(alarm) else null
    }

    override fun getAllAlarmConfigs(): MutableList<AlarmConfig>? {
        // Sorting by id ascending and then reversing puts the highest id first: ids 3, 1, 2 become
        // 1, 2, 3 and then 3, 2, 1. distinct then drops any later entry equal to an earlier one,
        // keeping the first occurrence in that descending order.
        val allAlarms = AlarmConfigManager.getAll().sortedBy {
            it.id
        }.reversed().distinct()
        // A new list replaces the previous one on every call, so entries never pile up across
        // calls. The let below always runs, because the field has just been given a non-null list.
        alarmConfigurationAll = mutableListOf()
        alarmConfigurationAll?.let { alarmConfigs ->
            allAlarms.forEach { alarmsEntity ->
                alarmConfigs.add(AlarmConfig.from(alarmsEntity))
            }
        }
        // Returns the field itself, so a caller that changes the list also changes what the field
        // holds until the next call replaces it.
        return alarmConfigurationAll
    }

    /**
     * Returns null both when no row exists for the AssetListJson key and when Gson cannot parse
     * the stored text. A parse failure is only printed and is not rethrown.
     */
    fun getAssetListConfig():AssetListConfig?{

        val key = AppConfigConstKeys.SystemConfigKeys.AssetListJson.toString()
        val appConfig = AppConfigManager.findAppConfig(key)
        var assetList: AssetListConfig? = null
        appConfig?.let { appConfigs ->
            try {
                // Any exception from Gson, such as one for malformed JSON, is caught below, so
                // assetList stays null in that case.
                assetList = Gson().fromJson(appConfigs.configValue, AssetListConfig::class.java)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        }
        return assetList
    }

    /**
     * Writes the entity through AlarmConfigManager without touching alarmConfigurationAll.
     * getAllAlarmConfigs and getAlarmConfigFor query the manager again on each call and do not
     * reuse that field.
     */
    fun updateAlarmValue(alarmConfigEntity: AlarmConfigEntity){
       AlarmConfigManager.update(alarmConfigEntity)
    }

    /**
     * Each key is looked up separately and copied only when a row exists, so a missing key leaves
     * whatever default SystemConfiguration() gives that property. Values are copied as stored
     * text, except for serving size and minimum age, which are converted to Int.
     */
    private fun readSystemConfigurationDB(): SystemConfiguration? {
        val configuration = SystemConfiguration()
        val version = AppConfigManager.findAppConfig(AppConfigConstKeys.SystemConfigKeys.AppRegistrationNumber.toString())
        version?.let {
            configuration.appRegistrationNumber = it.configValue
        }
        val regVersion = AppConfigManager.findAppConfig(AppConfigConstKeys.SystemConfigKeys.AppVersionStringWhenSetKey.toString())
        regVersion?.let {
            configuration.appVersionStringWhenSetKey = it.configValue
        }
        val versionReg = AppConfigManager.findAppConfig(AppConfigConstKeys.SystemConfigKeys.VersionForRegistrationNumbers.toString())
        versionReg?.let {
            configuration.versionForRegistrationNumbers = it.configValue
        }
        val aps = AppConfigManager.findAppConfig(AppConfigConstKeys.SystemConfigKeys.AppProductStandardNumber.toString())
        aps?.let {
            configuration.appProductStandardNumber = it.configValue
        }
        // toInt throws NumberFormatException when the stored text is not a whole number, for
        // example "2.5" or "abc". That exception leaves readSystemConfigurationDB before the
        // object is returned, and the properties after this point are never set.
        val addSize = AppConfigManager.findAppConfig(AppConfigConstKeys.SystemConfigKeys.AppDefaultServingSize.toString())
        addSize?.let {
            configuration.appDefaultServingSize = it.configValue.toInt()
        }
        // Same conversion rule as the serving size above: "18" becomes 18, while " 18" with a
        // leading space throws, because toInt does not trim.
        val addMinimum = AppConfigManager.findAppConfig(AppConfigConstKeys.SystemConfigKeys.AppMinimumAge.toString())
        addMinimum?.let {
            configuration.appMinimumAge = it.configValue.toInt()
        }
        val newYuUrl = AppConfigManager.findAppConfig(AppConfigConstKeys.SystemConfigKeys.NewYuUrl.toString())
        newYuUrl?.let {
            configuration.newYuUrl = it.configValue
        }
        val sandboxUrl = AppConfigManager.findAppConfig(AppConfigConstKeys.SystemConfigKeys.SandboxUrl.toString())
        sandboxUrl?.let {
            configuration.sandboxUrl = it.configValue
        }
        val newYuDomain = AppConfigManager.findAppConfig(AppConfigConstKeys.SystemConfigKeys.NewYuDomain.toString())
        newYuDomain?.let {
            configuration.newYuDomain = it.configValue
        }
        val newYuGateway = AppConfigManager.findAppConfig(AppConfigConstKeys.SystemConfigKeys.NewYuGateway.toString())
        newYuGateway?.let {
            configuration.newYuGateway = it.configValue
        }
        val newYuApiKey = AppConfigManager.findAppConfig(AppConfigConstKeys.SystemConfigKeys.NewYuApiKey.toString())
        newYuApiKey?.let {
            configuration.newYuApiKey = it.configValue
        }
        val newYuShareUrl = AppConfigManager.findAppConfig(AppConfigConstKeys.SystemConfigKeys.NewYuShareUrl.toString())
        newYuShareUrl?.let {
            configuration.newYuShareUrl = it.configValue
        }
        val oneStepBaseUrl = AppConfigManager.findAppConfig(AppConfigConstKeys.SystemConfigKeys.OneStepBaseUrl.toString())
        oneStepBaseUrl?.let {
            configuration.oneStepBaseUrl = it.configValue
        }
        val oneStepIssuer = AppConfigManager.findAppConfig(AppConfigConstKeys.SystemConfigKeys.OneStepIssuer.toString())
        oneStepIssuer?.let {
            configuration.oneStepIssuer = it.configValue
        }
        val oneStepSubject = AppConfigManager.findAppConfig(AppConfigConstKeys.SystemConfigKeys.OneStepSubject.toString())
        oneStepSubject?.let {
            configuration.oneStepSubject = it.configValue
        }
        val oneStepAudience = AppConfigManager.findAppConfig(AppConfigConstKeys.SystemConfigKeys.OneStepAudience.toString())
        oneStepAudience?.let {
            configuration.oneStepAudience = it.configValue
        }
        val installationId = AppConfigManager.findAppConfig(AppConfigConstKeys.SystemConfigKeys.InstallationId.toString())
        installationId?.let {
            configuration.installationId = it.configValue
        }
        // Always returns a non-null object, even when no key is stored, so the nullable return
        // type never yields null from this path.
        return configuration
    }



    /**
     * Follows the same pattern as readSystemConfigurationDB for the user-setting keys: one lookup
     * per key, a copy only when a row exists, and otherwise the UserSettings() default. Boolean
     * properties use String.toBoolean, which never throws and gives true only for "true" in any
     * letter case. So "TRUE" gives true, while "1" or "yes" give false.
     */
    private fun readUserSettingsDB(): UserSettings? {
        val configuration = UserSettings()
        val auBlock = AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.AUBlock.toString())
        auBlock?.let {
            // A stored value such as "on" gives false here rather than failing, so a mistyped flag
            // silently reads as off.
            configuration.auBlock = it.configValue.toBoolean()
        }
        val aboutMB = AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.AboutMenuBranding.toString())
        aboutMB?.let {
            configuration.aboutMenuBranding = it.configValue
        }
        val settingsUOM = AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.SettingsUOM.toString())
        settingsUOM?.let {
            configuration.settingsUOM = it.configValue
        }
        val carbohydrateUnits =
            AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.CarbohydrateUnits.toString())
        carbohydrateUnits?.let {
            configuration.carbohydrateUnits = it.configValue
        }
        val reportRangeLow =
            AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.ReportRangeLow.toString())
        reportRangeLow?.let {
            configuration.reportRangeLow = it.configValue.toDouble()
        }
        val reportRangeHigh =
            AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.ReportRangeHigh.toString())
        reportRangeHigh?.let {
            configuration.reportRangeHigh = it.configValue.toDouble()
        }
        val countryCode = AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.CountryCode.toString())
        countryCode?.let {
            configuration.countryCode = it.configValue
        }
        val country = AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.Country.toString())
        country?.let {
            configuration.country = it.configValue
        }
        val manualBg = AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.EnableManualBg.toString())
        manualBg?.let {
            configuration.enableManualBg = it.configValue.toBoolean()
        }
        val address = AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.ManufacturerAddress.toString())
        address?.let {
            configuration.manufacturerAddress = it.configValue
        }
        val showUdi = AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.ShowUdi.toString())
        showUdi?.let {
            configuration.showUdi = it.configValue.toBoolean()
        }
        val androidUdi = AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.AndroidUdi.toString())
        androidUdi?.let {
            configuration.androidUdi = it.configValue
        }
        val enableSensorTransition =
            AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.EnableSensorTransition.toString())
        enableSensorTransition?.let {
            configuration.enableSensorTransition = it.configValue.toBoolean()
        }
        val enableNonActionableIcon =
            AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.EnableNonActionableIcon.toString())
        enableNonActionableIcon?.let {
            configuration.enableNonActionableIcon = it.configValue.toBoolean()
        }
        val skuNumber = AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.SkuNumber.toString())
        skuNumber?.let {
            configuration.skuNumber = it.configValue
        }
        val productInsert =
            AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.EnableProductInsert.toString())
        productInsert?.let {
            configuration.enableProductInsert = it.configValue.toBoolean()
        }
        val enableSafetyInformation =
            AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.EnableSafetyInformation.toString())
        enableSafetyInformation?.let {
            configuration.enableSafetyInformation = it.configValue.toBoolean()
        }
        val showBuildDateOnAboutScreen =
            AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.ShowBuildDateOnAboutScreen.toString())
        showBuildDateOnAboutScreen?.let {
            configuration.showBuildDateOnAboutScreen = it.configValue.toBoolean()
        }
        val showMedicalDeviceOnAboutScreen =
            AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.ShowMedicalDeviceOnAboutScreen.toString())
        showMedicalDeviceOnAboutScreen?.let {
            configuration.showMedicalDeviceOnAboutScreen = it.configValue.toBoolean()
        }
        val orderSensorsUrl =
            AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.OrderSensorsUrl.toString())
        orderSensorsUrl?.let {
            configuration.orderSensorsUrl = it.configValue
        }
        val puckGens = AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.PuckGens.toString())
        // Copied as raw text, with no parsing or validation in this method.
        puckGens?.let {
            configuration.puckGens = it.configValue
        }
        val enableAlarms = AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.EnableAlarms.toString())
        enableAlarms?.let {
            configuration.enableAlarms = it.configValue.toBoolean()
        }
        val maskedMode = AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.MaskedMode.toString())
        maskedMode?.let {
            configuration.maskedMode = it.configValue.toBoolean()
        }
        val marketLevel = AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.MarketLevel.toString())
        marketLevel?.let {
            configuration.marketLevel = it.configValue
        }
        val unlimitedLateJoin =
            AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.EnableUnlimitedLateJoin.toString())
        unlimitedLateJoin?.let {
            configuration.enableUnlimitedLateJoin = it.configValue.toBoolean()
        }
        val limitedLateJoin =
            AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.EnableLimitedLateJoin.toString())
        limitedLateJoin?.let {
            configuration.enableLimitedLateJoin = it.configValue.toBoolean()
        }
        val enableEstimatedA1cReport =
            AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.EnableEstimatedA1cReport.toString())
        enableEstimatedA1cReport?.let {
            configuration.enableEstimatedA1cReport = it.configValue.toBoolean()
        }
        val minimumActionableId =
            AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.MinimumActionableId.toString())
        // minimumActionableId, attenuationMinimumIdToEnable, dataRetention, terminationAlarm,
        // usabilityResearch and crashlytics are the Int conversions in this method. If any of them
        // fails, the read stops, the properties after it are never set, and getuserSettings keeps
        // its previous cached object.
        minimumActionableId?.let {
            configuration.minimumActionableId = it.configValue.toInt()
        }
        val showCeMark = AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.ShowCeMark.toString())
        showCeMark?.let {
            configuration.showCeMark = it.configValue.toBoolean()
        }
        val showPartOfFamilyMessage =
            AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.ShowPartOfFamilyMessage.toString())
        showPartOfFamilyMessage?.let {
            configuration.showPartOfFamilyMessage = it.configValue.toBoolean()
        }
        val enableQuickStartGuide =
            AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.EnableQuickStartGuide.toString())
        enableQuickStartGuide?.let {
            configuration.enableQuickStartGuide = it.configValue.toBoolean()
        }
        val enableTextToSpeech =
            AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.EnableTextToSpeech.toString())
        enableTextToSpeech?.let {
            configuration.enableTextToSpeech = it.configValue.toBoolean()
        }
        val enableQuickReferenceGuide =
            AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.EnableQuickReferenceGuide.toString())
        enableQuickReferenceGuide?.let {
            configuration.enableQuickReferenceGuide = it.configValue.toBoolean()
        }
        val attenuationMinimumIdToEnable =
            AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.AttenuationMinimumIdToEnable.toString())
        attenuationMinimumIdToEnable?.let {
            // A whole number is required: "5" gives 5, while "5.0" throws.
            configuration.attenuationMinimumIdToEnable = it.configValue.toInt()
        }
        val attenuationEnableEsaCorrection =
            AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.AttenuationEnableEsaCorrection.toString())
        attenuationEnableEsaCorrection?.let {
            configuration.attenuationEnableEsaCorrection = it.configValue.toBoolean()
        }
        val attenuationEnableEsaDetection =
            AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.AttenuationEnableEsaDetection.toString())
        attenuationEnableEsaDetection?.let {
            configuration.attenuationEnableEsaDetection = it.configValue.toBoolean()
        }
        val attenuationEnableLsaCorrection =
            AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.AttenuationEnableLsaCorrection.toString())
        attenuationEnableLsaCorrection?.let {
            configuration.attenuationEnableLsaCorrection = it.configValue.toBoolean()
        }
        val autoDismissAlarm =
            AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.AutoDismissAlarm.toString())
        autoDismissAlarm?.let {
            configuration.autoDismissAlarm = it.configValue.toBoolean()
        }
        val dataRetention = AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.DataRetention.toString())
        dataRetention?.let {
            // dataRetention must be stored as a whole number: "30" gives 30, while "30.0" throws.
            configuration.dataRetention = it.configValue.toInt()
        }
        val attenuationEnableLsaDetection =
            AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.AttenuationEnableLsaDetection.toString())
        attenuationEnableLsaDetection?.let {
            configuration.attenuationEnableLsaDetection = it.configValue.toBoolean()
        }
        val vitaminCWarningFirstStart =
            AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.VitaminCWarningFirstStart.toString())
        vitaminCWarningFirstStart?.let {
            configuration.vitaminCWarningFirstStart = it.configValue.toBoolean()
        }
        val vitaminCWarningActivation =
            AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.VitaminCWarningActivation.toString())
        vitaminCWarningActivation?.let {
            configuration.vitaminCWarningActivation = it.configValue.toBoolean()
        }
        val rweOptional = AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.RWEOptional.toString())
        rweOptional?.let {
            configuration.rweOptional = it.configValue.toBoolean()
        }
        val signInOptional =
            AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.SignInOptional.toString())
        signInOptional?.let {
            configuration.signInOptional = it.configValue.toBoolean()
        }
        val symptomsDoNotMatch =
            AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.SymptomsDoNotMatch.toString())
        symptomsDoNotMatch?.let {
            configuration.symptomsDoNotMatch = it.configValue.toBoolean()
        }
        val userAccountMode =
            AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.UserAccountMode.toString())
        userAccountMode?.let {
            configuration.userAccountMode = it.configValue
        }
        val terminationAlarm =
            AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.TerminationAlarm.toString())
        terminationAlarm?.let {
            // terminationAlarm is read as an Int and not as a Boolean, so a stored "true" here
            // throws rather than being treated as a flag.
            configuration.terminationAlarm = it.configValue.toInt()
        }
        val compatibilityCheck =
            AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.CompatibilityCheck.toString())
        compatibilityCheck?.let {
            configuration.compatibilityCheck = it.configValue.toBoolean()
        }
        val compatibilityGuideURL =
            AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.CompatibilityGuideURL.toString())
        compatibilityGuideURL?.let {
            configuration.compatibilityGuideURL = it.configValue
        }
        val vitcPuckGen = AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.VitCPuckGen.toString())
        // Like puckGens, this is copied as raw text with no parsing in this method.
        vitcPuckGen?.let {
            configuration.vitCPuckGen = it.configValue
        }
        val altGlucoseScreens =
            AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.AltGlucoseScreens.toString())
        altGlucoseScreens?.let {
            configuration.altGlucoseScreens = it.configValue.toBoolean()
        }
        val userThresholds = AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.UserThresholds.toString())
        userThresholds?.let {
            configuration.userThresholds = it.configValue.toBoolean()
        }
        val usabilityResearch =
            AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.UsabilityResearch.toString())
        usabilityResearch?.let {
            // usabilityResearch and crashlytics are Int values, unlike the Boolean flags around
            // them, so "1" is accepted here and "true" throws.
            configuration.usabilityResearch = it.configValue.toInt()
        }
        val crashlytics = AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.Crashlytics.toString())
        crashlytics?.let {
            configuration.crashlytics = it.configValue.toInt()
        }
        val extraAccountInfo =
            AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.ExtraAccountInfo.toString())
        extraAccountInfo?.let {
            configuration.extraAccountInfo = it.configValue.toBoolean()
        }
        val zipCodeCountry = AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.ZipCodeCountry.toString())
        zipCodeCountry?.let {
            configuration.zipCodeCountry = it.configValue
        }

        // Only the on/off flag goes through toBoolean. The API key and endpoint that follow are
        // copied as stored text.
        val appMessaging = AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.AppMessaging.toString())
        appMessaging?.let {
            configuration.appMessaging = it.configValue.toBoolean()
        }
        val appMessagingAPIKey = AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.AppMessagingAPIKey.toString())
        appMessagingAPIKey?.let {
            configuration.appMessagingAPIKey = it.configValue
        }
        val appMessagingSDKEndpoint = AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.AppMessagingSDKEndpoint.toString())
        appMessagingSDKEndpoint?.let {
            configuration.appMessagingSDKEndpoint = it.configValue
        }


        // Like the system read, this always returns a new non-null object, which is what makes the
        // !! in getuserSettings hold.
        return configuration
    }
}
