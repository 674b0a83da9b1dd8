/*
 * Collects the key sets of the app configuration layer as five nested enums: system configuration,
 * user settings, user profile fields, alarm types and runtime user settings. The outer class holds
 * no state besides a singleton instance and acts only as a namespace. Each enum builds one
 * EnumEntries list of its constants at class load and returns it from getEntries. UserProfileKeys
 * adds a stored string per constant and AlarmTypeKeys a stored int, with getType turning an int
 * back into an alarm constant; the other three enums have only their constant names.
 */
package com.renlalio.trident.app.core.appConfig;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public final class AppConfigConstKeys {

    /**
     * Sole instance; the private constructor below keeps any other from being made, and since the
     * class has no instance fields it carries no state.
     */
    public static final AppConfigConstKeys INSTANCE = new AppConfigConstKeys();

    private AppConfigConstKeys() {}

    /**
     * Constants here carry no stored value, so only name() or ordinal() can identify them;
     * renaming or reordering a constant changes whatever text or position a caller derives from
     * it.
     */
    public enum SystemConfigKeys {
        AppRegistrationNumber,
        AppProductStandardNumber,
        AppVersionStringWhenSetKey,
        VersionForRegistrationNumbers,
        AppDefaultServingSize,
        AppMinimumAge,
        NewYuUrl,
        SandboxUrl,
        NewYuDomain,
        NewYuGateway,
        NewYuApiKey,
        NewYuShareUrl,
        OneStepBaseUrl,
        OneStepIssuer,
        OneStepSubject,
        OneStepAudience,
        InstallationId,
        AssetListJson;

        /**
         * Built once during class initialization, after the constants exist, from the array
         * values() returns; getEntries then hands back this same list in declaration order on
         * every call instead of a new array.
         */
        @NotNull
        private static final EnumEntries<SystemConfigKeys> entries = EnumEntriesKt.enumEntries(values());

        @NotNull
        public static EnumEntries<SystemConfigKeys> getEntries() {
            return entries;
        }
    }

    /**
     * Same shape as SystemConfigKeys: plain constants with no stored value and a cached entries
     * list.
     */
    public enum UserSettingsKeys {
        AUBlock,
        AboutMenuBranding,
        EnableLogUploads,
        CountryCode,
        MarketLevel,
        UnitOfMeasure,
        EnableUnlimitedLateJoin,
        EnableLimitedLateJoin,
        EnableSensorTransition,
        EnableEstimatedA1cReport,
        EnableNonActionableIcon,
        EnableHIPAA,
        MinimumActionableId,
        EnableManualBg,
        ShowUdi,
        AndroidUdi,
        ManufacturerAddress,
        ShowCeMark,
        ShowPartOfFamilyMessage,
        EnableTextToSpeech,
        EnableProductInsert,
        EnableSafetyInformation,
        EnableQuickStartGuide,
        EnableQuickReferenceGuide,
        SkuNumber,
        AttenuationMinimumIdToEnable,
        AttenuationEnableEsaDetection,
        AttenuationEnableLsaDetection,
        AttenuationEnableEsaCorrection,
        AttenuationEnableLsaCorrection,
        AutoDismissAlarm,
        EnableAlarms,
        FixedLowAlarmDefaultEnabled,
        FixedLowAlarmDefaultThreshold,
        HighAlarmDefaultEnabled,
        HighAlarmDefaultThreshold,
        LowAlarmDefaultEnabled,
        LowAlarmDefaultThreshold,
        MaskedMode,
        SignalLossAlarmDefaultEnabled,
        OrderSensorsUrl,
        PuckGens,
        CompatibleSensorUrl,
        ShowBuildDateOnAboutScreen,
        ShowMedicalDeviceOnAboutScreen,
        LegacyUDO,
        SettingsUOM,
        CarbohydrateUnits,
        ReportRangeLow,
        ReportRangeHigh,
        Country,
        DataRetention,
        VitaminCWarningFirstStart,
        VitaminCWarningActivation,
        RWEOptional,
        SignInOptional,
        UserAccountMode,
        TerminationAlarm,
        SymptomsDoNotMatch,
        CompatibilityCheck,
        CompatibilityGuideURL,
        VitCPuckGen,
        AltGlucoseScreens,
        UserThresholds,
        UsabilityResearch,
        Crashlytics,
        ExtraAccountInfo,
        ZipCodeCountry,
        AppMessaging,
        AppMessagingAPIKey,
        AppMessagingSDKEndpoint;

        @NotNull
        private static final EnumEntries<UserSettingsKeys> entries = EnumEntriesKt.enumEntries(values());

        @NotNull
        public static EnumEntries<UserSettingsKeys> getEntries() {
            return entries;
        }
    }

    /**
     * Each constant stores a string separate from its name; for all but LastAccountId and
     * LastAccountEmail the two differ, so code that needs the stored key must call getRawValue
     * rather than name().
     */
    public enum UserProfileKeys {
        UserToken("_libreviewUserTokenKey_"),
        AccountId("_libreviewAccountIdKey_"),
        FirstName("_libreviewFirstNameKey_"),
        LastName("_libreviewLastNameKey_"),
        GuardianFirstName("_libreviewGuardianFirstNameKey_"),
        GuardianLastName("_libreviewGuardianLastNameKey_"),
        UserName("_libreviewUserNameKey_"),
        Email("_libreviewEmailKey_"),
        Country("_libreviewCountryKey_"),
        DateOfBirth("_libreviewDateOfBirthKey_"),
        Culture("_libreviewCultureKey_"),
        Timezone("_libreviewTimezoneKey_"),
        DomainData("_libreviewDomainDataKey_"),
        MinorRule("_libreviewMinorRuleKey_"),
        RweConsent("_libreviewRweConsentKey_"),
        HipaaConsent("_libreviewHipaaConsentsKey_"),
        LastloginAccountId("_libreviewLastloginAccountIdKey_"),
        LastAccountId("LastAccountId"),
        LastAccountEmail("LastAccountEmail");

        /**
         * Set once by the constructor from the constant's declaration and never changed.
         */
        @NotNull
        private final String rawValue;

        @NotNull
        private static final EnumEntries<UserProfileKeys> entries = EnumEntriesKt.enumEntries(values());

        UserProfileKeys(String rawValue) {
            this.rawValue = rawValue;
        }

        @NotNull
        public final String getRawValue() {
            return rawValue;
        }

        
        public static EnumEntries<UserProfileKeys> getEntries() {
            return entries;
        }
    }

    /**
     * Each constant stores an int from 0 to 6 that currently equals its ordinal; reordering
     * constants would break that match but not getRawValue or getType, which rely on the stored
     * numbers and literal branches.
     */
    public enum AlarmTypeKeys {
        All(0),
        LowGlucose(1),
        FixedLowGlucose(2),
        HighGlucose(3),
        ConnectionLost(4),
        NoMeasurement(5),
        None(6);

        private final int rawValue;

        @NotNull
        private static final EnumEntries<AlarmTypeKeys> entries = EnumEntriesKt.enumEntries(values());

        AlarmTypeKeys(int rawValue) {
            this.rawValue = rawValue;
        }

        public final int getRawValue() {
            return rawValue;
        }

        /**
         * Maps an int back to a constant by explicit branches: 0 to 5 give the constant with that
         * raw value, and every other int, including 6, negatives and values above 6, gives None,
         * so getType(4) returns ConnectionLost and getType(9) returns None. It is an instance
         * method but never reads the receiver, so any constant can be used to call it with the
         * same result. A new constant needs its own branch here, or its number will come back as
         * None.
         */
        public final AlarmTypeKeys getType(int type) {
            if (type == 0) return All;
            if (type == 1) return LowGlucose;
            if (type == 2) return FixedLowGlucose;
            if (type == 3) return HighGlucose;
            if (type == 4) return ConnectionLost;
            return type != 5 ? None : NoMeasurement;
        }

        public static EnumEntries<AlarmTypeKeys> getEntries() {
            return entries;
        }
    }

    /**
     * For all runtime settings
     */
    public enum UserSettingsRuntimeKeys {
        /**
         * Names mix leading capitals and lower case as declared; with no stored value, name() is
         * their only text, so changing case counts as renaming.
         */
        AccountUserEmail,
        AccountUserFirstName,
        AccountUserLastName,
        AccountUserDOB,
        AccountUserCountry,
        AccountUserToken,
        LastLogInAccountID,
        lastUpdateCheckTimestamp,
        didAcceptTermsOfUse,
        didAcceptPrivacyNotice,
        didAcceptHIPAAAuth,
        acceptedTermsOfUseVersion,
        acceptedPhoneWarningsVersion,
        latestTermsOfUseVersion,
        acceptedTermsOfUseLanguage,
        acceptedPrivacyNoticeVersion,
        latestPrivacyNoticeVersion,
        acceptedPrivacyNoticeLanguage,
        acceptedHIPAAVersion,
        latestHIPAAVersion,
        acceptedHIPAAAuthLanguage,
        cachedManualVersion,
        cachedQuickReferenceGuideVersion,
        cachedSafetyInformationVersion,
        cachedQuickStartGuideVersion,
        cachedProductInsertVersion,
        didSeeUnitsOfMeasure,
        didSeeTargetGlucoseRange,
        DidSeeCarbohydrateUnits,
        UserGlucoseUnit,
        UserCarbUnit,
        UserGramsPerServing,
        UserMinGlucoseRange,
        UserMaxGlucoseRange,
        UserGMin,
        UserGMax,
        DidSeeTutorialWelcomeScreen,
        DidSeeResultsScreenExplanation,
        DidSeeContinuousGlucoseReadings,
        DidSeeGlucoseBackgroundColorExplanation,
        DidSeeTrendArrowsExplanation,
        DidSeeTreatmentDecisions1Explanation,
        DidSeeTreatmentDecisions2Explanation,
        HasSeenTutorialDictionary,
        IsTextToSpeechOn,
        UserScanReminderDuration,
        IsLowGlucoseAlarmOn,
        LowGlucoseAlarmValue,
        LowGlucoseAlarmTone,
        IsHighGlucoseAlarmOn,
        HighGlucoseAlarmValue,
        HighGlucoseAlarmTone,
        IsSignalLossAlarmOn,
        SignalLossAlarmTone,
        FirstTimeTurnOnGlucoseAlarm,
        FirstTimeAlarmsAccess,
        useBLEDirectConnect;

        /**
         * Cached like the other enums' lists: created once, returned unchanged by getEntries.
         */
        @NotNull
        private static final EnumEntries<UserSettingsRuntimeKeys> entries = EnumEntriesKt.enumEntries(values());

        @NotNull
        public static EnumEntries<UserSettingsRuntimeKeys> getEntries() {
            return entries;
        }
    }
}
