/*
 * Loads app configuration in two stages on the Default dispatcher: a RequestAppConfig fetches
 * static and dynamic config, and only if that succeeds does an AppConfigLoader built on the same
 * lookup fill the database and pull the asset and server config. The caller gets back a single
 * AppConfigJsonResult from whichever stage ran last.
 */
package com.renlalio.trident.app.core.appConfig

import android.content.Context
import com.renlalio.trident.app.util.AppUtils
import com.renlalio.trident.app.views.viewModels.core.AppConstants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AppConfigSetup : IAppConfigSetup {

    private val TAG                                 = AppConfigSetup::class.java.name

    /***
     * Just a console sign of entering to the App;
     * the lines are built but not written anywhere
     *
     */
    private fun logSessionEntry(context: Context) {

        val countryCode         = AppUtils.getCountryCode()
        val countryName         = AppConstants.getLocalizedCountryName(context, countryCode)

        val openingDivider      = { "--------------------------------------------------" }
        val versionLine         = "Software Full Version :  " + "3.6.0.11193"
        val countryLine         = "CountryName : " + countryName
        val closingDivider      = { "--------------------------------------------------" }
    }


    /***
     * It populates the config from the backend
     *
     */
    private fun populateDatabaseWithConfigs(loader: AppConfigLoader, useUpdateFromStatic:Boolean) : AppConfigJsonResult {
        // Any Exception thrown by the steps below becomes a Failure carrying it, so loadConfig
        // receives a result instead of an exception.
        return try {
            if(useUpdateFromStatic) {
                loader.setUpdatedUserSettingsStatic()
            } else {
                loader.rebuildConfig()
            }
            // Both server loads run after the static update or the rebuild, in either branch.
            loader.loadAssetConfigFromServer()
            loader.loadConfigFromServer()
            AppConfigJsonResult.Success
        }catch (ex: Exception) {
            AppConfigJsonResult.Failure(ex)
        }
    }

    /***
     * It kicks off the config sequence
     */
    override suspend fun loadConfig(context: Context, update:Boolean): AppConfigJsonResult  {

        return withContext(Dispatchers.Default) {
            val appConfigLookup         = RequestAppConfig(context)

            var appConfigJsonResult = appConfigLookup.getStaticAndDynamicConfig()

            // A failed fetch is returned unchanged, and neither database population nor session
            // logging happens.
            if (appConfigJsonResult is AppConfigJsonResult.Success) {
                // This overwrites the fetch result, so a successful fetch still ends as Failure if
                // population throws.
                appConfigJsonResult           =  populateDatabaseWithConfigs(AppConfigLoader(appConfigLookup), update)

                logSessionEntry(context)
            }

            return@withContext appConfigJsonResult
        }
    }
}
