package com.renlalio.trident.app.services.sendTroubleshootingDataService

import app.network.ApiClientFactory
import app.branorex.Loader

/**
 * Creates the network module of [SendTroubleshootingDataService] on first use.
 */
object NetworkModuleFactory : () -> ApiClientFactory {
    /**
     * The service's lazy delegate calls this, at most once per service instance.
     */
    override fun invoke(): ApiClientFactory = ApiClientFactory()

    init {
        Loader.l(-615948250)
    }
}
