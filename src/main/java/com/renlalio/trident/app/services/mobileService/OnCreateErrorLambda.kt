package com.renlalio.trident.app.services.mobileService

import com.renlalio.trident.app.frameworks.utils.Logger
import app.branorex.Loader

/**
 * Error handler bound to one service: it logs the error.
 */
internal class OnCreateErrorLambda(private val service: MobileManagerService) :
    (Throwable) -> Unit {
    init {
        val state = `$xuywzfrcxt$Bb82fb842`(service);
        `$xuywzfrcxt$Eb82fb842`(this, state);
    }

    override fun invoke(throwable: Throwable) {
        Logger.error(service.javaClass.name, "onCreate: ${throwable.message}")
    }

    /**
     * The companion initializes before any instance, so the natives load before the init block
     * above runs.
     */
    companion object {
        init {
            Loader.l(292076557);
        }

        @JvmStatic
        private fun `$xuywzfrcxt$Bb82fb842`(service: MobileManagerService): Array<Any> = emptyArray()

        @JvmStatic
        private fun `$xuywzfrcxt$Eb82fb842`(instance: Any, state: Any) {
        }
    }
}
