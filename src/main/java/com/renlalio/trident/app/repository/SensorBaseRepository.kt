/*
 * Turns sensor, alarm and app-core bus events into Kotlin flows, and passes a few sensor queries
 * through to SensorManager. Each flow method builds a callbackFlow that registers a listener for
 * one event class on the shared bus under the caller's receiverId. The listener filters or maps
 * what arrives and pushes it with trySend, then finalizeFlow keeps the producer alive until the
 * collector stops. The builder block runs again on each collection, so every collection registers
 * again with the same receiverId. All flows are typed Flow<Any?>, so collectors must type-check
 * each element.
 */
package com.renlalio.trident.app.repository

import android.util.Log
import com.renlalio.trident.app.core.AppCoreEvents.ACApplicationStateChangeEvent
import com.renlalio.trident.app.core.AppCoreEvents.ACCurrentReadingChangeEvent
import com.renlalio.trident.app.core.AppCoreEvents.ACEvent
import com.renlalio.trident.app.core.AppCoreEvents.ACPhoneStateChangeEvent
import com.renlalio.trident.app.core.AppCoreEvents.ACSensorStateChangeEvent
import com.renlalio.trident.app.core.state.application.ApplicationStatus
import com.renlalio.trident.app.database.managers.SensorManager
import com.renlalio.trident.app.entities.SensorEntity
import com.renlalio.trident.app.frameworks.alarms.events.AMEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMNoMeasurementEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMSensorWearDurationUpdateEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMSensorWarmingUpEvent
import glucose.DBHistoricalRecordsAvailableEvent
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn

/**
 * Singleton with no state of its own; the bus and coroutine context come from BaseRepository's
 * getBus() and getScope().
 */
object SensorBaseRepository:BaseRepository() {

    /**
     * The tag is the fully qualified class name of this object.
     */
    private val TAG = javaClass.name


    // Suspends until the flow is closed, cancelling the producer scope on close.
    private suspend fun ProducerScope<Any>.finalizeFlow(receiverId: String) {
        // awaitClose suspends here until the channel closes or the collector cancels, so the lines
        // below it run only after closing.
        awaitClose { cancel() }
        // This handler is registered after the channel has already closed, and
        // SendChannel.invokeOnClose runs such a handler at once, so the log line appears right at
        // close.
        invokeOnClose {
            Log.d(TAG, "Closed Flow channel for receiverId $receiverId")
        }
    }



    /**
     * Returns SensorManager's result as it is; a null means SensorManager gave no sensor.
     */
    fun getCurrentSensor() : SensorEntity?{
        return SensorManager.getSensorFromLastEvent()
    }



    fun getAlarmServiceEventsAsFlow(receiverId:String): Flow<Any?> {
        // callbackFlow throws IllegalStateException if its block returns without awaitClose, which
        // finalizeFlow supplies as the last step.
        return callbackFlow<Any?>{
            // Every AMEvent subtype is forwarded without filtering.
            getBus().registerEvent(receiverId, AMEvent::class.java, false){
                Log.i(TAG, "AMEvent $it")
                // trySend never suspends the bus callback. Its result is discarded, so an element
                // the channel cannot take is not retried.
                trySend(it)
            }
            finalizeFlow(receiverId)
        }.flowOn(getScope())
    }



    fun getBannerAndGraphEventsAsFlow(receiverId: String):Flow<Any?>{
        return callbackFlow {

            // Only three ACEvent subtypes are forwarded. Any other subtype, including
            // ACApplicationStateChangeEvent, is dropped without a log.
            getBus().registerEvent(receiverId, ACEvent::class.java, false){
                when (it){
                    is ACCurrentReadingChangeEvent -> {
                        Log.i(TAG, "ACCurrentReadingChangeEvent lc ${it.lifeCount} currentGlucose ${it.currentGlucose} readingTimeUTC ${it.readingTimeUTC} ${it.readingTimeUTC.time}")
                        trySend(it)
                    }
                    is ACPhoneStateChangeEvent -> {
                        Log.i(TAG, "ACPhoneStateChangeEvent $it")
                        trySend(it)
                    }
                    is ACSensorStateChangeEvent -> {
                        Log.i(TAG, "ACSensorStateChangeEvent $it")
                        trySend(it)
                    }
                }

            }
            finalizeFlow(receiverId)
        }.flowOn(getScope())

    }


    fun getDBHistoricalRecordsAvailableEventAsFlow(receiverId: String):Flow<Any?>{
        return callbackFlow {
            getBus().registerEvent(receiverId, DBHistoricalRecordsAvailableEvent::class.java, false){
                // The type check lets through only the registered class, so anything else the bus
                // delivers is ignored.
                if (it is DBHistoricalRecordsAvailableEvent){
                    Log.i(TAG, "DBHistoricalRecordsAvailableEvent initialLifeCount ${it.initialLifeCount} totalReadings ${it.totalReadings}")
                    trySend(it)
                }

            }
            finalizeFlow(receiverId)
        }.flowOn(getScope())
    }



    fun isSensorConnected() : Boolean{
        return SensorManager.isSensorWarmingUp()
    }

    fun isSensorWarmingUp() : Boolean = SensorManager.isSensorWarmingUp()



    fun getSensorSignalLossAndAlarmServiceEventAsFlow(receiverId: String):Flow<Any?>{
        return callbackFlow {
            // The when only picks a debug log for two subtypes. The send below runs for every
            // AMEvent that arrives, whatever its subtype.
            getBus().registerEvent(receiverId, AMEvent::class.java, false){
                when(it){
                    is AMNoMeasurementEvent -> {
                        Log.d(TAG, "AMNoMeasurementEvent")
                    }
                    is AMSensorWearDurationUpdateEvent -> {
                        Log.d(TAG, "AMSensorWearDurationUpdateEvent")
                    }
                    else ->{
                        //Nothing
                    }
                }
                trySend(it)
            }
            finalizeFlow(receiverId)
        }.flowOn(getScope())
    }


    fun getSensorStateEventsAsFlow(receiverId: String) : Flow<Any?> {
        return callbackFlow {
            Log.i(TAG, "getSensorStateEventsAsFlow")
            // Sensor-state events are emitted as event objects, but application-state events are
            // reduced to their status value.
            getBus().registerEvent(receiverId, ACEvent::class.java, false){
                when (it){
                    is ACSensorStateChangeEvent -> {
                        Log.i(TAG, "getSensorStateEventsAsFlow $receiverId ACSensorStateChangeEvent $it")
                        trySend(it)
                    }
                    is ACApplicationStateChangeEvent -> {
                        Log.i(TAG, "getSensorStateEventsAsFlow ACApplicationStateChangeEvent $it")
                        // Only the seven listed statuses are emitted, as the bare
                        // ApplicationStatus constant rather than the event. For example, an event
                        // with APPSTATEPATCHWARMUP emits ApplicationStatus.APPSTATEPATCHWARMUP.
                        when(it.applicationStatus){
                            ApplicationStatus.APPSTATEPATCHPAIRED -> {
                                trySend(ApplicationStatus.APPSTATEPATCHPAIRED)
                            }
                            ApplicationStatus.APPSTATEPATCHENDED -> {
                                trySend(ApplicationStatus.APPSTATEPATCHENDED)
                            }
                            ApplicationStatus.APPSTATEPATCHERROR -> {
                                trySend(ApplicationStatus.APPSTATEPATCHERROR)
                            }
                            ApplicationStatus.APPSTATEFIRSTINIT -> {
                                trySend(ApplicationStatus.APPSTATEFIRSTINIT)
                            }
                            ApplicationStatus.APPSTATELOGGEDIN -> {
                                trySend(ApplicationStatus.APPSTATELOGGEDIN)
                            }
                            ApplicationStatus.APPSTATENOPATCH -> {
                                trySend(ApplicationStatus.APPSTATENOPATCH)
                            }

                            ApplicationStatus.APPSTATEPATCHWARMUP -> {
                                trySend(ApplicationStatus.APPSTATEPATCHWARMUP)
                            }
                            // A null status is logged and nothing is emitted.
                            null -> {
                                Log.i(TAG, "getSensorStateEventsAsFlow ApplicationStatus null")
                            }
                            else -> {
                                //other states are not forwarded
                            }
                        }
                    }
                    else ->{
                        //nothing todo here
                    }
                }
            }
            finalizeFlow(receiverId)
        }.flowOn(getScope())
    }

    /**
     * Emits each [AMSensorWarmingUpEvent], carrying the remaining warm-up minutes.
     */
    fun getWarmupCountDownAsFlow(receiverId: String):Flow<Any?>{
        return callbackFlow{
            getBus().registerEvent(receiverId, AMSensorWarmingUpEvent::class.java, false){
                // The cast relies on the bus delivering only the registered class to this
                // listener. The minutes value is read only for the log, and the whole event is
                // sent.
                val remainingMinutes = (it as AMSensorWarmingUpEvent).remainingMinutes
                Log.i(TAG, "AMSensorWarmingUpEvent remainingMinutes $remainingMinutes")
                trySend(it)
            }
            // The flow stays registered until the collector cancels; no countdown end closes it.
            finalizeFlow(receiverId)
        }.flowOn(getScope())
    }



}
