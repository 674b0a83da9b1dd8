/*
 * Starts a lazily created job; the Boolean from start is returned, false when the job had already
 * started or finished.
 */
package com.renlalio.trident.app.core.alarms

import kotlinx.coroutines.Job

internal suspend fun startEmitMenuStateJob(job: Job) = job.start()
