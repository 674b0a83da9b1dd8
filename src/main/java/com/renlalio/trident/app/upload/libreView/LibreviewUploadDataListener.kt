/*
 * Turns upload-request events from the app event bus into upload-queue entries and, when the
 * account is signed in, into a follow-up event that starts the upload. The bus callback passes
 * each LVDataUploadEvent to createRecord, which works through UploadQueueManager. A follow-up
 * event goes out only when createRecord returns a queue entry. subscribeToEventbus is the only
 * public entry point, and it registers the callback.
 */
package com.renlalio.trident.app.upload.libreView

import com.renlalio.trident.app.database.RealmDatabaseSetup.RealmTableName
import com.renlalio.trident.app.database.managers.UploadQueueManager
import com.renlalio.trident.app.entities.UploadQueueRecordEntity
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.ui.libreview.data.LibreAccountManager

/**
 * This class subscribes events to eventbus.
 *
 */
object LibreviewUploadDataListener {
    private const val RECEIVER_ID_LIBREVIEW_DATA_COLLECTION: String = "RECEIVER_ID_LIBREVIEW_DATA_COLLECTION"
    private val eventflowManager: EventBus = EventBus.getInstance()
    private val uploadQRecordManager = UploadQueueManager

    fun subscribeToEventbus() {
        eventflowManager.registerEvent(
            RECEIVER_ID_LIBREVIEW_DATA_COLLECTION,
            LVEvent::class.java,
            false
        ) { event: Any? ->
            if (event is LVDataUploadEvent) {
                val recordNumber: Long = event.recordNumber
                val recordType = event.recordType
                val newRecord = createRecord(recordNumber, recordType)
                // A null record means queuing failed, so no upload is started. A reused existing
                // record still triggers one.
                if (newRecord != null) {
                    if (LibreAccountManager.isLoggedIn) {
                        // Sensor-ended records get their own event; every other record type sends
                        // the generic upload trigger.
                        if (event.recordType == RealmTableName.SENSOR_ENDED) {
                            eventflowManager.sendEvent(LVSensorEndedEvent())
                        } else {
                            eventflowManager.sendEvent(LVTriggerUploadEvent())
                        }
                    }
                }
            }
        }
    }

    private fun createRecord(recordNumber: Long, recordType: RealmTableName): UploadQueueRecordEntity? {
        try {
            var existingRecord: UploadQueueRecordEntity? = null

            // Current and viewed readings replace earlier queued current readings: all
            // CURRENT_READING entries are deleted and existingRecord stays null, so a fresh entry
            // is always created. Other types reuse an entry with the same number and type, so a
            // repeated event does not queue a duplicate.
            when(recordType) {
                RealmTableName.CURRENT_READING, RealmTableName.VIEWED_READING -> {
                    uploadQRecordManager
                        .findRecordsByType(RealmTableName.CURRENT_READING)
                        .map { it.id }
                        .also { idList ->
                            uploadQRecordManager.deleteRecords(idList)
                        }
                }
                else -> {
                    existingRecord = uploadQRecordManager
                        .findRecord(recordNumber, recordType)
                }
            }

            if (existingRecord != null) {
                return existingRecord
            }

            return uploadQRecordManager.createRecord(recordNumber, recordType.name)
        } catch (e: Exception) {
            // the record could not be queued
        }
        // Reached only when a queue operation threw; the caller then sends no event.
        return null
    }
}
