package com.renlalio.trident.app.services.mobileService

import android.content.Context
import android.os.BatteryManager
import androidx.work.Worker
import androidx.work.WorkerParameters

/**
 * The context is kept, but doWork reads applicationContext instead.
 */
class ServiceUsageLogger (private val context: Context, params: WorkerParameters ) :
    Worker(context, params) {

    private val TAG : String  = ServiceUsageLogger::class.java.getName()

    override fun doWork(): Result {
        val mBatteryManager =
            applicationContext.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        // Battery capacity as a percentage from 0 to 100.
        val batteryPercentage = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        // the message is built but never logged
        val batteryLevelMessage = { "Current Battery Level = " + batteryPercentage }
        // Always reports success, so WorkManager never retries a run.
        return Result.success()
    }
}
