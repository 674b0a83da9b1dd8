package com.renlalio.trident.app.services.mobileService

import app.branorex.Loader

/**
 * Error handler bound to one service. The service is handed to native state setup at construction.
 */
internal class OnCreateErrorLambda(private val service: MobileManagerService) :
    (Throwable) -> Unit {
    init {
        val state = `$xuywzfrcxt$Bb82fb842`(service);
        `$xuywzfrcxt$Eb82fb842`(this, state);
    }

    external override fun invoke(throwable: Throwable)

    /**
     * The companion initializes before any instance, so the natives load before the init block
     * above runs.
     */
    companion object {
        init {
            Loader.l(292076557);
        }

        @JvmStatic
        external private fun `$xuywzfrcxt$Bb82fb842`(service: MobileManagerService): Array<Any>

        @JvmStatic
        external private fun `$xuywzfrcxt$Eb82fb842`(instance: Any, state: Any)
    }
}
