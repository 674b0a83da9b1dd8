package com.renlalio.trident.app.services.mobileService

import app.branorex.Loader

/**
 * Singleton: the log message of the service's onCreate.
 */
internal object OnCreateLambda : () -> Any? {
    init {
        Loader.l(-527646796);
        `$xuywzfrcxt$COI`();
        val state = `$xuywzfrcxt$B2a8bed4b`();
        `$xuywzfrcxt$E2a8bed4b`(this, state);
    }

    override fun invoke(): Any? = "MobileManagerService onCreate"

    @JvmStatic
    private fun `$xuywzfrcxt$COI`() {
    }

    @JvmStatic
    private fun `$xuywzfrcxt$B2a8bed4b`(): Array<Any> = emptyArray()

    @JvmStatic
    private fun `$xuywzfrcxt$E2a8bed4b`(instance: Any, state: Any) {
    }
}
