package app.coroutine;

import unsigned.n_2;
import unsigned.o_2;
import unsigned.x_2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.internal.l_2;

public final class CoroutineUtilsKt {
    // Resumes the continuation with the failure, then rethrows the failure unchecked
    private static final void resumeWithException(Continuation<?> continuation, Throwable e) {
        try {
            n_2.a_2 companion = n_2.Companion;
            continuation.resumeWith(n_2.a(o_2.a(e)));
            // The failure goes to the continuation first and is then thrown to the caller as well.
            throw e;
        } catch (Throwable thrown) {
            // This also catches the rethrow of e just above, and anything thrown by resumeWith,
            // and passes it on without declaring a checked exception.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Failures while starting are resumed on target, not on the continuation being started.
     */
    public static final void startCoroutineCancellable(Continuation<? super x_2> continuation, Continuation<?> target) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(continuation);
            n_2.a_2 companion = n_2.Companion;
            l_2.c(intercepted, n_2.a(x_2.INSTANCE), null, 2, null);
        } catch (Throwable e) {
            resumeWithException(target, e);
        }
    }

    /**
     * Creates the coroutine from function and receiver, then intercepts it. Any failure while
     * starting it is resumed on the same continuation and rethrown.
     */
    public static final <R, T> void startCoroutineWithHandler(Function2<? super R, ? super Continuation<? super T>, ? extends Object> function,
            R receiver, Continuation<? super T> continuation, n7.l_2<? super Throwable, x_2> onCancellation) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(function,
                    receiver, continuation));
            n_2.a_2 companion = n_2.Companion;
            l_2.b(intercepted, n_2.a(x_2.INSTANCE), onCancellation);
        } catch (Throwable e) {
            resumeWithException(continuation, e);
        }
    }

    // Bit 4 of the mask means the cancellation handler was left out
    public static void startCoroutineWithHandler$default(Function2 function, Object receiver, Continuation continuation,
            n7.l_2 onCancellation, int mask, Object unused) {
        // Other mask bits are ignored, and the unused argument is never read.
        startCoroutineWithHandler(function, receiver, continuation, (mask & 4) != 0 ? null : onCancellation);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
