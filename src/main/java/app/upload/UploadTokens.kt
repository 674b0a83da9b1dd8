/*
 * Holds the upload-queue records for one batch, one list per kind of uploaded data, and flattens
 * their ids into a single list. collectIds is the only behaviour; it reads all eleven lists
 * without changing them, so repeated calls give the same result.
 */
package app.upload

import com.renlalio.trident.app.entities.UploadQueueRecordEntity

class UploadTokens    (
    private val unscheduledContinuousGlucoseRecord : List<UploadQueueRecordEntity>,
    private val  scheduledContinuousGlucoseRecord: List<UploadQueueRecordEntity>,
    private val currentGlucoseReading: List<UploadQueueRecordEntity>,
    private val notes:List<UploadQueueRecordEntity>,
    private val events: List<UploadQueueRecordEntity>,
    private val alarmSettingEvents: List<UploadQueueRecordEntity>,
    private val sensorEvents:List<UploadQueueRecordEntity>,
    private val alarmStateEvents:List<UploadQueueRecordEntity>,
    private val scanEventUploadRecords: List<UploadQueueRecordEntity>,
    private val sensorErrorEventUploadRecords: List<UploadQueueRecordEntity>,
    private val alarmChangedEventsUploadRecords:List<UploadQueueRecordEntity>
){
    /**
     * Ids come out grouped by list in a fixed order that differs from the constructor order, since
     * sensorEvents come before alarmSettingEvents. Nothing removes duplicates, so an id found in
     * two lists appears twice. Example: unscheduled [3, 4] and notes [9], with all others empty,
     * gives [3, 4, 9].
     */
    fun collectIds(): List<Int> {
        // Control reaches the shared emptyList() only when every list is empty; a single non-empty
        // list is enough to take the concatenation path.
        if (this.unscheduledContinuousGlucoseRecord.isNotEmpty() ||
            this.scheduledContinuousGlucoseRecord.isNotEmpty() ||
            this.currentGlucoseReading.isNotEmpty() ||
            this.notes.isNotEmpty() ||
            this.events.isNotEmpty() ||
            this.sensorEvents.isNotEmpty() ||
            this.alarmSettingEvents.isNotEmpty() ||
            this.alarmStateEvents.isNotEmpty() || this.scanEventUploadRecords.isNotEmpty() || this.sensorErrorEventUploadRecords.isNotEmpty() || this.alarmChangedEventsUploadRecords.isNotEmpty()
        ) {
            // A new list is built on each call, so a caller can keep or change the result without
            // affecting these records.
            val tokenIds: MutableList<Int> = mutableListOf()
            // Fetch the tokens if it is not empty.
          tokenIds.addAll(this.unscheduledContinuousGlucoseRecord.map {
                it.id
            })
          tokenIds.addAll(this.scheduledContinuousGlucoseRecord.map {
                it.id
            })
            tokenIds.addAll(this.currentGlucoseReading.map {
                it.id
            })
            tokenIds.addAll(this.notes.map {
                it.id
            })
            tokenIds.addAll(this.events.map {
                it.id
            })
            tokenIds.addAll(this.sensorEvents.map {
                it.id
            })
            tokenIds.addAll(this.alarmSettingEvents.map {
                it.id
            })
            tokenIds.addAll(this.alarmStateEvents.map {
                it.id
            })
            tokenIds.addAll(this.scanEventUploadRecords.map {
                it.id
            })
            tokenIds.addAll(this.sensorErrorEventUploadRecords.map {
                it.id
            })
            tokenIds.addAll(this.alarmChangedEventsUploadRecords.map {
                it.id
            })
            return tokenIds
        }

        // if all the fields are empty return an empty list

        return emptyList()
    }


}
