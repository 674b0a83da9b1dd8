package com.renlalio.trident.app.core.appConfig

import android.content.Context
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.startup.Bootstrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RequestAppConfig(
    private val context: Context
) : IAppConfigParser {

    private var userSettings: UserSettings? = null
    private var systemConfig: SystemConfiguration? = null

    private var userSettingsStatic: UserSettings? = null
    private var systemConfigStatic: SystemConfiguration? = null
    private var alarmConfigStatic: AlarmConfig? = null

    private var assetListConfig:AssetListConfig?=null
    private var alarmConfig: AlarmConfig? = null

    /**
     * Each flag records only the outcome of the most recent attempt at that source.
     */
    private var flagAssetsConfigLoadComplete: Boolean = false
    private var flagServerConfigLoadComplete: Boolean = false

    /**
     * Downloads the asset list and the system configuration from the labeling service.
     * @return A result object with the following status:
     * **Synchronous API failure:** AppConfigJsonResult.FailureRemote object that wraps an error that
     * can be used for detailed logging and validating the root cause of failure
     * **Synchronous API success:** AppConfigJsonResult.Success object that indicates configuration has
     * downloaded successfully
     */
    private suspend fun readDynamicConfigFromServer(): AppConfigJsonResult {
        // The labeling service calls block, so they run on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            try {
                // The asset list is requested with the country code from userSettingsStatic, so
                // the static read must have succeeded first. A missing country code throws here
                // and is reported as FailureRemote.
                val labelingService = Bootstrapper.getServiceDirectory().labelingService
                //Step2:Fetch the asset list config
                assetListConfig = labelingService.getAssetListConfig(userSettingsStatic!!.countryCode!!)
                // A null asset list is turned into an exception so that it takes the same
                // FailureRemote path as a network error.
                if(assetListConfig == null) {
                    throw Exception("Unable to Fetch Asset List config")
                }
                //Step3:Fetch the System Config information
                systemConfig = labelingService.getConfigFile(assetListConfig?.updateLocalePlaceholders(context)?.Configuration)

                flagServerConfigLoadComplete = true
                AppConfigJsonResult.Success
            } catch (e: Throwable) {
                e.printStackTrace()
                // This resets the flag so that a failed retry does not leave an earlier success
                // standing.
                flagServerConfigLoadComplete = false
                val t = Throwable("Dynamic Load  Failure", e)
                val result = AppConfigJsonResult.FailureRemote(t)
                Logger.error("RequestAppConfig", "Failure: App Config JSON download Error")
                result
            }
        }
    }

    /**
     * Reads the static pre-defined build configuration into userSettingsStatic.
     * @return A result object with the following status:
     * **Synchronous Local READ failure:** AppConfigJsonResult.Failure object that wraps an exception can
     * be used for detailed logging and validating the failure
     * **Synchronous Local READ success:** AppConfigJsonResult.Success object that indicates the values
     * have been read successfully
     */
    private fun readStaticConfigFromAssets(): AppConfigJsonResult {
        return try {
            userSettingsStatic = getStaticValuesFromBuild()
            flagAssetsConfigLoadComplete = true
            AppConfigJsonResult.Success
        } catch (e: Exception) {
            flagAssetsConfigLoadComplete = false
            val t = Throwable("Static Load Failure", e)
            AppConfigJsonResult.Failure(t)
        }
    }

    override fun getAlarmConfigJSON(isDynamic: Boolean): AlarmConfig? {
        // isDynamic set to true selects the server-side field, and false selects the build-time
        // field.
        return if (isDynamic) alarmConfig else alarmConfigStatic
    }

    override fun getAssetListConfigJSON(): AssetListConfig? {
        return assetListConfig
    }


    /**
     * Reads both dynamic and static configurations and determines whether both are valid.
     * **Asynchronous Task failure:** A result of either AppConfigJsonResult.FailureRemote when read
     * over API and AppConfigJsonResult.Failure when read from local storage. These objects wrap an
     * exception that can be used for detailed logging and validating the specific issue with either read
     * **Asynchronous Task success:** A Result of result object of AppConfigJsonResult.Success
     */
    override suspend fun getStaticAndDynamicConfig(): AppConfigJsonResult {
        return withContext(Dispatchers.IO) {
            // Static must come first because the dynamic read depends on userSettingsStatic.
            val configResultStatic = readStaticConfigFromAssets()
            // Failure means the local read failed and FailureRemote means the server read failed,
            // so callers can tell which source broke.
            if (configResultStatic is AppConfigJsonResult.Failure) {
                // The static read failed, so the server is not queried
                return@withContext configResultStatic
            }
            readDynamicConfigFromServer()
        }
    }

    /**
     * The arguments are positional, so their order must match the UserSettings constructor
     * exactly. Reordering them silently shifts values into the wrong fields.
     */
    fun getStaticValuesFromBuild(): UserSettings {
        return UserSettings(
            false,
            false,
            "appNameValue_lower",
            true,
            "DE",
            "1",
            "both",
            true,
            false,
            true,
            false,
            false,
            false,
            720,
            false,
            true,
            "05021791002733",
            "Example Company Ltd.\nExample Road\nExample Town\nAB1 2CD, UK",
            true,
            true,
            false,
            false,
            false,
            false,
            false,
            "72101-01",
            20160,
            false,
            true,
            true,
            true,
            true,
            false,
            55,
            false,
            250,
            false,
            70,
            false,
            false,
            "www.webshop.example/redirects/app-webshop-link-DE",
            "0, 1",
            "https://distribution.example/distribution/fxaa20.aspx?product=m_fsl3_CompatibleSensor&version=3.3.0&os=android&region=DE&language=xx_yy",
            true,
            true,
            false,
            null,
            null,
            null,
            null,
            null,
            90,
            false,
            false,
            true,
            true,
            false,
            0,
            null,
            false,
            "",
            "0",
            false,
            false,
            3,
            1,
            false,
            "",
            true,
            "BRAZE_API_KEY_PLACEHOLDER",
            "sdk.fra-02.braze.eu"
        )
    }

    /**
     * @return A userSettings JSON model object as defined in the default assets configuration schema
     */
    override fun getUserSettingJSON(isDynamic: Boolean): UserSettings? {
        return if (isDynamic) userSettings else userSettingsStatic
    }

    /**
     * @return A system configuration JSON object
     */
    override fun getSystemConfigJSON(isDynamic: Boolean): SystemConfiguration? {
        return if (isDynamic)systemConfig
        else systemConfigStatic
    }
}
