/*
 * Starts the given job if it has not started yet and discards the Boolean that start returns.
 */
package com.renlalio.trident.app.core.alarms

import kotlinx.coroutines.Job

internal suspend fun startRegisterVolumeChangeJob(job: Job) {
    job.start()
}
