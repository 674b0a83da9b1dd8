package com.renlalio.trident.app.services.mobileService

import com.renlalio.trident.app.frameworks.mobileservices.MSDevice
import com.renlalio.trident.app.frameworks.mobileservices.MSEvent
import com.renlalio.trident.app.frameworks.mobileservices.MSLogType
import com.renlalio.trident.app.frameworks.mobileservices.iServiceAdaptorCallback
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.frameworks.utils.Logger
import java.util.Date
import app.branorex.Loader

/**
 * Forwards the adaptor's events to the app's event bus, and its logs, errors and terminations to
 * the app's log.
 */
class ServiceAdaptorCallback : iServiceAdaptorCallback {
    companion object {
        init {
            Loader.l(-1790077538);
        }
    }

    override fun onLog(type: MSLogType, date: Date, tag: String, message: String) {
        when (type) {
            MSLogType.ERROR -> Logger.error(tag, message)
            MSLogType.WARNING -> Logger.warn(tag, message)
            MSLogType.DIAGNOSTIC -> Logger.diagnoseLog(tag, message)
            else -> Logger.debug(tag, message)
        }
    }

    override fun onEvent(event: MSEvent) {
        EventBus.getInstance().sendEvent(event)
    }

    /**
     * The device may be null, and the error arrives as a raw integer code.
     */
    override fun onError(
        device: MSDevice?,
        error: Int
    ) {
        Logger.error(javaClass.name, "Device ${device?.address} error $error")
    }

    override fun onTerminate(device: MSDevice?) {
        Logger.debug(javaClass.name, "Device ${device?.address} terminated")
    }
}
