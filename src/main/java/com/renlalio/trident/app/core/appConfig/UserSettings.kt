package com.renlalio.trident.app.core.appConfig

import androidx.annotation.Keep

/**
 * Keep stops shrinking from removing or renaming this class and its members, so their names stay
 * as written for anything that looks them up by name. Every property is nullable; the primary
 * constructor takes all of them, the empty one leaves all absent, and null is the only way to mark a
 * setting as absent. Because the properties are var, changing one after the object is used as a hash key
 * changes its hashCode.
 */
@Keep
data class UserSettings
    (
    var auBlock: Boolean?,
    var autoDismissAlarm: Boolean?,
    var aboutMenuBranding: String?,
    var enableLogUploads: Boolean?,
    var countryCode: String?,
    var marketLevel: String?,
    var unitOfMeasure: String?,
    var enableUnlimitedLateJoin: Boolean?,
    var enableLimitedLateJoin: Boolean?,
    var enableSensorTransition: Boolean?,
    var enableEstimatedA1cReport: Boolean?,
    var enableNonActionableIcon: Boolean?,
    var enableHIPAA: Boolean?,
    var minimumActionableId: Int?,
    var enableManualBg: Boolean?,
    var showUdi: Boolean?,
    var androidUdi: String?,
    var manufacturerAddress: String?,
    var showCeMark: Boolean?,
    var showPartOfFamilyMessage: Boolean?,
    var enableTextToSpeech: Boolean?,
    var enableProductInsert: Boolean?,
    var enableSafetyInformation: Boolean?,
    var enableQuickStartGuide: Boolean?,
    var enableQuickReferenceGuide: Boolean?,
    var skuNumber: String?,
    var attenuationMinimumIdToEnable: Int?,
    var attenuationEnableEsaDetection: Boolean?,
    var attenuationEnableLsaDetection: Boolean?,
    var attenuationEnableEsaCorrection: Boolean?,
    var attenuationEnableLsaCorrection: Boolean?,
    var enableAlarms: Boolean?,
    var fixedLowAlarmDefaultEnabled: Boolean?,
    var fixedLowAlarmDefaultThreshold: Int?,
    var highAlarmDefaultEnabled: Boolean?,
    var highAlarmDefaultThreshold: Int?,
    var lowAlarmDefaultEnabled: Boolean?,
    var lowAlarmDefaultThreshold: Int?,
    var maskedMode: Boolean?,
    var signalLossAlarmDefaultEnabled: Boolean?,
    var orderSensorsUrl: String?,
    var puckGens: String?,
    var compatibleSensorUrl: String?,
    var showBuildDateOnAboutScreen: Boolean?,
    var showMedicalDeviceOnAboutScreen: Boolean?,
    var legacyUDO: Boolean?,
    var carbohydrateUnits: String?,
    var country: String?,
    var reportRangeLow: Double?,
    var reportRangeHigh: Double?,
    var settingsUOM: String?,
    var dataRetention: Int?,
    var vitaminCWarningFirstStart: Boolean?,
    var vitaminCWarningActivation: Boolean?,
    var rweOptional: Boolean?,
    var signInOptional: Boolean?,
    var symptomsDoNotMatch: Boolean?,
    var terminationAlarm: Int?,
    var userAccountMode: String?,
    var compatibilityCheck: Boolean?,
    var compatibilityGuideURL: String?,
    var vitCPuckGen: String?,
    var altGlucoseScreens: Boolean?,
    var userThresholds: Boolean?,
    var usabilityResearch: Int?,
    var crashlytics: Int?,
    var extraAccountInfo: Boolean?,
    var zipCodeCountry: String?,
    var appMessaging: Boolean?,
    var appMessagingAPIKey: String?,
    var appMessagingSDKEndpoint: String?
) {
    /** Every setting absent, for readers that fill the settings one by one. */
    constructor() : this(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null)
}
