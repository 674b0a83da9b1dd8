/*
 * Starts suspend blocks on the calling thread without a dispatcher, using kotlinx.coroutines
 * internals. resumeWithBlock runs a block and reports its outcome to a completion continuation,
 * switching the completion's thread context only for the first synchronous run. runInScope and
 * runInScopeTimeoutAware run a block with a ScopeCoroutine as its completion. If the block
 * finishes without suspending, they finalize the scope and either return the value or throw the
 * failure directly. They differ only in how a timeout of that same scope is handled.
 */
package app.coroutine

import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.DebugKt
import kotlinx.coroutines.JobSupportKt
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.StackTraceRecoveryKt
import kotlinx.coroutines.internal.ThreadContextKt
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.coroutines.jvm.internal.DebugProbesKt

object CoroutineRunner {

    /**
     * Starts [block] on the current thread and resumes [completion] with its result unless it suspends.
     */
    public fun <R, T> resumeWithBlock(block: suspend R.() -> T, receiver: R, completion: Continuation<T>) {
        // Whatever probeCoroutineCreated returns is the continuation used both to start the block
        // and to deliver its result.
        val actualCompletion = DebugProbesKt.probeCoroutineCreated(completion)
        val value = try {
            val context = completion.context
            // The context is switched only around the synchronous first run and is restored in
            // finally, even when the block throws.
            val oldValue = ThreadContextKt.updateThreadContext(context, null)
            try {
                block.startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
            } finally {
                ThreadContextKt.restoreThreadContext(context, oldValue)
            }
        } catch (e: Throwable) {
            // An exception thrown before the first suspension is delivered as a failed result
            // instead of propagating to the caller.
            actualCompletion.resumeWith(Result.failure(e))
            return
        }
        // If the block suspended, nothing is resumed here; the block resumes actualCompletion
        // itself when it finishes.
        if (value !== COROUTINE_SUSPENDED) {
            @Suppress("UNCHECKED_CAST")
            actualCompletion.resumeWith(Result.success(value as T))
        }
    }

    /**
     * Starts [block] with [scope] as its completion and returns its result, or [COROUTINE_SUSPENDED].
     */
    public fun <T, R> runInScope(scope: ScopeCoroutine<T>, receiver: R, block: suspend R.() -> T): Any? {
        val oldState = try {
            // A synchronous throw becomes a CompletedExceptionally state, so it goes through the
            // same completion path as a normal result.
            block.startCoroutineUninterceptedOrReturn(receiver, scope)
        } catch (e: Throwable) {
            CompletedExceptionally(e, false)
        }
        return if (oldState === COROUTINE_SUSPENDED) COROUTINE_SUSPENDED else {
            // makeCompletingOnce finalizes the scope. If children are still running, the call
            // reports suspension and the scope completes later.
            val newState = scope.makeCompletingOnce(oldState)
            if (newState === JobSupportKt.COMPLETING_WAITING_CHILDREN) COROUTINE_SUSPENDED
            else when(newState) {
                is CompletedExceptionally -> {
                    val cause = newState.cause
                    val uCont = scope.uCont
                    // When stack-trace recovery is on and the scope's continuation is a stack
                    // frame, the cause is rebuilt with that frame's trace before being thrown.
                    throw when (DebugKt.getRECOVER_STACK_TRACES()) {
                        true -> if (uCont is CoroutineStackFrame) StackTraceRecoveryKt.recoverFromStackFrame(cause, uCont) else cause
                        false -> cause
                    }
                }
                else -> JobSupportKt.unboxState(newState)
            }
        }
    }

    /**
     * Uses the same start and completion steps as runInScope; only the exceptional branch differs.
     */
    public fun <T, R> runInScopeTimeoutAware(scope: ScopeCoroutine<T>, receiver: R, block: suspend R.() -> T): Any? {
        val oldState = try {
            block.startCoroutineUninterceptedOrReturn(receiver, scope)
        } catch (e: Throwable) {
            CompletedExceptionally(e, false)
        }
        return when {
            oldState === COROUTINE_SUSPENDED -> COROUTINE_SUSPENDED
            else -> {
                val newState = scope.makeCompletingOnce(oldState)
                if (newState === JobSupportKt.COMPLETING_WAITING_CHILDREN) COROUTINE_SUSPENDED
                else when (newState) {
                    is CompletedExceptionally -> {
                        val timeoutCause = newState.cause
                        val uCont = scope.uCont
                        // A timeout of this very scope is not rethrown; the block's own result is used instead
                        if (timeoutCause is TimeoutCancellationException && timeoutCause.coroutine === scope) {
                            // If the block had thrown on its own, that exception is thrown instead
                            // of the timeout. If it had returned, its raw state is returned
                            // without unboxState.
                            when (oldState) {
                                is CompletedExceptionally -> throw when (DebugKt.getRECOVER_STACK_TRACES()) {
                                    true -> if (uCont is CoroutineStackFrame) StackTraceRecoveryKt.recoverFromStackFrame(
                                        oldState.cause,
                                        uCont
                                    ) else oldState.cause
                                    false -> oldState.cause
                                }
                                else -> oldState
                            }
                        } else {
                            // A timeout belonging to another coroutine, or any other failure, is
                            // thrown just as in runInScope.
                            throw when (DebugKt.getRECOVER_STACK_TRACES()) {
                                true -> if (uCont is CoroutineStackFrame) StackTraceRecoveryKt.recoverFromStackFrame(
                                    timeoutCause,
                                    uCont
                                ) else timeoutCause
                                false -> timeoutCause
                            }
                        }
                    }
                    else -> JobSupportKt.unboxState(newState)
                }
            }
        }
    }
}
