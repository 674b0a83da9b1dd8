/*
 * Starts Kotlin coroutines on the cancellable dispatch path and routes any exception thrown while
 * starting into a continuation. Both starters intercept a continuation so it resumes on its
 * dispatcher, then resume it with Unit. On a throw they hand the exception to resumeWithException,
 * which fails the given continuation and then rethrows the same exception through sneakyThrow,
 * without any checked-exception declaration.
 */
package app.coroutine;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

public final class CoroutineUtilsKt {
    // Resumes the continuation with the failure, then rethrows the failure unchecked
    private static final void resumeWithException(Continuation<?> continuation, Throwable e) {
        try {
            Result.Companion companion = Result.Companion;
            continuation.resumeWith(ResultKt.createFailure(e));
            // Rethrowing after resumeWith means the caller sees the failure as well as the
            // continuation; the catch only turns it into an unchecked throw.
            throw e;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static final void startCoroutineCancellable(Continuation<? super Unit> continuation, Continuation<?> target) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(continuation);
            Result.Companion companion = Result.Companion;
            // The continuation itself is resumed with Unit; target is used only if this start
            // throws.
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
        } catch (Throwable e) {
            resumeWithException(target, e);
        }
    }

    public static final <R, T> void startCoroutineWithHandler(Function2<? super R, ? super Continuation<? super T>, ? extends Object> function,
            R receiver, Continuation<? super T> continuation, kotlin.jvm.functions.Function1<? super Throwable, Unit> onCancellation) {
        try {
            // The coroutine is built from function and receiver with continuation as its
            // completion, so the result arrives there; onCancellation is passed on to
            // resumeCancellableWith.
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(function,
                    receiver, continuation));
            Result.Companion companion = Result.Companion;
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, onCancellation);
        } catch (Throwable e) {
            resumeWithException(continuation, e);
        }
    }

    // Bit 4 of the mask means the cancellation handler was left out
    public static void startCoroutineWithHandler$default(Function2 function, Object receiver, Continuation continuation,
            kotlin.jvm.functions.Function1 onCancellation, int mask, Object unused) {
        // For example, mask 6 gives 6 & 4 = 4 and passes null, while mask 2 gives 0 and keeps
        // onCancellation.
        startCoroutineWithHandler(function, receiver, continuation, (mask & 4) != 0 ? null : onCancellation);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original exception is thrown unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
