package com.renlalio.trident.app.services.mobileService

import app.branorex.Loader

/**
 * Singleton: the log message of the service's checkPatchBootstrap.
 */
internal object CheckPatchBootstrapLambda : () -> Any? {
    init {
        Loader.l(-1923425647);
        `$xuywzfrcxt$COI`();
        val state = `$xuywzfrcxt$B50c4cfdc`();
        `$xuywzfrcxt$E50c4cfdc`(this, state);
    }

    /**
     * The result may be null.
     */
    override fun invoke(): Any? = "MobileManagerService checkPatchBootstrap"

    @JvmStatic
    private fun `$xuywzfrcxt$COI`() {
    }

    @JvmStatic
    private fun `$xuywzfrcxt$B50c4cfdc`(): Array<Any> = emptyArray()

    @JvmStatic
    private fun `$xuywzfrcxt$E50c4cfdc`(instance: Any, state: Any) {
    }
}
