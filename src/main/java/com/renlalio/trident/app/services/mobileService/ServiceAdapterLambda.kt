package com.renlalio.trident.app.services.mobileService

import com.renlalio.trident.app.frameworks.mobileservices.ServiceAdaptor
import app.branorex.Loader

/**
 * Singleton supplying the ServiceAdaptor. Setup order on first access: load, static init, then
 * instance state.
 */
internal object ServiceAdapterLambda : () -> ServiceAdaptor {
    init {
        Loader.l(-1315731605);
        `$xuywzfrcxt$COI`();
        val state = `$xuywzfrcxt$B03f503eb`();
        `$xuywzfrcxt$E03f503eb`(this, state);
    }

    /**
     * A new adaptor; the service initializes it.
     */
    override fun invoke(): ServiceAdaptor = ServiceAdaptor()

    @JvmStatic
    private fun `$xuywzfrcxt$COI`() {
    }

    @JvmStatic
    private fun `$xuywzfrcxt$B03f503eb`(): Array<Any> = emptyArray()

    @JvmStatic
    private fun `$xuywzfrcxt$E03f503eb`(instance: Any, state: Any) {
    }
}
