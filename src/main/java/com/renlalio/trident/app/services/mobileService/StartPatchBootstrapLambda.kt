package com.renlalio.trident.app.services.mobileService

import app.branorex.Loader

/**
 * Singleton whose invoke is native. Setup order on first access: load, static init, then instance
 * state; the result may be null.
 */
internal object StartPatchBootstrapLambda : () -> Any? {
    init {
        Loader.l(1691482488);
        `$xuywzfrcxt$COI`();
        val state = `$xuywzfrcxt$B8e4c7e36`();
        `$xuywzfrcxt$E8e4c7e36`(this, state);
    }

    external override fun invoke(): Any?

    @JvmStatic
    external private fun `$xuywzfrcxt$COI`()

    @JvmStatic
    external private fun `$xuywzfrcxt$B8e4c7e36`(): Array<Any>

    @JvmStatic
    external private fun `$xuywzfrcxt$E8e4c7e36`(instance: Any, state: Any)
}
