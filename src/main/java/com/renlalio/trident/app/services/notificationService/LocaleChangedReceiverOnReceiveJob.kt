/*
 * Works as a coroutine body over a CoroutineScope, built from a completion alone. A companion
 * helper turns the completion into a state array. The private constructor reads the superclass
 * arity from index 0 and the completion from index 2, and then init passes the finished object and
 * that array to a second helper. The class initialiser calls Loader.l before any instance exists.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.renlalio.trident.app.services.notificationService

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import app.branorex.Loader
import app.branorex.Value

internal class LocaleChangedReceiverOnReceiveJob private constructor(nativeState: Array<Any?>) :
        SuspendLambda((nativeState[0] as Value).i, nativeState[2] as Continuation<Any?>?),
        Function2<CoroutineScope, Continuation<Unit>, Any?> {

    // Arity and completion for the superclass are supplied natively.
    constructor(completion: Continuation<Unit>?) : this(`$xuywzfrcxt$B698409ff`(completion))

    init {
        `$xuywzfrcxt$E698409ff`(this, nativeState)
    }

    /**
     * There is no Kotlin body for invokeSuspend, create or invoke; all three are external, so the
     * coroutine's steps run wholly outside this class.
     */
    public final external override fun invokeSuspend(result: Result<Any?>): Any?
    external override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit>
    external override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any?

    companion object {
        init {
            Loader.l(-601802377)
        }

        @JvmStatic
        private fun `$xuywzfrcxt$B698409ff`(completion: Continuation<*>?): Array<Any?> = arrayOf()

        @JvmStatic
        private fun `$xuywzfrcxt$E698409ff`(target: Any?, state: Any?) {}
    }
}
