package com.renlalio.trident.app.services.mobileService

import com.renlalio.trident.app.frameworks.mobileservices.MSDevice
import com.renlalio.trident.app.frameworks.mobileservices.MSEvent
import com.renlalio.trident.app.frameworks.mobileservices.MSLogType
import com.renlalio.trident.app.frameworks.mobileservices.iServiceAdaptorCallback
import java.util.Date
import app.branorex.Loader

/**
 * Forwards adaptor logs, events, errors and terminations to native handlers. The companion init
 * loads those handlers before any instance exists.
 */
class ServiceAdaptorCallback : iServiceAdaptorCallback {
    companion object {
        init {
            Loader.l(-1790077538);
        }
    }

    external override fun onLog(type: MSLogType, date: Date, tag: String, message: String)

    external override fun onEvent(event: MSEvent)

    /**
     * The device may be null, and the error arrives as a raw integer code.
     */
    external override fun onError(
        device: MSDevice?,
        error: Int
    )

    external override fun onTerminate(device: MSDevice?)
}
