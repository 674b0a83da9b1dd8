package kotlinx.coroutines.tasks

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Awaits for completion of the task without blocking a thread.
 *
 * This suspending function is cancellable.
 * If the [Job] of the current coroutine is cancelled or completed while this suspending function is waiting, this function
 * *stops waiting for the completion stage* and immediately resumes with [CancellationException].
 *
 * However, the [Task] itself is not cancelled — you can still attach handlers to it.
 */
public suspend fun <T> Task<T>.await() : T {
    return awaitInternal(this, null)
}

private suspend fun <T> awaitInternal(task: Task<T>, cts: CancellationTokenSource?): T {
    // fast path
    if (task.isComplete) {
        // The exception is checked before isCanceled, so a failed task rethrows its own exception
        // rather than a cancellation.
        val e = task.exception
        return if (e == null) {
            if (task.isCanceled) throw CancellationException("Task $task was cancelled normally.")
            else task.result
        } else {
            throw e
        }
    }

    return suspendCancellableCoroutine { cont ->
        task.addOnCompleteListener(DirectExecutor) {
            val e = it.exception
            if (e == null) {
                // A cancelled task cancels the waiting coroutine instead of resuming it with a
                // value.
                if (it.isCanceled) cont.cancel() else cont.resume(it.result)
            } else {
                cont.resumeWithException(e)
            }
        }
        // the token source is cancelled as soon as the coroutine is cancelled
        if (cts != null) {
            // Coroutine cancellation reaches the task only when a token source is given; await()
            // passes null, so the task keeps running.
            cont.invokeOnCancellation { cts.cancel() }
        }
    }
}
