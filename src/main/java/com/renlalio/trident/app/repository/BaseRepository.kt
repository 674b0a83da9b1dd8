/*
 * Gives repositories a shared event bus, the main-thread coroutine dispatcher, error logging to
 * analytics, and a way to unregister bus events.
 */
package com.renlalio.trident.app.repository

import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.services.ServiceDirectory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Base Class for Repositories
 */
abstract class BaseRepository {
    /**
     * Fetched once per instance; subclasses reach it only through getBus().
     */
    private val bus: EventBus = EventBus.getInstance()

    fun getScope(): CoroutineDispatcher = Dispatchers.Main

    fun getBus() = bus

    fun logError(exception: Exception) {
        exception.printStackTrace()
        // The exception is wrapped, and its string form is sent as an analytics event.
        ServiceDirectory.INSTANCE.analyticsManager.event(ThrowableWrapper(exception).toString())
    }

    /**
     * Unregister event bus with the given event and optional class
     */
    fun unsubscribeFromEventBus(eventName: String, clazz: Class<*>? = null) {
        // With no class, unregisters by event name alone; otherwise it calls the two-argument
        // unRegister.
        if (clazz == null) {
            bus.getEventBus().unRegister(eventName)
        } else bus.getEventBus().unRegister(eventName, clazz)
    }
}
