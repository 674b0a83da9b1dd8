/*
 * Carries an immutable description, code, type and display flag as an Event, read back through
 * plain getters.
 */
package app.event

import com.renlalio.trident.app.frameworks.eventbus.Event

class StatusEvent(
    private val eventDescription: String,
    private val eventCode: Int,
    private val eventType: Int,
    private val display: Boolean
) : Event() {

    fun getEventCode(): Int {
        return eventCode
    }

    fun getEventDescription(): String {
        return eventDescription
    }

    fun isDisplay(): Boolean {
        return display
    }

    fun getEventType(): Int {
        return eventType
    }

    /**
     * Returns only the class name, so logs show none of the description, code or type.
     */
    override fun toString(): String {
        return StatusEvent::class.java.simpleName
    }
}
