/*
 * Has the same structure as the job lambda, with its own helpers and loader call. The only
 * constructor input is the completion, which a companion helper converts into a state array. The
 * arity comes from index 0 of that array and the completion from index 2. The init block then
 * passes the object and the array to a second helper for setup.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.renlalio.trident.app.services.notificationService

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import app.branorex.Loader
import app.branorex.Value

internal class LocaleChangedReceiverOnReceiveJobInner private constructor(nativeState: Array<Any?>) :
        SuspendLambda((nativeState[0] as Value).i, nativeState[2] as Continuation<Any?>?),
        Function2<CoroutineScope, Continuation<Unit>, Any?> {

    // Arity and completion for the superclass are supplied natively.
    constructor(completion: Continuation<Unit>?) : this(`$xuywzfrcxt$Bd605c0cc`(completion))

    init {
        `$xuywzfrcxt$Ed605c0cc`(this, nativeState)
    }

    /**
     * All three coroutine entry points are external, so resuming, re-creating and invoking this
     * lambda each go outside Kotlin.
     */
    public final external override fun invokeSuspend(result: Result<Any?>): Any?
    external override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit>
    external override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any?

    companion object {
        init {
            Loader.l(972868711)
        }

        @JvmStatic
        private fun `$xuywzfrcxt$Bd605c0cc`(completion: Continuation<*>?): Array<Any?> = arrayOf()

        @JvmStatic
        private fun `$xuywzfrcxt$Ed605c0cc`(target: Any?, state: Any?) {}
    }
}
