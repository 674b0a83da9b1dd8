/*
 * Starts the given job and returns true only if this call started it.
 */
package com.renlalio.trident.app.core.alarms

import kotlinx.coroutines.Job

fun TridentMainViewModel.startServerStatusTracking(job: Job): Boolean {
    return job.start()
}
