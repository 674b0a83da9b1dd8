/*
 * A singleton drives uploads of queued records and acts as both datasource and delegate of the
 * state machine it creates on first access. When the machine enters Uploading, an upload is queued
 * at once if more than 15 seconds have passed since the last one. Otherwise the remaining wait is
 * stored, and a background coroutine loop sleeps for that time and then runs processDelayedUDO.
 * enqueueUploadRequest adjusts the queue id limit, checks the network and starts the worker
 * upload. The worker's result comes back through handleWorkerResponse, which purges uploaded
 * records and posts a success or failure event.
 */
package com.renlalio.trident.app.upload

import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.database.GlucoseReadingRepository
import com.renlalio.trident.app.database.managers.DataRetentionManager
import com.renlalio.trident.app.database.managers.UploadQueueManager
import com.renlalio.trident.app.entities.UploadQueueRecordEntity
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.ui.libreview.data.LibreAccountManager
import com.renlalio.trident.app.upload.UDOWorker.UploadData
import com.renlalio.trident.app.upload.libreView.LVUploadFailedEvent
import com.renlalio.trident.app.upload.libreView.LVUploadSuccessEvent
import com.renlalio.trident.app.upload.libreView.LibreViewStateMachine
import com.renlalio.trident.app.upload.libreView.LibreViewStateMachineDatasource
import com.renlalio.trident.app.upload.libreView.LibreViewStateMachineDelegate
import com.renlalio.trident.app.upload.libreView.LibreViewUploadState
import com.renlalio.trident.app.util.NotificationUtils
import errors.LibreViewUploadError
import java.time.Instant
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.network.NetworkStatusChecker
import app.upload.UploadBatch

object LibreViewManager : LibreViewStateMachineDatasource, LibreViewStateMachineDelegate {
    private val TAG: String = this.javaClass.name
    private val eventBus: EventBus = EventBus.getInstance()
    var libreViewStateMachine: LibreViewStateMachine = LibreViewStateMachine()
    var counter = 0
    /**
     * Both values are in milliseconds: 15 s is the minimum gap between uploads and 1 s is the idle
     * poll period of the monitor loop.
     */
    private const val UDO_TIMEOUT_INTERVAL = 15000L
    private const val LOOP_TIMEOUT = 1000L
    /**
     * Starts at 0, so the first transition sees an interval equal to the current epoch time and
     * uploads at once.
     */
    private var lastUploadTime: Long = 0
    private var currentUploadTime: Long = 0
    /**
     * Set by stateMachine and cleared by the monitor loop after the delayed upload. While it is
     * true, further early transitions neither restart nor shorten the pending wait.
     */
    private var startUDODelayTimer = false
    private var udoDelayInterval = 0L

    /**
     * Object members are initialized in declaration order. This block therefore runs after the
     * fields above, and the monitor coroutine below starts only after initialize() returns.
     */
    init {
        libreViewStateMachine.delegate = this
        libreViewStateMachine.datasource = this
        libreViewStateMachine.initialize()
    }

    /**
     * The queue is read first, but a logged-out user always gets 0 even if records are waiting.
     * Otherwise a null or empty queue gives 0 and any other queue gives its size.
     */
    override fun numberOfRemainingUploads(stateMachine: LibreViewStateMachine): Int {
        // Check if there are any records in the upload Q
        val undrainedUploadRecords = UploadQueueManager.getAllRecords()
        if (!LibreAccountManager.isLoggedIn()) { return 0 }
        if (undrainedUploadRecords == null || undrainedUploadRecords.isEmpty()) { return 0 }

        return undrainedUploadRecords.size
    }

    @Synchronized
    override fun stateMachine(
        machine: LibreViewStateMachine,
        didTransitFromInitialState: LibreViewUploadState,
        toFinalState: LibreViewUploadState
    ) {
        // Transitions into any other state are ignored.
        if (toFinalState == LibreViewUploadState.Uploading) {
            // Upload UDO data only once 15 seconds have passed since the previous upload.
            currentUploadTime = Date.from(Instant.now()).time

            // If the clock moved backwards, resetting to 0 makes the interval large, so the upload
            // goes ahead at once.
            if (currentUploadTime < lastUploadTime) { //in case the phone/user changes the time back
                lastUploadTime = 0
            }
            // Example: a last upload 10,000 ms ago gives interval 10000, which is not above 15000,
            // so a 5000 ms delay is stored. Exactly 15000 ms also waits, with a delay of 0.
            val interval = currentUploadTime - lastUploadTime

            if (interval > UDO_TIMEOUT_INTERVAL) {
                enqueueUploadRequest()
            } else {
                // Only the first early transition sets the delay; later ones within that window
                // are absorbed by the pending timer.
                if (!startUDODelayTimer) {
                    udoDelayInterval = (UDO_TIMEOUT_INTERVAL-interval)
                    startUDODelayTimer = true
                }
            }

        }
    }

    // Runs a delayed upload once the remaining delay interval has passed.
    private val udoMonitorJob: Job = GlobalScope.launch(Dispatchers.Default) {
        // The flag is cleared only after processDelayedUDO returns, so transitions during the wait
        // or the run do not schedule a second delayed upload.
        while (true) {
            if (startUDODelayTimer) {
                delay(udoDelayInterval)
                processDelayedUDO()
                startUDODelayTimer = false
            } else {
                delay(LOOP_TIMEOUT)
            }
        }
    }

    @Synchronized
    private fun processDelayedUDO() {
        // When logged out, nothing happens, and the machine is not reset either.
        if (LibreAccountManager.isLoggedIn()) {
            // Both branches reset the machine, but only the second uploads, after refreshing the
            // time with the same clock-back guard.
            if (libreViewStateMachine.canStopAfterSensorEnd()) {
                libreViewStateMachine.resetStateMachine()
            } else {
                libreViewStateMachine.resetStateMachine()
                currentUploadTime = Date.from(Instant.now()).time

                if (currentUploadTime < lastUploadTime) { //in case the phone/user changes the time back
                    lastUploadTime = 0
                }

                enqueueUploadRequest()
            }
        }
    }

    fun enqueueUploadRequest() {
        // The time is recorded before the network check, so an attempt that fails for lack of
        // network still starts a new 15-second window.
        lastUploadTime = currentUploadTime
        // The id limit is updated even when the upload then stops for lack of network.
        updateUploadRecordsLimit()
        if (!NetworkStatusChecker.isNetworkAvailable(TridentMainApplication.getAppContext())) {
            eventBus.sendEvent(LVUploadFailedEvent(LibreViewUploadError.fromCode(LibreViewUploadError.networkUnreachable.code)))
            return
        }

        UploadData.uploadUDOData()
    }

    /**
     * A success with a null response, or one whose purge throws, still posts LVUploadSuccessEvent;
     * a purge exception is only logged.
     */
    fun handleWorkerResponse(isSuccess: Boolean, response: UploadBatch?, errorCode: Int) {
        if (isSuccess) {
            if (response != null) {
                try {
                    // Retention changes are applied only once the repository is ready, while queue
                    // deletion runs either way.
                    if (GlucoseReadingRepository.isReady()) {
                        DataRetentionManager.handleRecordChanges(response)
                    }
                    if (response.getUploadSuccessToken().collectIds().isNotEmpty()) {
                        UploadQueueManager.deleteRecords(response.getUploadSuccessToken().collectIds())
                    }
                } catch (e: Exception) {
                    Logger.error(TAG, "Error purging the records from the Database ")
                }
            }
            eventBus.sendEvent(LVUploadSuccessEvent())
        } else {
            eventBus.sendEvent(LVUploadFailedEvent(LibreViewUploadError.fromCode(errorCode)))
        }
    }

    // Uploadrecords limit is updated here
    fun updateUploadRecordsLimit() {
        // DND turned on
        if (NotificationUtils.isAlarmsUnavailableDnd()) {
            // Int.MAX_VALUE marks the limit as not set. On entering DND the limit is captured once
            // from the first queued record, or 0 for an empty queue, and later calls leave it
            // unchanged.
            if (UploadQueueRecordEntity.getIdLimit() == Int.MAX_VALUE) {
                val lastRecord = UploadQueueManager.getFirstRecord()
                UploadQueueRecordEntity.setIdLimit(lastRecord?.id ?: 0)
            }
        } else {
            // DND turned off
            if (UploadQueueRecordEntity.getIdLimit() != Int.MAX_VALUE) {
                // Leaving DND restores Int.MAX_VALUE, so the next DND period captures a fresh id.
                UploadQueueRecordEntity.setIdLimit(Int.MAX_VALUE)
            }
        }
    }

}
