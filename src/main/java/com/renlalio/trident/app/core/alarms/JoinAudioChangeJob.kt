/*
 * Suspends the calling coroutine until the given audio-change job finishes.
 */
package com.renlalio.trident.app.core.alarms

import kotlinx.coroutines.Job

suspend fun TridentMainViewModel.joinAudioChangeJob(job: Job) =
    job.join()
