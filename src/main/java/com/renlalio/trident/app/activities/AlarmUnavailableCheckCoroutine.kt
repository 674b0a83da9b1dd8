/*
 * Suspends the caller until the given job has finished.
 */
package com.renlalio.trident.app.activities

import kotlinx.coroutines.Job

internal suspend fun checkAlarmUnavailable(job: Job) {
    job.join()
}
