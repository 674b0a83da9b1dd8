/*
 * Runs as a WorkManager job that downloads a Braze configuration string from the labeling service
 * and applies it. doWork hands the raw string to BrazeConfigList. When app messaging is on and the
 * string is non-empty, it also reinitializes the Braze manager if the JSON session timeout differs
 * from the stored one. scheduleJob queues an immediate run. A failure while app messaging is on
 * queues a delayed rerun through scheduleRetry, whose growing delay lives in the shared companion
 * field retryDelaySeconds. Both schedulers cancel work with this tag first, so a new request
 * replaces any pending one.
 */
package com.renlalio.trident.app.services.labeling

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.CoroutineWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.libreview.data.ProfileSessionStore
import com.renlalio.trident.app.util.AppLanguageTracker
import com.renlalio.trident.app.util.AppUtils
import com.braze.ui.inappmessage.BrazeInAppMessageManager
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.coroutineScope
import org.json.JSONObject

class DownloadBrazeConfig(
    var context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result = coroutineScope {
        val applicationContext = TridentMainApplication.appContext

        val services = Bootstrapper.getServiceDirectory()
        val labelingService = services.labelingService

        // Read before the try so both catch branches can decide whether to schedule a retry.
        val appMessaging = AppUtils.isAppMessagingEnabled(applicationContext)
        try {
            val brazeConfig: String? = labelingService.getBrazeWhiteList()

            if (appMessaging && brazeConfig?.isNotEmpty() == true) {

                val sharedPreferences = Bootstrapper.getSharedPreferences()
                val sessionTimeout: Int =
                    sharedPreferences.getInt(
                        "braze_timeout",
                        BrazeConfigList.getSessionTimeout()
                    )
                // Malformed JSON throws here and lands in the Throwable branch, which schedules a
                // retry when app messaging is on.
                val brazeConfigBody: JSONObject = JSONObject(brazeConfig)

                // Reset retry delay
                retryDelaySeconds = 0

                if (brazeConfigBody.has("sessionTimeoutMinutes")) {
                    // Braze is reinitialized only on a change: stored 30 and config 45
                    // reinitializes with 45, while 30 and 30 does nothing.
                    if (sessionTimeout != brazeConfigBody.getInt("sessionTimeoutMinutes")) {
                        initializeBraze(brazeConfigBody.getInt("sessionTimeoutMinutes"))
                    }
                }

            }
            // Runs whatever the app messaging flag is, and an empty string is passed through as
            // well.
            if (brazeConfig != null) {
                BrazeConfigList.updateList(brazeConfig)
            }
            Result.success()

        } catch (e: IOException) {
            // Handle exception
            if (appMessaging) {
                scheduleRetry(applicationContext)
            }
            // Every path reports success, so the backoff criteria set on the request are not used;
            // retries come only from scheduleRetry.
            Result.success()
        } catch (e: Throwable) {
            // Handle exception
            if (appMessaging) {
                scheduleRetry(applicationContext)
            }
            Result.success()
        }
    }

    /**
     * Disables the SDK before initializing and enables it afterwards, then subscribes to in-app
     * message events and reports the app language.
     */
    private fun initializeBraze(sessionTimeout: Int) {
        // Braze Sdk disable
        TridentMainApplication.getMBrazeManager()?.disableSdk()

        TridentMainApplication.getMBrazeManager()?.initialize(
            AppUtils.getAppMessagingApiKey(TridentMainApplication.appContext),
            AppUtils.getAppMessagingEndpoint(TridentMainApplication.appContext),
            ProfileSessionStore.getAccountId(),
            sessionTimeout,
            inAppEagerDisplay = true,
            handlePushDeepLinks = true,
            debug = false
        )

        // Braze Sdk enable
        TridentMainApplication.getMBrazeManager()?.enableSdk()

        BrazeInAppMessageManager.getInstance()
            .ensureSubscribedToInAppMessageEvents(TridentMainApplication.appContext)

        AppLanguageTracker.reportAppLanguage(context.resources)
    }

    companion object {
        private const val TAG = "download_braze_config_job_tag"

        @JvmStatic
        var retryDelaySeconds: Long = 0

        @JvmStatic
        fun scheduleJob(context: Context) {
            retryDelaySeconds = 0

            val workManager: WorkManager = WorkManager.getInstance(context)
            workManager.cancelAllWorkByTag(TAG)
            val workRequest = OneTimeWorkRequest.Builder(DownloadBrazeConfig::class.java)
                .addTag(TAG)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10, TimeUnit.SECONDS)
                .build()

            workManager.enqueue(workRequest)
        }

        // Doubles the retry delay each time, starting at one minute and capped at one hour
        private fun scheduleRetry(context: Context) {
            // Successive failures give delays of 60, 120, 240, 480, 960 and 1920 seconds, then
            // 3840 is capped to 3600 and stays there.
            if (retryDelaySeconds == 0L) {
                retryDelaySeconds = 60
            } else {
                retryDelaySeconds = retryDelaySeconds * 2
                if (retryDelaySeconds > 60 * 60) {
                    retryDelaySeconds = 60 * 60
                }
            }

            val workManager: WorkManager = WorkManager.getInstance(context)
            workManager.cancelAllWorkByTag(TAG)
            val workRequest = OneTimeWorkRequest.Builder(DownloadBrazeConfig::class.java)
                .addTag(TAG)
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL, 10,
                    TimeUnit.SECONDS
                )
                .setInitialDelay(
                    retryDelaySeconds,
                    TimeUnit.SECONDS
                )
                .build()

            workManager.enqueue(workRequest)
        }
    }
}
