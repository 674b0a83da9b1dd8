/*
 * Copies configuration fetched through RequestAppConfig into the local key/value store behind
 * AppConfigManager, and turns the alarm defaults into AlarmConfigManager rules. Each public
 * override wraps one private Boolean step and turns a false result into an IllegalStateException;
 * the four steps cover the asset list JSON, the system config, a full rebuild from the static user
 * settings, and an in-place refresh of those settings. Every app-config row written here gets
 * configType 0 and BuildType.RUNTIME as its source. Most fields are skipped when null, which
 * leaves whatever row was stored before. The rebuild path writes with saveConfig and also seeds
 * alarm rules and user-profile keys. The refresh path looks each key up, updates it or saves it,
 * and also changes the live glucose unit and resets the alarm engine when a known unit arrives.
 */
package com.renlalio.trident.app.core.appConfig

import com.renlalio.trident.app.database.managers.AlarmConfigManager
import com.renlalio.trident.app.database.managers.AppConfigManager
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.AnalyticsManager
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.startup.Bootstrapper
import app.glucose3.AlarmRuleType
import app.glucose3.AlarmType
import app.glucose3.BuildType
import app.glucose3.GlucoseSettings
import app.units.GlucoseUnit
import com.google.gson.Gson

/**
 * Implements IAppConfigLoader over a single RequestAppConfig, which supplies the asset list,
 * system config and user settings objects. The class holds no state besides that constructor
 * value, so each call asks requestAppConfig again and writes straight into the static managers
 * AppConfigManager and AlarmConfigManager.
 */
class AppConfigLoader(private val requestAppConfig: RequestAppConfig) : IAppConfigLoader  {

    private fun setAlarmConfigStatic(userSettings: UserSettings): Boolean {

        // A null flag counts as false. Besides gating the fixed low rule further down, this value
        // is passed as isFixedLow to every rule this method adds. So with
        // fixedLowAlarmDefaultEnabled = true, the signal loss, high and low rules also carry
        // isFixedLow = true, and with null or false they all carry false.
        val hasFixedLowAlarm = userSettings.fixedLowAlarmDefaultEnabled ?: false
        // These three locals only feed the analytics switches. The add calls below test the raw
        // nullable fields instead, so a null flag reports FALSE to analytics and adds no rule at
        // all, while an explicit false reports FALSE and still adds a rule that is stored
        // disabled.
        val lowAlarmDefaultEnabled = userSettings.lowAlarmDefaultEnabled ?: false
        val highAlarmDefaultEnabled = userSettings.highAlarmDefaultEnabled ?: false
        val signalLossAlarmDefaultEnabled = userSettings.signalLossAlarmDefaultEnabled ?: false

        // Fetched from the ServiceDirectory singleton rather than passed in, so this step depends
        // on ServiceDirectory.INSTANCE being set up before rebuildConfig runs.
        val analyticsManager: AnalyticsManager = ServiceDirectory.INSTANCE.analyticsManager
        // Each switch is sent as the upper-case text TRUE or FALSE. The properties are sent before
        // any rule is added and whether or not a rule gets added. The fixed low alarm has no
        // switch property here.
        analyticsManager.property(AnalyticsKeys.AlarmsConfigurations.LowGlucoseAlarmSwitch.key, if(lowAlarmDefaultEnabled) "TRUE" else "FALSE")
        analyticsManager.property(AnalyticsKeys.AlarmsConfigurations.HighGlucoseAlarmSwitch.key, if(highAlarmDefaultEnabled) "TRUE" else "FALSE")
        analyticsManager.property(AnalyticsKeys.AlarmsConfigurations.SignalLossAlarmSwitch.key, if(signalLossAlarmDefaultEnabled) "TRUE" else "FALSE")

        if (userSettings.signalLossAlarmDefaultEnabled != null) {
            // Signal loss has no threshold, so the flag alone is enough, and threshold,
            // changeOverPeriod and overridePeriod are all 0.0. The field is a nullable Boolean, so
            // after the null check toString() gives "true" or "false" and toBoolean() turns that
            // back into the same value as a plain Boolean.
            AlarmConfigManager.add(
                typeId = AlarmType.signalLoss.id,
                enabled = userSettings.signalLossAlarmDefaultEnabled.toString().toBoolean(),
                threshold = 0.0,
                ruleTypeId = AlarmRuleType.custom.id,
                ruleName = AlarmRuleType.custom.nameFor(AlarmType.signalLoss),
                changeOverPeriod = 0.0,
                overridePeriod = 0.0,
                isFixedLow = hasFixedLowAlarm
            )
        }
        if (userSettings.highAlarmDefaultEnabled != null && userSettings.highAlarmDefaultThreshold != null) {
            AlarmConfigManager.add(
                typeId = AlarmType.highGlucose.id,
                enabled = userSettings.highAlarmDefaultEnabled.toString().toBoolean(),
                threshold = userSettings.highAlarmDefaultThreshold.toString().toDouble(),
                ruleTypeId = AlarmRuleType.custom.id,
                ruleName = AlarmRuleType.custom.nameFor(AlarmType.highGlucose),
                changeOverPeriod = userSettings.highAlarmDefaultThreshold.toString().toDouble(),
                overridePeriod = 0.0,
                isFixedLow = hasFixedLowAlarm
            )
        }
        // Follows the same presence rule as the high alarm. Example: lowAlarmDefaultEnabled =
        // false with lowAlarmDefaultThreshold = 70 still adds a low rule, stored disabled with
        // threshold 70.0. Whether the fields exist decides if a rule is added; the flag's value
        // only decides whether it starts enabled.
        if (userSettings.lowAlarmDefaultEnabled != null && userSettings.lowAlarmDefaultThreshold != null) {
            AlarmConfigManager.add(
                typeId = AlarmType.lowGlucose.id,
                enabled = userSettings.lowAlarmDefaultEnabled.toString().toBoolean(),
                threshold = userSettings.lowAlarmDefaultThreshold.toString().toDouble(),
                ruleTypeId = AlarmRuleType.custom.id,
                ruleName = AlarmRuleType.custom.nameFor(AlarmType.lowGlucose),
                changeOverPeriod = userSettings.lowAlarmDefaultThreshold.toString().toDouble(),
                overridePeriod = 0.0,
                isFixedLow = hasFixedLowAlarm
            )
        }

        if (hasFixedLowAlarm) {
            if (hasFixedLowAlarm && userSettings.fixedLowAlarmDefaultThreshold != null) {
                AlarmConfigManager.add(
                    typeId = AlarmType.fixedLowGlucose.id,
                    enabled = userSettings.fixedLowAlarmDefaultEnabled.toString().toBoolean(),
                    threshold = userSettings.fixedLowAlarmDefaultThreshold.toString().toDouble(),
                    ruleTypeId = AlarmRuleType.custom.id,
                    ruleName = AlarmRuleType.custom.nameFor(AlarmType.fixedLowGlucose),
                    changeOverPeriod = userSettings.fixedLowAlarmDefaultThreshold.toString().toDouble(),
                    overridePeriod = 0.0,
                    isFixedLow = hasFixedLowAlarm
                )
            }
        }

        if (userSettings.signalLossAlarmDefaultEnabled == null && userSettings.highAlarmDefaultEnabled == null && userSettings.lowAlarmDefaultEnabled == null) {
            // nothing to do when no alarm defaults are set
        }
        // The result is not checked by setUserSettingsStatic, which calls this only for its side
        // effects.
        return true
    }

    /**
     * Fetches the asset list object, re-encodes it as JSON text with Gson and stores that text
     * under the AssetListJson system key. Returns false if the fetch gives null, or if encoding or
     * any store call throws inside the try block. loadAssetConfigFromServer turns that false into
     * an IllegalStateException.
     */
    private fun setAssetListConfigFromServer() : Boolean {
        // A null response returns false before the try block, so nothing is written and any asset
        // list stored earlier stays as it was.
        val assetListConfigJson = requestAppConfig.getAssetListConfigJSON() ?: return false
        try {
            // A new Gson instance is built for each call, and toJson turns the fetched object into
            // one JSON string, which becomes the stored configValue.
            val newAssetListJson: String =
                Gson().toJson(assetListConfigJson)

            // Upsert step, repeated for every key this class refreshes: look the key up, and if a
            // row exists, change its fields and pass it to update. saveConfig is used only when
            // the lookup finds nothing.
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.SystemConfigKeys.AssetListJson.toString()
                )

            if (config != null) {
                // Setting configType to 0 and source to the RUNTIME raw value matches the type 0
                // and BuildType.RUNTIME that the else branch passes to saveConfig.
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = newAssetListJson
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.SystemConfigKeys.AssetListJson.toString(),
                    type = 0,
                    value = newAssetListJson,
                    source = BuildType.RUNTIME
                )
            }

        } catch (ex: Exception){
            // The exception is only printed. The caller learns of the failure solely through the
            // false return, and loadAssetConfigFromServer's exception does not carry the original
            // cause.
            ex.printStackTrace()
            return false
        }
        // Reached only when the row was updated or saved without an exception.
        return true
    }

    /**
     * Stores each non-null field of the system config response under its SystemConfigKeys key,
     * using the same find-then-update-or-save step for every field. isSignedInConfig is only
     * forwarded to getSystemConfigJSON, and loadConfigFromServer passes true. Returns false only
     * when the response is null. There is no try block, so an exception from a store call goes
     * straight to loadConfigFromServer's caller.
     */
    private fun setSystemConfigFromServer(isSignedInConfig : Boolean) : Boolean {

        // With a null response nothing is written and false is returned, which
        // loadConfigFromServer reports as an IllegalStateException.
        val systemConfigJson = requestAppConfig.getSystemConfigJSON( isSignedInConfig) ?: return false

        // A null field leaves any value stored earlier untouched. Apart from SandboxUrl below, no
        // system key is written when its field is absent, and none is ever deleted here.
        if(systemConfigJson.appRegistrationNumber != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.SystemConfigKeys.AppRegistrationNumber.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                // toString() stores the text form of the value. If the field is not a String, its
                // toString() text is what other code reads back later.
                config.configValue = systemConfigJson.appRegistrationNumber.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.SystemConfigKeys.AppRegistrationNumber.toString(),
                    type = 0,
                    value = systemConfigJson.appRegistrationNumber.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }


        // NewYuGateway uses the same upsert and toString() conversion as the registration number
        // above; the update and save branches store identical text.
        if(systemConfigJson.newYuGateway != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.SystemConfigKeys.NewYuGateway.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = systemConfigJson.newYuGateway.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.SystemConfigKeys.NewYuGateway.toString(),
                    type = 0,
                    value = systemConfigJson.newYuGateway.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // AppProductStandardNumber is written only when present in this response, with the same
        // text in both branches.
        if(systemConfigJson.appProductStandardNumber != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.SystemConfigKeys.AppProductStandardNumber.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = systemConfigJson.appProductStandardNumber.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.SystemConfigKeys.AppProductStandardNumber.toString(),
                    type = 0,
                    value = systemConfigJson.appProductStandardNumber.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }


        // AppVersionStringWhenSetKey is refreshed only when the server sends it; otherwise the
        // earlier stored text remains.
        if(systemConfigJson.appVersionStringWhenSetKey != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.SystemConfigKeys.AppVersionStringWhenSetKey.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = systemConfigJson.appVersionStringWhenSetKey.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.SystemConfigKeys.AppVersionStringWhenSetKey.toString(),
                    type = 0,
                    value = systemConfigJson.appVersionStringWhenSetKey.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }


        // AppDefaultServingSize is stored as text via toString(). Any numeric handling is left to
        // whatever reads the key back.
        if(systemConfigJson.appDefaultServingSize != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.SystemConfigKeys.AppDefaultServingSize.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = systemConfigJson.appDefaultServingSize.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.SystemConfigKeys.AppDefaultServingSize.toString(),
                    type = 0,
                    value = systemConfigJson.appDefaultServingSize.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // AppMinimumAge follows the same rule: skipped when null, otherwise stored as its
        // toString() text with type 0 and the RUNTIME source.
        if(systemConfigJson.appMinimumAge != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.SystemConfigKeys.AppMinimumAge.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = systemConfigJson.appMinimumAge.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.SystemConfigKeys.AppMinimumAge.toString(),
                    type = 0,
                    value = systemConfigJson.appMinimumAge.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // NewYuUrl is a nullable String, so both branches use !! after the null check and store
        // the URL text unchanged.
        if(systemConfigJson.newYuUrl != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.SystemConfigKeys.NewYuUrl.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                // The !! here follows the null check on the line above, and configValue receives
                // the same String that the save branch passes.
                config.configValue = systemConfigJson.newYuUrl!!
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.SystemConfigKeys.NewYuUrl.toString(),
                    type = 0,
                    value = systemConfigJson.newYuUrl!!,
                    source = BuildType.RUNTIME
                )
            }
        }
        // Unlike every other system key, SandboxUrl is written on each successful fetch. When the
        // response has no sandboxUrl, the fixed literal on this line is stored instead, and it
        // overwrites any server value saved by an earlier call.
        val sandbox = systemConfigJson.sandboxUrl ?: "https://config-stub.example"
            // This block runs unconditionally. It uses the same find-then-update-or-save step as
            // the guarded blocks, with sandbox as the value in both branches.
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.SystemConfigKeys.SandboxUrl.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = sandbox
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.SystemConfigKeys.SandboxUrl.toString(),
                    type = 0,
                    value = sandbox,
                    source = BuildType.RUNTIME
                )
            }

        // NewYuDomain is written only when present.
        if(systemConfigJson.newYuDomain != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.SystemConfigKeys.NewYuDomain.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                // The update branch stores newYuDomain!! and the save branch stores its
                // toString(). For the String checked just above, both give the same text.
                config.configValue = systemConfigJson.newYuDomain!!
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.SystemConfigKeys.NewYuDomain.toString(),
                    type = 0,
                    value = systemConfigJson.newYuDomain.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // NewYuApiKey is stored as the text received in the response, under the same rules as the
        // other system keys: skipped when null, otherwise upserted.
        if(systemConfigJson.newYuApiKey != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.SystemConfigKeys.NewYuApiKey.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = systemConfigJson.newYuApiKey!!
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.SystemConfigKeys.NewYuApiKey.toString(),
                    type = 0,
                    value = systemConfigJson.newYuApiKey.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // NewYuShareUrl is stored only when the server sends it, with the update branch using !!
        // and the save branch using toString() on the same String.
        if(systemConfigJson.newYuShareUrl != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.SystemConfigKeys.NewYuShareUrl.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = systemConfigJson.newYuShareUrl!!
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.SystemConfigKeys.NewYuShareUrl.toString(),
                    type = 0,
                    value = systemConfigJson.newYuShareUrl.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }


        // The OneStep values (base URL, issuer, subject, audience) are each guarded and stored on
        // their own. A response that carries only some of them updates those keys and leaves the
        // others as they were.
        if(systemConfigJson.oneStepBaseUrl != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.SystemConfigKeys.OneStepBaseUrl.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = systemConfigJson.oneStepBaseUrl!!
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.SystemConfigKeys.OneStepBaseUrl.toString(),
                    type = 0,
                    value = systemConfigJson.oneStepBaseUrl.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // OneStepIssuer is upserted only when present. It does not depend on OneStepBaseUrl being
        // sent in the same response.
        if(systemConfigJson.oneStepIssuer != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.SystemConfigKeys.OneStepIssuer.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = systemConfigJson.oneStepIssuer!!
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.SystemConfigKeys.OneStepIssuer.toString(),
                    type = 0,
                    value = systemConfigJson.oneStepIssuer.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }


        // OneStepSubject follows the same independent upsert as the issuer above.
        if(systemConfigJson.oneStepSubject != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.SystemConfigKeys.OneStepSubject.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = systemConfigJson.oneStepSubject!!
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.SystemConfigKeys.OneStepSubject.toString(),
                    type = 0,
                    value = systemConfigJson.oneStepSubject.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // OneStepAudience is the last of the OneStep group and is likewise kept from the previous
        // fetch when null.
        if(systemConfigJson.oneStepAudience != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.SystemConfigKeys.OneStepAudience.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = systemConfigJson.oneStepAudience!!
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.SystemConfigKeys.OneStepAudience.toString(),
                    type = 0,
                    value = systemConfigJson.oneStepAudience.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // VersionForRegistrationNumbers is stored via toString() in both branches. Nothing here
        // compares it with the AppRegistrationNumber written earlier.
        if(systemConfigJson.versionForRegistrationNumbers != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.SystemConfigKeys.VersionForRegistrationNumbers.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = systemConfigJson.versionForRegistrationNumbers.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.SystemConfigKeys.VersionForRegistrationNumbers.toString(),
                    type = 0,
                    value = systemConfigJson.versionForRegistrationNumbers.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // An installation id sent by the server replaces the stored one whenever it is present; if
        // the field is absent, the earlier id stays.
        if(systemConfigJson.installationId != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.SystemConfigKeys.InstallationId.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = systemConfigJson.installationId.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.SystemConfigKeys.InstallationId.toString(),
                    type = 0,
                    value = systemConfigJson.installationId.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // Reached whenever the response was non-null, even if every optional field was null and
        // only SandboxUrl was written.
        return true
    }

    /**
     * Full rebuild from the static user settings. It seeds alarm rules through
     * setAlarmConfigStatic, writes each non-null settings field with saveConfig, derives
     * UserGlucoseUnit from unitOfMeasure, then writes every UserProfileKeys entry with an empty
     * string. It calls saveConfig directly, without the findAppConfig lookup used by
     * updateUserSettingsStatic, so what happens to an existing row with the same key is up to
     * AppConfigManager.saveConfig. Returns false only for a null settings response; parse or store
     * exceptions pass through rebuildConfig.
     */
    private fun setUserSettingsStatic(): Boolean {
        // isDynamic is always false here, even when a user is signed in.
        val userSettingsJson = requestAppConfig.getUserSettingJSON(isDynamic = false)
            ?: return false

        // Alarm rules are added before any settings key is stored. A threshold that fails to parse
        // therefore stops the method before any settings or profile keys are written, but after
        // the analytics properties were sent.
        setAlarmConfigStatic(userSettingsJson)

        /**
         * User Settings Keys
         *      - These values are taken from the user settings JSON
         */

        if (userSettingsJson.auBlock != null)
            // AUBlock is stored as its toString() text. Like every field in this run, it is
            // skipped when null, and no default is written in its place.
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.AUBlock.toString(), 0,
                userSettingsJson.auBlock.toString(), BuildType.RUNTIME
            )

        // AboutMenuBranding is written positionally as name, type 0, value and RUNTIME source, the
        // same order the named-argument calls elsewhere use.
        if (userSettingsJson.aboutMenuBranding != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.AboutMenuBranding.toString(), 0,
                userSettingsJson.aboutMenuBranding.toString(), BuildType.RUNTIME
            )

        // countryCode, and further down country and zipCodeCountry, go to separate keys. This
        // method stores each one on its own and does not compare them.
        if (userSettingsJson.countryCode != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.CountryCode.toString(), 0,
                userSettingsJson.countryCode.toString(), BuildType.RUNTIME
            )

        // Two keys can come from this one field: UnitOfMeasure keeps the raw server text, and
        // UserGlucoseUnit, written below, stores the serialized GlucoseUnit when the text is
        // recognised.
        if (userSettingsJson.unitOfMeasure != null) {
            // After the null check, !! passes the String itself, so any text, recognised or not,
            // is stored under UnitOfMeasure.
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.UnitOfMeasure.toString(), 0,
                userSettingsJson.unitOfMeasure!!, BuildType.RUNTIME
            )

            // The match is exact and case-sensitive. "mmol" and "mg" write UserGlucoseUnit, while
            // "MMOL", "mg/dL" or any other text writes nothing to that key and leaves its earlier
            // value in place.
            if (userSettingsJson.unitOfMeasure == "mmol" || userSettingsJson.unitOfMeasure == "mg") {
                // Example: unitOfMeasure = "mg" fails the "mmol" test and takes the else branch,
                // so the text of MG_PER_DECILITER.serializedValue is stored.
                val unit = if (userSettingsJson.unitOfMeasure == "mmol") {
                    GlucoseUnit.MMOL_PER_LITER.serializedValue.toString()
                } else {
                    GlucoseUnit.MG_PER_DECILITER.serializedValue.toString()
                }

                // Only the stored key changes on this path. Unlike updateUserSettingsStatic, the
                // rebuild does not assign GlucoseSettings.glucoseUnit or reset the alarm engine.
                AppConfigManager.saveConfig(
                    AppConfigConstKeys.UserSettingsRuntimeKeys.UserGlucoseUnit.toString(), 0,
                    unit, BuildType.RUNTIME
                )
            }
        }


        if (userSettingsJson.enableHIPAA != null) {
            // The comparison with true turns the value into the text "true" or "false". Any value
            // other than true, including false, is stored as "false".
            val enableHIPAA = if(userSettingsJson.enableHIPAA == true) "true" else "false"
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.EnableHIPAA.toString(), 0,
                enableHIPAA, BuildType.RUNTIME
            )
        }

        // EnableManualBg is stored as its toString() text, so a Boolean field becomes "true" or
        // "false".
        if (userSettingsJson.enableManualBg != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.EnableManualBg.toString(), 0,
                userSettingsJson.enableManualBg.toString(), BuildType.RUNTIME
            )

        // ManufacturerAddress text is copied as received when present.
        if (userSettingsJson.manufacturerAddress != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.ManufacturerAddress.toString(), 0,
                userSettingsJson.manufacturerAddress.toString(), BuildType.RUNTIME
            )

        // ShowUdi and the AndroidUdi value below are separate keys, each written only when its own
        // field is non-null.
        if (userSettingsJson.showUdi != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.ShowUdi.toString(), 0,
                userSettingsJson.showUdi.toString(), BuildType.RUNTIME
            )

        // AndroidUdi is stored as text. Nothing here depends on ShowUdi being set.
        if (userSettingsJson.androidUdi != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.AndroidUdi.toString(), 0,
                userSettingsJson.androidUdi.toString(), BuildType.RUNTIME
            )

        // EnableSensorTransition is skipped when null, so a rebuild without it keeps whatever
        // saveConfig left in place before.
        if (userSettingsJson.enableSensorTransition != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.EnableSensorTransition.toString(), 0,
                userSettingsJson.enableSensorTransition.toString(), BuildType.RUNTIME
            )

        // EnableNonActionableIcon is written as the toString() of the field.
        if (userSettingsJson.enableNonActionableIcon != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.EnableNonActionableIcon.toString(), 0,
                userSettingsJson.enableNonActionableIcon.toString(), BuildType.RUNTIME
            )

        // SkuNumber is stored as text, whatever type the field has in the settings object.
        if (userSettingsJson.skuNumber != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.SkuNumber.toString(), 0,
                userSettingsJson.skuNumber.toString(), BuildType.RUNTIME
            )

        // EnableProductInsert and EnableSafetyInformation below are independent flags, each stored
        // only when present.
        if (userSettingsJson.enableProductInsert != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.EnableProductInsert.toString(), 0,
                userSettingsJson.enableProductInsert.toString(), BuildType.RUNTIME
            )

        // EnableSafetyInformation is stored the same way as the product insert flag.
        if (userSettingsJson.enableSafetyInformation != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.EnableSafetyInformation.toString(), 0,
                userSettingsJson.enableSafetyInformation.toString(), BuildType.RUNTIME
            )

        // ShowBuildDateOnAboutScreen is one of several About-screen settings stored here, along
        // with ShowMedicalDeviceOnAboutScreen and AboutMenuBranding.
        if (userSettingsJson.showBuildDateOnAboutScreen != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.ShowBuildDateOnAboutScreen.toString(), 0,
                userSettingsJson.showBuildDateOnAboutScreen.toString(), BuildType.RUNTIME
            )

        // ShowMedicalDeviceOnAboutScreen is written only when the response has it.
        if (userSettingsJson.showMedicalDeviceOnAboutScreen != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.ShowMedicalDeviceOnAboutScreen.toString(), 0,
                userSettingsJson.showMedicalDeviceOnAboutScreen.toString(), BuildType.RUNTIME
            )

        // OrderSensorsUrl is stored as the text of the field.
        if (userSettingsJson.orderSensorsUrl != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.OrderSensorsUrl.toString(), 0,
                userSettingsJson.orderSensorsUrl.toString(), BuildType.RUNTIME
            )

        // PuckGens is stored via toString(). If the field is a collection, the stored text is that
        // collection's toString() form rather than JSON.
        if (userSettingsJson.puckGens != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.PuckGens.toString(), 0,
                userSettingsJson.puckGens.toString(), BuildType.RUNTIME
            )

        // EnableAlarms is stored as a key only. The alarm rules added earlier by
        // setAlarmConfigStatic are not gated by this flag.
        if (userSettingsJson.enableAlarms != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.EnableAlarms.toString(), 0,
                userSettingsJson.enableAlarms.toString(), BuildType.RUNTIME
            )

        // MarketLevel is written as text when present.
        if (userSettingsJson.marketLevel != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.MarketLevel.toString(), 0,
                userSettingsJson.marketLevel.toString(), BuildType.RUNTIME
            )

        // EnableUnlimitedLateJoin and EnableLimitedLateJoin are each stored on their own; the code
        // does not relate the two.
        if (userSettingsJson.enableUnlimitedLateJoin != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.EnableUnlimitedLateJoin.toString(), 0,
                userSettingsJson.enableUnlimitedLateJoin.toString(), BuildType.RUNTIME
            )

        // EnableLimitedLateJoin is stored only when non-null, regardless of the unlimited flag
        // above.
        if (userSettingsJson.enableLimitedLateJoin != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.EnableLimitedLateJoin.toString(), 0,
                userSettingsJson.enableLimitedLateJoin.toString(), BuildType.RUNTIME
            )

        // EnableEstimatedA1cReport is stored as the field's toString() text.
        if (userSettingsJson.enableEstimatedA1cReport != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.EnableEstimatedA1cReport.toString(), 0,
                userSettingsJson.enableEstimatedA1cReport.toString(), BuildType.RUNTIME
            )


        // MinimumActionableId is stored as text. Like AttenuationMinimumIdToEnable below, its
        // numeric meaning is left to whoever reads it back.
        if (userSettingsJson.minimumActionableId != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.MinimumActionableId.toString(), 0,
                userSettingsJson.minimumActionableId.toString(), BuildType.RUNTIME
            )

        // ShowCeMark is written only when present.
        if (userSettingsJson.showCeMark != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.ShowCeMark.toString(), 0,
                userSettingsJson.showCeMark.toString(), BuildType.RUNTIME
            )

        // ShowPartOfFamilyMessage is stored as text when the response carries it.
        if (userSettingsJson.showPartOfFamilyMessage != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.ShowPartOfFamilyMessage.toString(), 0,
                userSettingsJson.showPartOfFamilyMessage.toString(), BuildType.RUNTIME
            )

        // EnableTextToSpeech is stored via toString() when non-null.
        if (userSettingsJson.enableTextToSpeech != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.EnableTextToSpeech.toString(), 0,
                userSettingsJson.enableTextToSpeech.toString(), BuildType.RUNTIME
            )

        // EnableQuickStartGuide and EnableQuickReferenceGuide are separate keys, each skipped
        // independently when null.
        if (userSettingsJson.enableQuickStartGuide != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.EnableQuickStartGuide.toString(), 0,
                userSettingsJson.enableQuickStartGuide.toString(), BuildType.RUNTIME
            )

        // EnableQuickReferenceGuide follows the same presence rule.
        if (userSettingsJson.enableQuickReferenceGuide != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.EnableQuickReferenceGuide.toString(), 0,
                userSettingsJson.enableQuickReferenceGuide.toString(), BuildType.RUNTIME
            )


        // The four attenuation settings, starting here, are each guarded and stored on their own,
        // so a response that sends only some of them writes only those keys.
        if (userSettingsJson.attenuationMinimumIdToEnable != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.AttenuationMinimumIdToEnable.toString(), 0,
                userSettingsJson.attenuationMinimumIdToEnable.toString(), BuildType.RUNTIME
            )

        // AttenuationEnableEsaDetection is stored as the field's text.
        if (userSettingsJson.attenuationEnableEsaDetection != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.AttenuationEnableEsaDetection.toString(), 0,
                userSettingsJson.attenuationEnableEsaDetection.toString(), BuildType.RUNTIME
            )

        // AttenuationEnableEsaCorrection is written independently of the detection flag above.
        if (userSettingsJson.attenuationEnableEsaCorrection != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.AttenuationEnableEsaCorrection.toString(), 0,
                userSettingsJson.attenuationEnableEsaCorrection.toString(), BuildType.RUNTIME
            )

        // AttenuationEnableLsaCorrection completes the attenuation group with the same presence
        // rule.
        if (userSettingsJson.attenuationEnableLsaCorrection != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.AttenuationEnableLsaCorrection.toString(), 0,
                userSettingsJson.attenuationEnableLsaCorrection.toString(), BuildType.RUNTIME
            )


        // MaskedMode is stored as text when present.
        if (userSettingsJson.maskedMode != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.MaskedMode.toString(), 0,
                userSettingsJson.maskedMode.toString(), BuildType.RUNTIME
            )

        // The alarm-default keys from here on store the same values that setAlarmConfigStatic
        // already turned into rules. They are written separately, so a threshold is stored here
        // even when its flag was null and no rule was added.
        if (userSettingsJson.fixedLowAlarmDefaultEnabled != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.FixedLowAlarmDefaultEnabled.toString(), 0,
                userSettingsJson.fixedLowAlarmDefaultEnabled.toString(), BuildType.RUNTIME
            )

        if (userSettingsJson.fixedLowAlarmDefaultThreshold != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.FixedLowAlarmDefaultThreshold.toString(), 0,
                userSettingsJson.fixedLowAlarmDefaultThreshold.toString(), BuildType.RUNTIME
            )

        // HighAlarmDefaultEnabled is stored even if no high rule was added, for example when the
        // high threshold was null.
        if (userSettingsJson.highAlarmDefaultEnabled != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.HighAlarmDefaultEnabled.toString(), 0,
                userSettingsJson.highAlarmDefaultEnabled.toString(), BuildType.RUNTIME
            )

        // HighAlarmDefaultThreshold is stored as received, without the Double conversion the rule
        // used.
        if (userSettingsJson.highAlarmDefaultThreshold != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.HighAlarmDefaultThreshold.toString(), 0,
                userSettingsJson.highAlarmDefaultThreshold.toString(), BuildType.RUNTIME
            )

        // LowAlarmDefaultEnabled is stored as its "true" or "false" text when present.
        if (userSettingsJson.lowAlarmDefaultEnabled != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.LowAlarmDefaultEnabled.toString(), 0,
                userSettingsJson.lowAlarmDefaultEnabled.toString(), BuildType.RUNTIME
            )

        // LowAlarmDefaultThreshold is kept as the server's text. Example: a value whose text is 70
        // is stored as "70" here, while the rule received 70.0.
        if (userSettingsJson.lowAlarmDefaultThreshold != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.LowAlarmDefaultThreshold.toString(), 0,
                userSettingsJson.lowAlarmDefaultThreshold.toString(), BuildType.RUNTIME
            )

        // AutoDismissAlarm is not read by setAlarmConfigStatic; it is only stored.
        if (userSettingsJson.autoDismissAlarm != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.AutoDismissAlarm.toString(), 0,
                userSettingsJson.autoDismissAlarm.toString(), BuildType.RUNTIME
            )

        // SignalLossAlarmDefaultEnabled is stored alongside the signal loss rule added earlier
        // from the same field.
        if (userSettingsJson.signalLossAlarmDefaultEnabled != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.SignalLossAlarmDefaultEnabled.toString(), 0,
                userSettingsJson.signalLossAlarmDefaultEnabled.toString(), BuildType.RUNTIME
            )

        // CompatibleSensorUrl is stored as text when present.
        if (userSettingsJson.compatibleSensorUrl != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.CompatibleSensorUrl.toString(), 0,
                userSettingsJson.compatibleSensorUrl.toString(), BuildType.RUNTIME
            )


        // LegacyUDO is written via toString() only when the field is non-null.
        if (userSettingsJson.legacyUDO != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.LegacyUDO.toString(), 0,
                userSettingsJson.legacyUDO.toString(), BuildType.RUNTIME
            )

        // SettingsUOM is stored as its own key and is not part of the "mmol"/"mg" mapping applied
        // to unitOfMeasure above.
        if (userSettingsJson.settingsUOM != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.SettingsUOM.toString(), 0,
                userSettingsJson.settingsUOM.toString(), BuildType.RUNTIME
            )

        // CarbohydrateUnits is stored as text. No unit mapping is applied to it.
        if (userSettingsJson.carbohydrateUnits != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.CarbohydrateUnits.toString(), 0,
                userSettingsJson.carbohydrateUnits.toString(), BuildType.RUNTIME
            )


        // ReportRangeLow and ReportRangeHigh are stored independently. Nothing here checks that
        // low is below high, or that both are sent together.
        if (userSettingsJson.reportRangeLow != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.ReportRangeLow.toString(), 0,
                userSettingsJson.reportRangeLow.toString(), BuildType.RUNTIME
            )

        // ReportRangeHigh follows the same independent presence rule as the low value.
        if (userSettingsJson.reportRangeHigh != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.ReportRangeHigh.toString(), 0,
                userSettingsJson.reportRangeHigh.toString(), BuildType.RUNTIME
            )

        // DataRetention is stored as the field's toString() text.
        if (userSettingsJson.dataRetention != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.DataRetention.toString(), 0,
                userSettingsJson.dataRetention.toString(), BuildType.RUNTIME
            )

        // Country is stored separately from CountryCode above.
        if (userSettingsJson.country != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.Country.toString(), 0,
                userSettingsJson.country.toString(), BuildType.RUNTIME
            )

        // The two vitamin C warning settings are separate keys, each written only when present.
        if (userSettingsJson.vitaminCWarningFirstStart != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.VitaminCWarningFirstStart.toString(), 0,
                userSettingsJson.vitaminCWarningFirstStart.toString(), BuildType.RUNTIME
            )

        // VitaminCWarningActivation is stored independently of the first-start value.
        if (userSettingsJson.vitaminCWarningActivation != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.VitaminCWarningActivation.toString(), 0,
                userSettingsJson.vitaminCWarningActivation.toString(), BuildType.RUNTIME
            )

        // RWEOptional is stored as text when present.
        if (userSettingsJson.rweOptional != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.RWEOptional.toString(), 0,
                userSettingsJson.rweOptional.toString(), BuildType.RUNTIME
            )

        // SignInOptional is written only when the response carries it.
        if (userSettingsJson.signInOptional != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.SignInOptional.toString(), 0,
                userSettingsJson.signInOptional.toString(), BuildType.RUNTIME
            )

        // SymptomsDoNotMatch is stored via toString().
        if (userSettingsJson.symptomsDoNotMatch != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.SymptomsDoNotMatch.toString(), 0,
                userSettingsJson.symptomsDoNotMatch.toString(), BuildType.RUNTIME
            )


        // UserAccountMode is stored as text, without validation against any set of modes.
        if (userSettingsJson.userAccountMode != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.UserAccountMode.toString(), 0,
                userSettingsJson.userAccountMode.toString(), BuildType.RUNTIME
            )

        // TerminationAlarm is stored as a settings key only; no AlarmConfigManager rule is created
        // for it.
        if (userSettingsJson.terminationAlarm != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.TerminationAlarm.toString(), 0,
                userSettingsJson.terminationAlarm.toString(), BuildType.RUNTIME
            )

        // CompatibilityCheck and CompatibilityGuideURL below are stored as independent keys.
        if (userSettingsJson.compatibilityCheck != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.CompatibilityCheck.toString(), 0,
                userSettingsJson.compatibilityCheck.toString(), BuildType.RUNTIME
            )

        // CompatibilityGuideURL is stored as text when present.
        if (userSettingsJson.compatibilityGuideURL != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.CompatibilityGuideURL.toString(), 0,
                userSettingsJson.compatibilityGuideURL.toString(), BuildType.RUNTIME
            )


        // VitCPuckGen is stored separately from PuckGens, with the same toString() conversion.
        if (userSettingsJson.vitCPuckGen != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.VitCPuckGen.toString(), 0,
                userSettingsJson.vitCPuckGen.toString(), BuildType.RUNTIME
            )

        // AltGlucoseScreens is written when non-null.
        if (userSettingsJson.altGlucoseScreens != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.AltGlucoseScreens.toString(), 0,
                userSettingsJson.altGlucoseScreens.toString(), BuildType.RUNTIME
            )

        // UserThresholds is stored via toString(). If it is a structured value, the stored text is
        // that object's toString() output.
        if (userSettingsJson.userThresholds != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.UserThresholds.toString(), 0,
                userSettingsJson.userThresholds.toString(), BuildType.RUNTIME
            )

        // UsabilityResearch is stored as text when present.
        if (userSettingsJson.usabilityResearch != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.UsabilityResearch.toString(), 0,
                userSettingsJson.usabilityResearch.toString(), BuildType.RUNTIME
            )

        // Crashlytics is stored as a settings key here. This method does not configure any crash
        // reporting itself.
        if (userSettingsJson.crashlytics != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.Crashlytics.toString(), 0,
                userSettingsJson.crashlytics.toString(), BuildType.RUNTIME
            )

        // ExtraAccountInfo is stored when present.
        if (userSettingsJson.extraAccountInfo != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.ExtraAccountInfo.toString(), 0,
                userSettingsJson.extraAccountInfo.toString(), BuildType.RUNTIME
            )

        // ZipCodeCountry is a third country-related key, stored alongside CountryCode and Country
        // without cross-checking.
        if (userSettingsJson.zipCodeCountry != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.ZipCodeCountry.toString(), 0,
                userSettingsJson.zipCodeCountry.toString(), BuildType.RUNTIME
            )


        // The three app-messaging settings, starting here, are each written on their own presence
        // check.
        if (userSettingsJson.appMessaging != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.AppMessaging.toString(), 0,
                userSettingsJson.appMessaging.toString(), BuildType.RUNTIME
            )

        // AppMessagingAPIKey is stored as the text received, like the other settings keys.
        if (userSettingsJson.appMessagingAPIKey != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.AppMessagingAPIKey.toString(), 0,
                userSettingsJson.appMessagingAPIKey.toString(), BuildType.RUNTIME
            )

        // AppMessagingSDKEndpoint is the last settings field copied before the profile keys are
        // written.
        if (userSettingsJson.appMessagingSDKEndpoint != null)
            AppConfigManager.saveConfig(
                AppConfigConstKeys.UserSettingsKeys.AppMessagingSDKEndpoint.toString(), 0,
                userSettingsJson.appMessagingSDKEndpoint.toString(), BuildType.RUNTIME
            )

        /**
         * User Profile Keys
         *      - These values are set to empty string defaults for the user profile
         */
        AppConfigManager.saveConfig(
            AppConfigConstKeys.UserProfileKeys.UserToken.rawValue, 0,
            "", BuildType.RUNTIME
        )

        // Each profile key is written with an empty string on every rebuild, whatever the settings
        // response contained. Profile keys are addressed by rawValue, while the settings keys
        // above use toString().
        AppConfigManager.saveConfig(
            AppConfigConstKeys.UserProfileKeys.AccountId.rawValue, 0,
            "", BuildType.RUNTIME
        )

        AppConfigManager.saveConfig(
            AppConfigConstKeys.UserProfileKeys.FirstName.rawValue, 0,
            "", BuildType.RUNTIME
        )

        AppConfigManager.saveConfig(
            AppConfigConstKeys.UserProfileKeys.LastName.rawValue, 0,
            "", BuildType.RUNTIME
        )

        AppConfigManager.saveConfig(
            AppConfigConstKeys.UserProfileKeys.GuardianFirstName.rawValue, 0,
            "", BuildType.RUNTIME
        )

        AppConfigManager.saveConfig(
            AppConfigConstKeys.UserProfileKeys.GuardianLastName.rawValue, 0,
            "", BuildType.RUNTIME
        )

        AppConfigManager.saveConfig(
            AppConfigConstKeys.UserProfileKeys.UserName.rawValue, 0,
            "", BuildType.RUNTIME
        )

        AppConfigManager.saveConfig(
            AppConfigConstKeys.UserProfileKeys.Email.rawValue, 0,
            "", BuildType.RUNTIME
        )

        AppConfigManager.saveConfig(
            AppConfigConstKeys.UserProfileKeys.DateOfBirth.rawValue, 0,
            "", BuildType.RUNTIME
        )

        AppConfigManager.saveConfig(
            AppConfigConstKeys.UserProfileKeys.Culture.rawValue, 0,
            "", BuildType.RUNTIME
        )

        AppConfigManager.saveConfig(
            AppConfigConstKeys.UserProfileKeys.Timezone.rawValue, 0,
            "", BuildType.RUNTIME
        )

        AppConfigManager.saveConfig(
            AppConfigConstKeys.UserProfileKeys.DomainData.rawValue, 0,
            "", BuildType.RUNTIME
        )

        AppConfigManager.saveConfig(
            AppConfigConstKeys.UserProfileKeys.MinorRule.rawValue, 0,
            "", BuildType.RUNTIME
        )

        AppConfigManager.saveConfig(
            AppConfigConstKeys.UserProfileKeys.RweConsent.rawValue, 0,
            "", BuildType.RUNTIME
        )

        AppConfigManager.saveConfig(
            AppConfigConstKeys.UserProfileKeys.HipaaConsent.rawValue, 0,
            "", BuildType.RUNTIME
        )

        // LastloginAccountId is written empty as well, so a rebuild keeps no profile value written
        // before it, provided saveConfig replaces an existing row.
        AppConfigManager.saveConfig(
            AppConfigConstKeys.UserProfileKeys.LastloginAccountId.rawValue, 0,
            "", BuildType.RUNTIME
        )

        // Reached after every write has run. A write that throws exits through the exception
        // instead of returning false.
        return true
    }

    /**
     * Refreshes the stored user settings in place. For each non-null field it finds the row by key
     * and updates it, or saves a new row when none exists. Unlike setUserSettingsStatic, it adds
     * no alarm rules and leaves profile keys alone. When unitOfMeasure is "mmol" or "mg", it also
     * assigns GlucoseSettings.glucoseUnit and resets Bootstrapper.alarmManager's engine. Returns
     * false only for a null response, which setUpdatedUserSettingsStatic turns into an
     * IllegalStateException.
     */
    private fun updateUserSettingsStatic(): Boolean {
        // Uses isDynamic = false as the rebuild does, so both paths read the same static settings
        // source.
        val userSettingsJson = requestAppConfig.getUserSettingJSON(isDynamic = false)
            ?: return false

        /**
         * User Settings Keys
         *      - These values are taken from the user settings JSON
         */

        if (userSettingsJson.auBlock != null) {
            // Lookup first, so an existing AUBlock row is changed and passed to update rather than
            // handed to saveConfig again.
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.AUBlock.toString()
                )
            // The found row has configType, source and configValue overwritten together, so it
            // matches a freshly saved row with type 0 and the RUNTIME source.
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.auBlock.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.AUBlock.toString(),
                    type = 0,
                    value = userSettingsJson.auBlock.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // AboutMenuBranding is upserted with the same text in both branches.
        if (userSettingsJson.aboutMenuBranding != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.AboutMenuBranding.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.aboutMenuBranding.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.AboutMenuBranding.toString(),
                    type = 0,
                    value = userSettingsJson.aboutMenuBranding.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // CountryCode is refreshed only when present; a null field keeps the stored code.
        if (userSettingsJson.countryCode != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.CountryCode.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.countryCode.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.CountryCode.toString(),
                    type = 0,
                    value = userSettingsJson.countryCode.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // The raw unit text is upserted first, for any value. The recognised-unit branch below
        // then handles the derived key and the live state.
        if (userSettingsJson.unitOfMeasure != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.UnitOfMeasure.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                // toString() here and !! in the save branch store the same String.
                config.configValue = userSettingsJson.unitOfMeasure.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.UnitOfMeasure.toString(),
                    type = 0,
                    value = userSettingsJson.unitOfMeasure!!,
                    source = BuildType.RUNTIME
                )
            }

            // Uses the same exact, case-sensitive match as the rebuild. An unrecognised text
            // updates only UnitOfMeasure and does not touch GlucoseSettings or the alarm engine.
            if (userSettingsJson.unitOfMeasure == "mmol" || userSettingsJson.unitOfMeasure == "mg") {
                // Example: "mmol" selects MMOL_PER_LITER. Its serializedValue text is stored, and
                // the enum itself becomes the live unit below.
                val unit = if (userSettingsJson.unitOfMeasure == "mmol") {
                    GlucoseUnit.MMOL_PER_LITER
                } else {
                   GlucoseUnit.MG_PER_DECILITER
                }
                // This inner config shadows the outer one, which belongs to the UnitOfMeasure row
                // already written above.
                val config = AppConfigManager
                    .findAppConfig(
                        AppConfigConstKeys.UserSettingsRuntimeKeys.UserGlucoseUnit.toString()
                    )

                if (config != null) {
                    config.configType = 0
                    config.source = BuildType.RUNTIME.rawValue
                    config.configValue = unit.serializedValue.toString()
                    AppConfigManager.update(config)
                } else {
                    AppConfigManager.saveConfig(
                        name = AppConfigConstKeys.UserSettingsRuntimeKeys.UserGlucoseUnit.toString(),
                        type = 0,
                        value = unit.serializedValue.toString(),
                        source = BuildType.RUNTIME
                    )
                }

                // Assigned on every call with a recognised unit, even when it equals the current
                // one, and followed each time by resetEngine.
                GlucoseSettings.glucoseUnit = unit
                // Ordered after the glucoseUnit assignment; swapping the two would reset the
                // engine while GlucoseSettings still held the old unit. This line needs
                // Bootstrapper.alarmManager to be reachable whenever setUpdatedUserSettingsStatic
                // runs.
                Bootstrapper.alarmManager.resetEngine()
            }
        }


        if (userSettingsJson.enableHIPAA != null) {
            // Same normalisation as in the rebuild: only a value equal to true becomes "true", and
            // anything else becomes "false".
            val enableHIPAA = if(userSettingsJson.enableHIPAA == true) "true" else "false"
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.EnableHIPAA.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = enableHIPAA
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.EnableHIPAA.toString(),
                    type = 0,
                    value = enableHIPAA,
                    source = BuildType.RUNTIME
                )
            }
        }

        // EnableManualBg is upserted as its toString() text.
        if (userSettingsJson.enableManualBg != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.EnableManualBg.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.enableManualBg.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.EnableManualBg.toString(),
                    type = 0,
                    value = userSettingsJson.enableManualBg.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // ManufacturerAddress is refreshed only when sent; otherwise the stored address stays.
        if (userSettingsJson.manufacturerAddress != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.ManufacturerAddress.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.manufacturerAddress.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.ManufacturerAddress.toString(),
                    type = 0,
                    value = userSettingsJson.manufacturerAddress.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // ShowUdi is upserted independently of AndroidUdi.
        if (userSettingsJson.showUdi != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.ShowUdi.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.showUdi.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.ShowUdi.toString(),
                    type = 0,
                    value = userSettingsJson.showUdi.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // AndroidUdi follows the same find, update or save pattern.
        if (userSettingsJson.androidUdi != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.AndroidUdi.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.androidUdi.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.AndroidUdi.toString(),
                    type = 0,
                    value = userSettingsJson.androidUdi.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // EnableSensorTransition keeps its stored value when the response omits it.
        if (userSettingsJson.enableSensorTransition != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.EnableSensorTransition.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.enableSensorTransition.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.EnableSensorTransition.toString(),
                    type = 0,
                    value = userSettingsJson.enableSensorTransition.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // EnableNonActionableIcon is upserted with identical text in both branches.
        if (userSettingsJson.enableNonActionableIcon != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.EnableNonActionableIcon.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.enableNonActionableIcon.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.EnableNonActionableIcon.toString(),
                    type = 0,
                    value = userSettingsJson.enableNonActionableIcon.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // SkuNumber is refreshed as text when present.
        if (userSettingsJson.skuNumber != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.SkuNumber.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.skuNumber.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.SkuNumber.toString(),
                    type = 0,
                    value = userSettingsJson.skuNumber.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // EnableProductInsert is upserted on its own presence check.
        if (userSettingsJson.enableProductInsert != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.EnableProductInsert.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.enableProductInsert.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.EnableProductInsert.toString(),
                    type = 0,
                    value = userSettingsJson.enableProductInsert.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // EnableSafetyInformation is refreshed independently of the product insert flag.
        if (userSettingsJson.enableSafetyInformation != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.EnableSafetyInformation.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.enableSafetyInformation.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.EnableSafetyInformation.toString(),
                    type = 0,
                    value = userSettingsJson.enableSafetyInformation.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // ShowBuildDateOnAboutScreen is upserted when present.
        if (userSettingsJson.showBuildDateOnAboutScreen != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.ShowBuildDateOnAboutScreen.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.showBuildDateOnAboutScreen.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.ShowBuildDateOnAboutScreen.toString(),
                    type = 0,
                    value = userSettingsJson.showBuildDateOnAboutScreen.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // ShowMedicalDeviceOnAboutScreen uses the same upsert.
        if (userSettingsJson.showMedicalDeviceOnAboutScreen != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.ShowMedicalDeviceOnAboutScreen.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.showMedicalDeviceOnAboutScreen.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.ShowMedicalDeviceOnAboutScreen.toString(),
                    type = 0,
                    value = userSettingsJson.showMedicalDeviceOnAboutScreen.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // OrderSensorsUrl text replaces the stored URL only when sent.
        if (userSettingsJson.orderSensorsUrl != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.OrderSensorsUrl.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.orderSensorsUrl.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.OrderSensorsUrl.toString(),
                    type = 0,
                    value = userSettingsJson.orderSensorsUrl.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // PuckGens is upserted via toString(), matching the text form used by the rebuild.
        if (userSettingsJson.puckGens != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.PuckGens.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.puckGens.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.PuckGens.toString(),
                    type = 0,
                    value = userSettingsJson.puckGens.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // EnableAlarms changes only the stored key. Rules in AlarmConfigManager are not touched by
        // this method.
        if (userSettingsJson.enableAlarms != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.EnableAlarms.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.enableAlarms.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.EnableAlarms.toString(),
                    type = 0,
                    value = userSettingsJson.enableAlarms.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // MarketLevel is refreshed when present.
        if (userSettingsJson.marketLevel != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.MarketLevel.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.marketLevel.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.MarketLevel.toString(),
                    type = 0,
                    value = userSettingsJson.marketLevel.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // EnableUnlimitedLateJoin is upserted on its own, separate from the limited flag.
        if (userSettingsJson.enableUnlimitedLateJoin != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.EnableUnlimitedLateJoin.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.enableUnlimitedLateJoin.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.EnableUnlimitedLateJoin.toString(),
                    type = 0,
                    value = userSettingsJson.enableUnlimitedLateJoin.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // EnableLimitedLateJoin is upserted independently.
        if (userSettingsJson.enableLimitedLateJoin != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.EnableLimitedLateJoin.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.enableLimitedLateJoin.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.EnableLimitedLateJoin.toString(),
                    type = 0,
                    value = userSettingsJson.enableLimitedLateJoin.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // EnableEstimatedA1cReport is refreshed as text.
        if (userSettingsJson.enableEstimatedA1cReport != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.EnableEstimatedA1cReport.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.enableEstimatedA1cReport.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.EnableEstimatedA1cReport.toString(),
                    type = 0,
                    value = userSettingsJson.enableEstimatedA1cReport.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }


        // MinimumActionableId is upserted as the field's toString() text.
        if (userSettingsJson.minimumActionableId != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.MinimumActionableId.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.minimumActionableId.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.MinimumActionableId.toString(),
                    type = 0,
                    value = userSettingsJson.minimumActionableId.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // ShowCeMark keeps its stored value when absent from the response.
        if (userSettingsJson.showCeMark != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.ShowCeMark.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.showCeMark.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.ShowCeMark.toString(),
                    type = 0,
                    value = userSettingsJson.showCeMark.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // ShowPartOfFamilyMessage is upserted when present.
        if (userSettingsJson.showPartOfFamilyMessage != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.ShowPartOfFamilyMessage.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.showPartOfFamilyMessage.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.ShowPartOfFamilyMessage.toString(),
                    type = 0,
                    value = userSettingsJson.showPartOfFamilyMessage.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // EnableTextToSpeech is refreshed with the same text in both branches.
        if (userSettingsJson.enableTextToSpeech != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.EnableTextToSpeech.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.enableTextToSpeech.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.EnableTextToSpeech.toString(),
                    type = 0,
                    value = userSettingsJson.enableTextToSpeech.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // EnableQuickStartGuide is upserted on its own presence check.
        if (userSettingsJson.enableQuickStartGuide != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.EnableQuickStartGuide.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.enableQuickStartGuide.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.EnableQuickStartGuide.toString(),
                    type = 0,
                    value = userSettingsJson.enableQuickStartGuide.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // EnableQuickReferenceGuide follows the same pattern.
        if (userSettingsJson.enableQuickReferenceGuide != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.EnableQuickReferenceGuide.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.enableQuickReferenceGuide.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.EnableQuickReferenceGuide.toString(),
                    type = 0,
                    value = userSettingsJson.enableQuickReferenceGuide.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // Each of the attenuation settings is refreshed separately, so a partial response updates
        // only the keys it carries.
        if (userSettingsJson.attenuationMinimumIdToEnable != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.AttenuationMinimumIdToEnable.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.attenuationMinimumIdToEnable.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.AttenuationMinimumIdToEnable.toString(),
                    type = 0,
                    value = userSettingsJson.attenuationMinimumIdToEnable.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // AttenuationEnableEsaDetection is upserted as text.
        if (userSettingsJson.attenuationEnableEsaDetection != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.AttenuationEnableEsaDetection.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.attenuationEnableEsaDetection.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.AttenuationEnableEsaDetection.toString(),
                    type = 0,
                    value = userSettingsJson.attenuationEnableEsaDetection.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // AttenuationEnableEsaCorrection is refreshed independently of detection.
        if (userSettingsJson.attenuationEnableEsaCorrection != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.AttenuationEnableEsaCorrection.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.attenuationEnableEsaCorrection.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.AttenuationEnableEsaCorrection.toString(),
                    type = 0,
                    value = userSettingsJson.attenuationEnableEsaCorrection.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // AttenuationEnableLsaCorrection completes the attenuation group.
        if (userSettingsJson.attenuationEnableLsaCorrection != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.AttenuationEnableLsaCorrection.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.attenuationEnableLsaCorrection.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.AttenuationEnableLsaCorrection.toString(),
                    type = 0,
                    value = userSettingsJson.attenuationEnableLsaCorrection.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // MaskedMode is upserted when present.
        if (userSettingsJson.maskedMode != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.MaskedMode.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.maskedMode.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.MaskedMode.toString(),
                    type = 0,
                    value = userSettingsJson.maskedMode.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // The alarm-default keys here change only the stored values. Rules that
        // setAlarmConfigStatic added during a rebuild keep their old enabled state and thresholds,
        // because this method never calls AlarmConfigManager.
        if (userSettingsJson.fixedLowAlarmDefaultEnabled != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.FixedLowAlarmDefaultEnabled.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.fixedLowAlarmDefaultEnabled.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.FixedLowAlarmDefaultEnabled.toString(),
                    type = 0,
                    value = userSettingsJson.fixedLowAlarmDefaultEnabled.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // A new FixedLowAlarmDefaultThreshold is stored as text without parsing, so a value that
        // is not numeric is saved here without error.
        if (userSettingsJson.fixedLowAlarmDefaultThreshold != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.FixedLowAlarmDefaultThreshold.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.fixedLowAlarmDefaultThreshold.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.FixedLowAlarmDefaultThreshold.toString(),
                    type = 0,
                    value = userSettingsJson.fixedLowAlarmDefaultThreshold.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // HighAlarmDefaultEnabled is upserted as "true" or "false" text when present.
        if (userSettingsJson.highAlarmDefaultEnabled != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.HighAlarmDefaultEnabled.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.highAlarmDefaultEnabled.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.HighAlarmDefaultEnabled.toString(),
                    type = 0,
                    value = userSettingsJson.highAlarmDefaultEnabled.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // HighAlarmDefaultThreshold is stored as received; no Double conversion happens on this
        // path.
        if (userSettingsJson.highAlarmDefaultThreshold != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.HighAlarmDefaultThreshold.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.highAlarmDefaultThreshold.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.HighAlarmDefaultThreshold.toString(),
                    type = 0,
                    value = userSettingsJson.highAlarmDefaultThreshold.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // LowAlarmDefaultEnabled is refreshed independently of its threshold.
        if (userSettingsJson.lowAlarmDefaultEnabled != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.LowAlarmDefaultEnabled.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.lowAlarmDefaultEnabled.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.LowAlarmDefaultEnabled.toString(),
                    type = 0,
                    value = userSettingsJson.lowAlarmDefaultEnabled.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // LowAlarmDefaultThreshold is stored as text; the low rule in AlarmConfigManager is not
        // updated to match.
        if (userSettingsJson.lowAlarmDefaultThreshold != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.LowAlarmDefaultThreshold.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.lowAlarmDefaultThreshold.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.LowAlarmDefaultThreshold.toString(),
                    type = 0,
                    value = userSettingsJson.lowAlarmDefaultThreshold.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // AutoDismissAlarm is upserted when present.
        if (userSettingsJson.autoDismissAlarm != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.AutoDismissAlarm.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.autoDismissAlarm.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.AutoDismissAlarm.toString(),
                    type = 0,
                    value = userSettingsJson.autoDismissAlarm.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // SignalLossAlarmDefaultEnabled changes the stored key only, not the signal loss rule.
        if (userSettingsJson.signalLossAlarmDefaultEnabled != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.SignalLossAlarmDefaultEnabled.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.signalLossAlarmDefaultEnabled.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.SignalLossAlarmDefaultEnabled.toString(),
                    type = 0,
                    value = userSettingsJson.signalLossAlarmDefaultEnabled.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // CompatibleSensorUrl is refreshed as text.
        if (userSettingsJson.compatibleSensorUrl != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.CompatibleSensorUrl.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.compatibleSensorUrl.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.CompatibleSensorUrl.toString(),
                    type = 0,
                    value = userSettingsJson.compatibleSensorUrl.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // LegacyUDO is upserted via toString().
        if (userSettingsJson.legacyUDO != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.LegacyUDO.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.legacyUDO.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.LegacyUDO.toString(),
                    type = 0,
                    value = userSettingsJson.legacyUDO.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // SettingsUOM is refreshed as its own key and does not trigger the glucose unit switch
        // above.
        if (userSettingsJson.settingsUOM != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.SettingsUOM.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.settingsUOM.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.SettingsUOM.toString(),
                    type = 0,
                    value = userSettingsJson.settingsUOM.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // CarbohydrateUnits is upserted without any unit mapping.
        if (userSettingsJson.carbohydrateUnits != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.CarbohydrateUnits.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.carbohydrateUnits.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.CarbohydrateUnits.toString(),
                    type = 0,
                    value = userSettingsJson.carbohydrateUnits.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // ReportRangeLow is refreshed independently of ReportRangeHigh.
        if (userSettingsJson.reportRangeLow != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.ReportRangeLow.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.reportRangeLow.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.ReportRangeLow.toString(),
                    type = 0,
                    value = userSettingsJson.reportRangeLow.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // ReportRangeHigh is upserted on its own presence check.
        if (userSettingsJson.reportRangeHigh != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.ReportRangeHigh.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.reportRangeHigh.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.ReportRangeHigh.toString(),
                    type = 0,
                    value = userSettingsJson.reportRangeHigh.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // DataRetention is refreshed as text.
        if (userSettingsJson.dataRetention != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.DataRetention.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.dataRetention.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.DataRetention.toString(),
                    type = 0,
                    value = userSettingsJson.dataRetention.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // Country is upserted separately from CountryCode and ZipCodeCountry.
        if (userSettingsJson.country != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.Country.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.country.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.Country.toString(),
                    type = 0,
                    value = userSettingsJson.country.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // VitaminCWarningFirstStart is refreshed when present.
        if (userSettingsJson.vitaminCWarningFirstStart != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.VitaminCWarningFirstStart.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.vitaminCWarningFirstStart.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.VitaminCWarningFirstStart.toString(),
                    type = 0,
                    value = userSettingsJson.vitaminCWarningFirstStart.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // VitaminCWarningActivation is upserted independently.
        if (userSettingsJson.vitaminCWarningActivation != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.VitaminCWarningActivation.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.vitaminCWarningActivation.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.VitaminCWarningActivation.toString(),
                    type = 0,
                    value = userSettingsJson.vitaminCWarningActivation.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // RWEOptional keeps its stored value when the response omits it.
        if (userSettingsJson.rweOptional != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.RWEOptional.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.rweOptional.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.RWEOptional.toString(),
                    type = 0,
                    value = userSettingsJson.rweOptional.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // SignInOptional is upserted when present.
        if (userSettingsJson.signInOptional != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.SignInOptional.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.signInOptional.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.SignInOptional.toString(),
                    type = 0,
                    value = userSettingsJson.signInOptional.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // SymptomsDoNotMatch is refreshed as text.
        if (userSettingsJson.symptomsDoNotMatch != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.SymptomsDoNotMatch.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.symptomsDoNotMatch.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.SymptomsDoNotMatch.toString(),
                    type = 0,
                    value = userSettingsJson.symptomsDoNotMatch.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // UserAccountMode is upserted without validation.
        if (userSettingsJson.userAccountMode != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.UserAccountMode.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.userAccountMode.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.UserAccountMode.toString(),
                    type = 0,
                    value = userSettingsJson.userAccountMode.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // TerminationAlarm updates the stored key only.
        if (userSettingsJson.terminationAlarm != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.TerminationAlarm.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.terminationAlarm.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.TerminationAlarm.toString(),
                    type = 0,
                    value = userSettingsJson.terminationAlarm.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // CompatibilityCheck is refreshed independently of the guide URL.
        if (userSettingsJson.compatibilityCheck != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.CompatibilityCheck.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.compatibilityCheck.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.CompatibilityCheck.toString(),
                    type = 0,
                    value = userSettingsJson.compatibilityCheck.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // CompatibilityGuideURL is upserted as text.
        if (userSettingsJson.compatibilityGuideURL != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.CompatibilityGuideURL.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.compatibilityGuideURL.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.CompatibilityGuideURL.toString(),
                    type = 0,
                    value = userSettingsJson.compatibilityGuideURL.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // VitCPuckGen is refreshed separately from PuckGens.
        if (userSettingsJson.vitCPuckGen != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.VitCPuckGen.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.vitCPuckGen.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.VitCPuckGen.toString(),
                    type = 0,
                    value = userSettingsJson.vitCPuckGen.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // AltGlucoseScreens is upserted when present.
        if (userSettingsJson.altGlucoseScreens != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.AltGlucoseScreens.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.altGlucoseScreens.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.AltGlucoseScreens.toString(),
                    type = 0,
                    value = userSettingsJson.altGlucoseScreens.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // UserThresholds is stored via toString(), the same text form the rebuild writes.
        if (userSettingsJson.userThresholds != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.UserThresholds.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.userThresholds.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.UserThresholds.toString(),
                    type = 0,
                    value = userSettingsJson.userThresholds.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // UsabilityResearch is refreshed when present.
        if (userSettingsJson.usabilityResearch != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.UsabilityResearch.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.usabilityResearch.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.UsabilityResearch.toString(),
                    type = 0,
                    value = userSettingsJson.usabilityResearch.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // Crashlytics is upserted as a stored value only.
        if (userSettingsJson.crashlytics != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.Crashlytics.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.crashlytics.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.Crashlytics.toString(),
                    type = 0,
                    value = userSettingsJson.crashlytics.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // ExtraAccountInfo is refreshed as text.
        if (userSettingsJson.extraAccountInfo != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.ExtraAccountInfo.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.extraAccountInfo.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.ExtraAccountInfo.toString(),
                    type = 0,
                    value = userSettingsJson.extraAccountInfo.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // ZipCodeCountry is upserted on its own presence check.
        if (userSettingsJson.zipCodeCountry != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.ZipCodeCountry.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.zipCodeCountry.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.ZipCodeCountry.toString(),
                    type = 0,
                    value = userSettingsJson.zipCodeCountry.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // AppMessaging, its API key and its SDK endpoint are each refreshed independently.
        if (userSettingsJson.appMessaging != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.AppMessaging.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.appMessaging.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.AppMessaging.toString(),
                    type = 0,
                    value = userSettingsJson.appMessaging.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // AppMessagingAPIKey is upserted as received.
        if (userSettingsJson.appMessagingAPIKey != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.AppMessagingAPIKey.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.appMessagingAPIKey.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.AppMessagingAPIKey.toString(),
                    type = 0,
                    value = userSettingsJson.appMessagingAPIKey.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // AppMessagingSDKEndpoint is the last settings field refreshed.
        if (userSettingsJson.appMessagingSDKEndpoint != null) {
            val config = AppConfigManager
                .findAppConfig(
                    AppConfigConstKeys.UserSettingsKeys.AppMessagingSDKEndpoint.toString()
                )
            if (config != null) {
                config.configType = 0
                config.source = BuildType.RUNTIME.rawValue
                config.configValue = userSettingsJson.appMessagingSDKEndpoint.toString()
                AppConfigManager.update(config)
            } else {
                AppConfigManager.saveConfig(
                    name = AppConfigConstKeys.UserSettingsKeys.AppMessagingSDKEndpoint.toString(),
                    type = 0,
                    value = userSettingsJson.appMessagingSDKEndpoint.toString(),
                    source = BuildType.RUNTIME
                )
            }
        }

        // Returned even when every field was null and nothing was written.
        return true
    }

    /**
     * Turns a false result from setAssetListConfigFromServer, from a null fetch or a caught
     * exception, into an IllegalStateException. The original exception was only printed and is not
     * attached as the cause.
     */
    override fun loadAssetConfigFromServer() {
        if (!setAssetListConfigFromServer())
            throw IllegalStateException("Failed to load asset configuration")
    }

    /**
     * Always asks for the signed-in variant of the system config. Store exceptions are not caught
     * here or below and reach the caller unchanged.
     */
    override fun loadConfigFromServer() {
        if (!setSystemConfigFromServer(isSignedInConfig = true))
            throw IllegalStateException("Failed to load dynamic/server configurations")
    }

    /**
     * Throws only for a null settings response. Writes made before an exception are not undone
     * here, so a failed rebuild can leave alarm rules added but settings keys unwritten.
     */
    override fun rebuildConfig() {
        if (!setUserSettingsStatic())
            throw IllegalStateException("Failed to load static configurations")
    }

    /**
     * Runs the in-place refresh. Besides the stored keys, a recognised unit also changes
     * GlucoseSettings.glucoseUnit and resets the alarm engine before this returns.
     */
    override fun setUpdatedUserSettingsStatic() {
        if (!updateUserSettingsStatic())
            throw IllegalStateException("Failed to update static configurations")
    }
}
