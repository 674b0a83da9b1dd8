package com.renlalio.trident.app.services.mobileService

import app.branorex.Loader

/**
 * Singleton: the log message of the service's startPatchBootstrap.
 */
internal object StartPatchBootstrapLambda : () -> Any? {
    init {
        Loader.l(1691482488);
        `$xuywzfrcxt$COI`();
        val state = `$xuywzfrcxt$B8e4c7e36`();
        `$xuywzfrcxt$E8e4c7e36`(this, state);
    }

    override fun invoke(): Any? = "MobileManagerService startPatchBootstrap"

    @JvmStatic
    private fun `$xuywzfrcxt$COI`() {
    }

    @JvmStatic
    private fun `$xuywzfrcxt$B8e4c7e36`(): Array<Any> = emptyArray()

    @JvmStatic
    private fun `$xuywzfrcxt$E8e4c7e36`(instance: Any, state: Any) {
    }
}
