/*
 * Suspends the caller until the given job has completed.
 */
package com.renlalio.trident.app.database

import kotlinx.coroutines.Job

private suspend fun Libre3RealtimeReadingCoroutine(libre3RealtimeJob: Job) {
    libre3RealtimeJob.join()
}
