/*
 * Suspends the caller until the given job finishes, whether it completed, failed or was cancelled.
 */
package com.renlalio.trident.app.core.alarms

import kotlinx.coroutines.Job

internal suspend fun awaitRegisterAlarmEventJob(job: Job) = job.join()
