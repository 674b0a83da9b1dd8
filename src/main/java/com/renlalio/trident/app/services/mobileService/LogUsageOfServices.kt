package com.renlalio.trident.app.services.mobileService

import android.content.Context
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

object LogUsageOfServices {

    private var workManager : WorkManager? = null

    /**
     * Enqueues a worker every 15 minutes, the WorkManager minimum for periodic work. Each call
     * adds another request.
     */
    fun logPowerUsage(context : Context) : Boolean {

        val powerUsageRequest = PeriodicWorkRequest.Builder(
            ServiceUsageLogger::class.java,15, TimeUnit.MINUTES)
            .build()

        // The first context's WorkManager is kept and reused on every later call.
        if (workManager == null)
            workManager  = WorkManager.getInstance(context)
        workManager?.enqueue(powerUsageRequest) ?: run {
            return false
        }
        return true
    }

}
