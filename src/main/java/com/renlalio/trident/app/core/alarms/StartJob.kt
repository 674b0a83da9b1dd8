package com.renlalio.trident.app.core.alarms

import kotlinx.coroutines.Job

//------------------------------------------------------------------------------------------------------------//

internal fun startJob(job: Job): Boolean = job.start()
