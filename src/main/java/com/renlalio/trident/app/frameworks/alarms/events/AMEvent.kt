/*
 * Base type for alarm events on the event bus: toString reports the runtime subclass's simple
 * name, and the companion's init calls Loader.l once when the class loads.
 */
package com.renlalio.trident.app.frameworks.alarms.events

import com.renlalio.trident.app.frameworks.eventbus.Event

import app.branorex.Loader

open class AMEvent : Event() {

    override fun toString(): String = javaClass.simpleName

    companion object {
        /** Identifier of this event type. */
        @JvmField
        var EVENT_ID: String? = null

        init {
            Loader.l(1631761210)
            `$demo$COI`()
        }

        @JvmStatic
        private fun `$demo$COI`() {}
    }
}
