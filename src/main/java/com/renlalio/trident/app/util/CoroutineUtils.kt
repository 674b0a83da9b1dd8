package com.renlalio.trident.app.util

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

object CoroutineUtils {

    /**
     * Creates a main-thread CoroutineScope carrying the given name for debugging purposes.
     */
    @JvmStatic
    fun createNamedScope(name: String): CoroutineScope {
        // Each call makes a fresh scope. Because MainScope holds a SupervisorJob, one failing
        // child does not cancel the other children.
        return MainScope() + CoroutineName(name)
    }

    /**
     * Launches a coroutine with a delay before executing the given function.
     */
    fun launchWithDelay(
        delayMillis: Long,
        dispatcher: CoroutineDispatcher = Dispatchers.IO,
        block: () -> Unit
    ): Job {
        // A new scope is made per call, so the returned Job is the only handle for cancelling it.
        // Cancelling before the delay ends means block never runs.
        return CoroutineScope(dispatcher).launch {
            delay(delayMillis)
            block()  // Call the function after the delay
        }
    }

    /**
     * A structured utility for creating coroutine jobs.
     * Supports custom CoroutineScope and different dispatchers.
     */
    object Jobs {

        /**
         * Launches a job in the custom scope with a given dispatcher.
         * @param scope The CoroutineScope to launch the job in.
         * @param func The function to execute.
         * @param dispatcher The dispatcher for coroutine execution.
         */
        private fun launchJobOn(
            scope: CoroutineScope,
            func: () -> Unit,
            dispatcher: CoroutineDispatcher
        ): Job {
            val logMessage: () -> String = { "ASYNC - createJob" }
            // The dispatcher given here overrides the scope's own Main dispatcher.
            return scope.launch(dispatcher, block = { func() })
        }

        /**
         * Launches a job on the Main (UI) thread in a custom scope.
         * @param func The function to execute.
         */
        @JvmStatic
        fun createJob(
            func: () -> Unit
        ): Job {
            val logMessage: () -> String = { "ASYNC - createJobUI" }
            // Every job gets its own scope named "createJobUI", which shows up in coroutine debug
            // names.
            return launchJobOn(createNamedScope("createJobUI"), func, Dispatchers.Main)
        }
    }
}
