package com.renlalio.trident.app.core.AppCoreEvents

import com.renlalio.trident.app.frameworks.eventbus.Event

/**
 * Class used for sharing events between the different modules of the app
 */
open class ACEvent() : Event() {
    /**
     * Defaults to the full class name, while toString gives only the simple name.
     */
    open var debugDescription: String = javaClass.name

    override fun toString(): String {
        return javaClass.simpleName
    }

    companion object {
        const val EVENT_ID = "ACEVENT"
    }
}
