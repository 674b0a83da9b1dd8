package com.renlalio.trident.app.upload.UDOWorker

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.renlalio.trident.app.util.AppNavigation
import java.util.concurrent.TimeUnit

/**
 * This is the class used for Uploading Data to UDO.
 *
 * @see [com.renlalio.trident.app.upload.UDOWorker.UDOWorker]
 */
internal object UploadData {
    private val TAG: String = UploadData::class.java.getName()
    /**
     * Lazy, so the package name is read on the first enqueue, not when the object loads.
     */
    private val uniqueWorkName: String by lazy {
        AppNavigation.appPackageName
    }
    private lateinit var workManager: WorkManager

    /**
     * This function initializes workmanager
     */
    fun initialize(context: Context) {
        // Must run before uploadUDOData(); until then the lateinit workManager throws
        // UninitializedPropertyAccessException.
        workManager = WorkManager.getInstance(context)
    }

    /**
     * This function enques worker
     */
    fun uploadUDOData(): Boolean {
        // Create a constraint that the worker must have a network connection.
        val workConstraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // Create a one time work request to do our work.
        val uploadWork =
            OneTimeWorkRequest.Builder(UDOWorker::class.java)
                .setConstraints(workConstraints)
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    10,
                    TimeUnit.SECONDS
                )
                .build()

        // Enqueue the chain of work for execution: Append to existing work
        // if possible instead of canceling.
        workManager.enqueueUniqueWork(uniqueWorkName, ExistingWorkPolicy.APPEND_OR_REPLACE, uploadWork)
        // Always true; enqueue failures are not reported here.
        return true
    }
}
