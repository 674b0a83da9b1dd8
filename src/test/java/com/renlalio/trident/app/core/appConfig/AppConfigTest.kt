/*
 * Runs the app's configuration load against the local server. It then checks that the resulting
 * config returns the values the screens read: strings, a boolean and a full non-empty listing.
 */
package com.renlalio.trident.app.core.appConfig

import com.renlalio.trident.app.StandinServer
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys.UserSettingsKeys
import com.renlalio.trident.app.startup.Bootstrapper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppConfigTest {

    /** The config load the start runs, against the local server stand-in: the screens' keys carry the build's values. */
    @Test
    fun loadedConfigGivesTheValuesTheScreensRead() {
        // Touching baseUrl starts or finds the server before the load reads its address, since
        // this class doesn't extend UsesStandinServer.
        StandinServer.baseUrl
        val result = runBlocking { AppConfigSetup.loadConfig(RuntimeEnvironment.getApplication(), false) }
        assertEquals(AppConfigJsonResult.Success, result)
        // The load leaves its result in Bootstrapper's config, which the assertions below read.
        val config = Bootstrapper.getAppConfig()
        assertEquals("90", config.retrieveConfigurationForKey(UserSettingsKeys.DataRetention.toString()))
        assertEquals("both", config.retrieveConfigurationForKey(UserSettingsKeys.UnitOfMeasure.toString()))
        assertEquals("false", config.retrieveConfigurationForKey(UserSettingsKeys.AltGlucoseScreens.toString()))
        assertEquals("72101-01", config.getConfigString(UserSettingsKeys.SkuNumber.toString()))
        assertEquals(true, config.getConfigBoolean(UserSettingsKeys.ShowCeMark.toString()))
        assertTrue(config.retrieveAllConfiguration(true).isNotEmpty())
    }
}
