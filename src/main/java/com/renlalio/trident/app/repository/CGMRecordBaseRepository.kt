/*
 * Turns event-bus callbacks for Libre3 fast data and historical readings into flows keyed by a
 * receiver id. Each collection registers a listener, forwards only the matching event type, then
 * suspends in finalizeFlow until the channel closes.
 */
package com.renlalio.trident.app.repository

import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3FastDataEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3HistoricalReadingEvent
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn

object CGMRecordBaseRepository : BaseRepository() {

    private val TAG = javaClass.name

    private suspend fun finalizeFlow(scope: ProducerScope<Any>, receiverId: String) {
        // Suspending here keeps the callbackFlow block open; callbackFlow throws if its block ends
        // without awaiting close.
        scope.awaitClose {
            scope.cancel()
        }
        scope.invokeOnClose {
            "Closed Flow channel for receiverId $receiverId"
        }
    }

    fun getFastDataAsFlow(receiverId: String): Flow<Any> = callbackFlow {
        getBus().registerEvent(
            receiverId,
            MSLibre3FastDataEvent::class.java,
            false
        ) {
            // Other event types are dropped. trySendBlocking blocks the calling thread while the
            // channel buffer is full.
            if (it is MSLibre3FastDataEvent) {
                trySendBlocking(it)
            }
        }
        finalizeFlow(this, receiverId)
    }.flowOn(getScope())

    fun getHistoricalReadingAsFlow(receiverId: String): Flow<Any> = callbackFlow {
        getBus().registerEvent(
            receiverId,
            MSLibre3HistoricalReadingEvent::class.java,
            false
        ) {
            if (it is MSLibre3HistoricalReadingEvent) {
                trySendBlocking(it)
            }
        }
        finalizeFlow(this, receiverId)
    }.flowOn(getScope())
}
