package com.renlalio.trident.app.services.mobileService

import app.branorex.Loader

/**
 * Singleton whose invoke is native. Setup order on first access: load, static init, then instance
 * state.
 */
internal object OnCreateLambda : () -> Any? {
    init {
        Loader.l(-527646796);
        `$xuywzfrcxt$COI`();
        val state = `$xuywzfrcxt$B2a8bed4b`();
        `$xuywzfrcxt$E2a8bed4b`(this, state);
    }

    external override fun invoke(): Any?

    @JvmStatic
    external private fun `$xuywzfrcxt$COI`()

    @JvmStatic
    external private fun `$xuywzfrcxt$B2a8bed4b`(): Array<Any>

    @JvmStatic
    external private fun `$xuywzfrcxt$E2a8bed4b`(instance: Any, state: Any)
}
