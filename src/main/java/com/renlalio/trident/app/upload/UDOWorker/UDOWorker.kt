/*
 * Runs as a background WorkManager job that builds a measurement upload and sends it to the web
 * API. doWork waits for app initialization and fails at once when there is no network. It then
 * reads the domain, gateway and user token, and asks the factory for the payload together with its
 * batch of records. A completed call goes to handleResponse, which reports the outcome to
 * LibreViewManager, may force a sign-out on status 20, and reports progress. Any exception raised
 * during the call or the response handling goes to scheduleRetry, which resets the state machine
 * and hands the batch back as failed.
 */
package com.renlalio.trident.app.upload.UDOWorker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.renlalio.trident.app.core.appConfig.SystemConfiguration
import com.renlalio.trident.app.entities.SensorEntity
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import app.network.NetworkStatusChecker
import com.renlalio.trident.app.repository.SensorBaseRepository
import com.renlalio.trident.app.repository.ServerBaseRepository
import app.norrenix.StartUpManager
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.numera.NumeraApiUtil
import com.renlalio.trident.app.services.numera.NumeraWebApi
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.upload.LibreViewManager
import app.upload.UploadBatch
import com.renlalio.trident.app.upload.libreView.DisableConnectedAppsAndSignOut
import com.renlalio.trident.app.upload.libreView.UploadFailureReason
import com.renlalio.trident.app.util.AppUtils
import com.renlalio.trident.app.util.DurationFormatter

class UDOWorker(private val context: Context,
                params: WorkerParameters
) : CoroutineWorker(context, params) {

    private val TAG = UDOWorker::class.java.name

    /**
     * udoData and recordsForUpload copy this pair's values when the object is built, so both start
     * as null. doWork must reassign them whenever valuesUpload changes.
     */
    private var valuesUpload: Pair<UDODataUpload?, UploadBatch?> = Pair(null, null)
    private var udoData = valuesUpload.first
    private var recordsForUpload = valuesUpload.second

    private fun handleResponse(response: NumeraWebApi.NumeraResponse<NumeraWebApi.UploadUDOData.Result>) {
        when  {
            // Success needs both a successful status and a null reason. Only then is the batch
            // passed on. Otherwise null records and the server status are reported.
            response.isSuccessful() && response.reason == null ->
                LibreViewManager.handleWorkerResponse(true, recordsForUpload, UploadFailureReason.Unknown.rawValue)
            else ->
                LibreViewManager.handleWorkerResponse(false, null, response.status)
        }

        // Runs after both the success and the failure branch.
        processForceSignOut(response.status)
        ServerBaseRepository.onProgress(response.status)
    }

    private fun processForceSignOut (status: Int){
        if (status == 20){
            val statusTwentyMillis: Long = AppUtils.getStatusTwentyMillis()

            val currentSensor: SensorEntity? = SensorBaseRepository.getCurrentSensor()
            val daysSinceLastStatusTwenty = DurationFormatter.getAbsoluteDaysFrom(statusTwentyMillis)

            // Sign-out happens only when there is no current sensor and at least 10 days have
            // passed since the time from getStatusTwentyMillis. For example, 9 days leaves the
            // session in place.
            if (currentSensor==null && daysSinceLastStatusTwenty >=10){//No sensor and older than 10 days
                val libreViewStateMachine = LibreViewManager.libreViewStateMachine
                libreViewStateMachine.resetStateMachine()
                EventBus.getInstance().sendEvent(DisableConnectedAppsAndSignOut())
            }

        }

    }

    /**
     * Unlike the failure branch of handleResponse, this passes the pending batch back with the
     * Unknown reason code instead of null.
     */
    private fun scheduleRetry() {
        val libreViewStateMachine = LibreViewManager.libreViewStateMachine
        libreViewStateMachine.resetStateMachine()

        LibreViewManager.handleWorkerResponse(false, recordsForUpload, UploadFailureReason.Unknown.rawValue)
    }

    override suspend fun doWork(): Result {
        // Suspends until Bootstrapper.initJob finishes, before the configuration and account
        // values below are read.
        Bootstrapper.initJob.join()

        // Returns failure without resetting the state machine or reporting any batch.
        if(!NetworkStatusChecker.isNetworkAvailable(context)){
            return Result.failure()
        }

        val systemConfiguration: SystemConfiguration? = StartUpManager.INSTANCE.systemConfiguration
        val domain: String? = systemConfiguration?.newYuDomain
        val gatewayType: String? = systemConfiguration?.newYuGateway
        val userToken = Bootstrapper.libreAccountManager.getAccountLoginInfo()?.userToken
        valuesUpload =  UDODataUploadFactory.createUDODataUpload(context)
        udoData = valuesUpload.first
        recordsForUpload = valuesUpload.second

        val params = NumeraWebApi.UploadUDOData.Parameters().apply {
            this.domain = domain
            this.gatewayType = gatewayType
            this.userToken = userToken
            deviceData = udoData
        }

        return try {
            // Params were already built from udoData. This check returns from doWork directly: it
            // resets the state machine, and unlike the catch path, reports no batch.
            if(udoData == null || recordsForUpload == null) {
                LibreViewManager.libreViewStateMachine.resetStateMachine()
                return Result.failure()
                }

            val headers = NumeraApiUtil.numeraApiHeaders
            // Call errors are wrapped here and rethrown by getOrThrow below, so they reach the
            // outer catch. A throwable that is not an Exception escapes doWork instead.
            val result = try {
                kotlin.Result.success(ServiceDirectory.INSTANCE.numeraWebApi().uploadMeasurements(headers, params))
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                kotlin.Result.failure(throwable)
            }

            handleResponse(result.getOrThrow())

            Result.success()
        } catch (exception: Exception) {
            scheduleRetry()
            return Result.failure()
        }
    }

}
