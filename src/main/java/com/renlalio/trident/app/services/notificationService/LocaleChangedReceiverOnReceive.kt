/*
 * Holds a Job and acts as a coroutine body that takes a CoroutineScope. Its suspend step, its copy
 * for a new completion and its invocation are all declared external. The public constructor turns
 * the job and completion into a state array through a companion helper. The private constructor
 * takes the superclass arity from index 1 and the completion from index 2 of that array. The
 * companion's Loader.l call runs once, when the class is first initialised.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.renlalio.trident.app.services.notificationService

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import app.branorex.Loader
import app.branorex.Value

internal class LocaleChangedReceiverOnReceive private constructor(
        private val job: Job,
        nativeState: Array<Any?>
) : SuspendLambda((nativeState[1] as Value).i, nativeState[2] as Continuation<Any?>?),
        Function2<CoroutineScope, Continuation<Unit>, Any?> {

    // Arity and completion for the superclass are supplied natively.
    constructor(job: Job, completion: Continuation<Unit>?) :
            this(job, `$xuywzfrcxt$Be6550bd4`(job, completion))

    /**
     * This runs after the SuspendLambda constructor, so the object already has its arity and
     * completion when it and the same state array are passed to the second helper.
     */
    init {
        `$xuywzfrcxt$Ee6550bd4`(this, nativeState)
    }

    public final external override fun invokeSuspend(result: Result<Any?>): Any?
    external override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit>
    external override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any?

    companion object {
        init {
            Loader.l(-844113771)
        }

        @JvmStatic
        private fun `$xuywzfrcxt$Be6550bd4`(job: Job?, completion: Continuation<*>?): Array<Any?> = arrayOf()

        @JvmStatic
        private fun `$xuywzfrcxt$Ee6550bd4`(target: Any?, state: Any?) {}
    }
}
