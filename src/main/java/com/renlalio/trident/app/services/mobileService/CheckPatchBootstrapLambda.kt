package com.renlalio.trident.app.services.mobileService

import app.branorex.Loader

/**
 * Singleton whose invoke is native. On first access it loads, runs static setup, then applies
 * instance state, in that order.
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
    external override fun invoke(): Any?

    @JvmStatic
    external private fun `$xuywzfrcxt$COI`()

    @JvmStatic
    external private fun `$xuywzfrcxt$B50c4cfdc`(): Array<Any>

    @JvmStatic
    external private fun `$xuywzfrcxt$E50c4cfdc`(instance: Any, state: Any)
}
