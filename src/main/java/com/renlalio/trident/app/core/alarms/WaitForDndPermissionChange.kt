/*
 * Suspends until the job is complete; join also starts a job that has not started yet.
 */
package com.renlalio.trident.app.core.alarms

import kotlinx.coroutines.Job

//------------------------------------------------------------------------------------------------------------//

internal suspend fun waitForDndPermissionChange(job: Job) {
    job.join()
}
