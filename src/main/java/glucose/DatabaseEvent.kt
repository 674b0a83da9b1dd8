/*
 * Base class for these events; its text form is the concrete subclass's simple name, such as
 * DBHistoricalRecordsAvailableEvent.
 */
package glucose

import com.renlalio.trident.app.frameworks.eventbus.Event

/**
 * Base of the events the database layer sends on the event bus when it has stored sensor data.
 */
abstract class DatabaseEvent : Event() {
    override fun toString(): String = javaClass.simpleName
}
