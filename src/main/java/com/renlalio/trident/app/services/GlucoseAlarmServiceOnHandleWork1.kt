/*
 * Has the signature of a suspending block run in a CoroutineScope and holds a Job and an optional
 * completion continuation. Its create, invoke and invokeSuspend are external, so their bodies are
 * native, and the companion calls Loader when it initializes.
 */
package com.renlalio.trident.app.services

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import app.branorex.Loader

internal class GlucoseAlarmServiceOnHandleWork1(
    private val job: Job,
    private val completion: Continuation<*>?
) : Function2<CoroutineScope, Continuation<in Unit>, Any?> {

    external fun create(value: Any?, completion: Continuation<*>): Continuation<Unit>

    external override fun invoke(scope: CoroutineScope, continuation: Continuation<in Unit>): Any?

    external fun invokeSuspend(result: Any?): Any?

    companion object {
        init {
            Loader.l(318403336)
        }
    }
}
