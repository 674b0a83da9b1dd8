/*
 * Holds the app's shared services in one instance reached through INSTANCE, which Bootstrapper
 * supplies on first use. Most services are lazy and built once on first access. The shared
 * ApiClientFactory supplies Gson for storage and creates the labeling and Numera API clients. The
 * lifecycle monitor is built at construction, and its listener passes each app open, close,
 * foreground and background event to every entry of managerList, in list order.
 */
package com.renlalio.trident.app.services

import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.core.appConfig.AppConfigConstants
import com.renlalio.trident.app.frameworks.ui.activities.AbbottActivityLifecycleListener
import com.renlalio.trident.app.frameworks.ui.activities.AbbottActivityLifecycleMonitor
import com.renlalio.trident.app.services.analytics.AnalyticsManager
import com.renlalio.trident.app.services.labeling.DistributionServerLabelingService
import com.renlalio.trident.app.services.labeling.LabelingServerApi
import com.renlalio.trident.app.services.labeling.LabelingService
import com.renlalio.trident.app.services.numera.NumeraWebApi
import com.renlalio.trident.app.services.sound.TridentSoundController
import com.renlalio.trident.app.startup.Bootstrapper
import app.network.ApiClientFactory
import app.norrenix.StartUpManager

class ServiceDirectory(val application: TridentMainApplication) :
    ApplicationServices {

    companion object {

        @JvmStatic
        val INSTANCE: ServiceDirectory
                by lazy { Bootstrapper.getServiceDirectory() }
    }

    private val managerList = mutableListOf<AbbottActivityLifecycleListener>()

    val networkModule: ApiClientFactory by lazy {
        ApiClientFactory()
    }

    /**
     * First access also creates networkModule if no other service has yet.
     */
    val labelingService: LabelingService by lazy {
        val api = networkModule.createApi(AppConfigConstants.LABELING_SERVER_URL, LabelingServerApi::class.java)
        DistributionServerLabelingService(application, api, Bootstrapper.getLabelingUtil())
    }

    val storageService: StorageService by lazy {
        StorageService(application, networkModule.gson)
    }

    val analyticsManager: AnalyticsManager by lazy {
        AnalyticsManager.instance(application)
    }

    /**
     * Needs the system configuration and its URL at first access; if either is null the !! throws,
     * and since lazy caches no failed result, the next access tries again.
     */
    private val realNumeraApi: NumeraWebApi by lazy {
        networkModule.createApi(
            StartUpManager.INSTANCE.getSystemConfiguration()?.newYuUrl!!,
            NumeraWebApi::class.java
        )
    }

    private val mockedNumeraApi: NumeraWebApi by lazy {
        networkModule.createDebugApi("http://localhost/", NumeraWebApi::class.java)
    }

    /**
     * Callers get the same cached client on every call.
     */
    override fun numeraWebApi(): NumeraWebApi {
        // The mock flag is read, but the real API is always returned
        ApiClientFactory.useMockApi
        return realNumeraApi
    }

    val soundController: TridentSoundController by lazy {
        TridentSoundController(application)
    }

    private val abbottActivityLifecycleListener = object : AbbottActivityLifecycleListener {
        override fun onAppOpened() {
            for (item in managerList) {
                item.onAppOpened()
            }
        }

        override fun onAppClosed() {
            for (item in managerList) {
                item.onAppClosed()
            }
        }

        override fun onAppGotoForeground() {
            for (item in managerList) {
                item.onAppGotoForeground()
            }
        }

        override fun onAppGotoBackground() {
            for (item in managerList) {
                item.onAppGotoBackground()
            }
        }
    }

    /**
     * Declared after the listener because property initializers run in order; moved above it, the
     * listener would still be null when passed to the builder.
     */
    var abbottActivityLifecycleMonitor =
        AbbottActivityLifecycleMonitor.Builder(application).withListener(abbottActivityLifecycleListener).build()


}
