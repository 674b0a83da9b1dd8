/*
 * Builds one upload payload from the pending upload queue and returns it with the batch it came
 * from. getNewRecordsForUpload reads the unblocked queue records and splits them into groups by
 * their recordType string. It loads the matching glucose readings, notes, alarm details, app
 * events and sensor events, and wraps both the loaded data and the queue records into an
 * UploadBatch. getInitialRecords caps a large backlog of viewed and historic readings, and
 * glucoseReadings turns queue records into GlucoseRecord lists. createUDODataUpload then fills a
 * UDODataUpload with device data, settings, capabilities, glucose entries and generic entries
 * built from that batch; no state is kept between calls.
 */
package com.renlalio.trident.app.upload.UDOWorker

import android.content.Context
import android.os.Build
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.database.managers.AlarmDetailManager
import com.renlalio.trident.app.database.managers.AppEventManager
import com.renlalio.trident.app.database.managers.GlucoseDataManager
import com.renlalio.trident.app.database.managers.NotesManager
import com.renlalio.trident.app.database.managers.SensorEventManager
import com.renlalio.trident.app.database.managers.UploadQueueManager
import com.renlalio.trident.app.database.GlucoseReadingRepository
import com.renlalio.trident.app.entities.AlarmDetailEntity
import com.renlalio.trident.app.entities.AppEventEntity
import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.entities.SensorEventEntity
import com.renlalio.trident.app.entities.UploadQueueRecordEntity
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.upload.model.Device
import com.renlalio.trident.app.upload.model.DeviceSettingsBuilder
import com.renlalio.trident.app.upload.model.FoodEntryBuilder
import com.renlalio.trident.app.upload.model.GenericEntryBuilder
import com.renlalio.trident.app.upload.model.GlucoseEntryBuilder
import com.renlalio.trident.app.upload.model.InsulinEntryBuilder
import com.renlalio.trident.app.upload.model.InsulinType
import com.renlalio.trident.app.upload.model.UploadDataConstants
import com.renlalio.trident.app.util.AppUtils
import com.renlalio.trident.app.util.TimeProvider
import com.freestylelibre3.app.de.R
import app.glucose2.GlucoseRecord
import app.glucose2.GlucoseRecord.RangeStatus
import app.glucose2.GlycemicAlarmStatus
import app.glucose3.TrendArrow
import app.upload.UploadBatch
import app.upload.UploadTokens

object UDODataUploadFactory {
    private val TAG = javaClass.name

    /**
     * Returns (null, null) when the queue holds no unblocked record; otherwise both halves are
     * non-null. Generic entries are appended in a fixed order: note exercise and comment entries,
     * on-demand alarms, alarm entries, then the four event kinds in the order they appear below.
     */
    fun createUDODataUpload(context: Context): Pair<UDODataUpload?, UploadBatch?> {
        // createFoodEntry is called on this instance, while the other builders are called on their
        // types.
        val entryBuilder = FoodEntryBuilder()
        // The early return happens before any device, settings or resource data is read.
        val serials = getNewRecordsForUpload() ?: return Pair(null, null)
        val uploadDataSet = UDODataUpload()

        uploadDataSet.device = Device(
            context.packageName,
            Build.MODEL,
            Build.VERSION.SDK_INT.toString(),
            AppUtils.getDescription(),
            UploadDataConstants.OS_TYPE.rawValue,
            Build.MANUFACTURER
        )

        uploadDataSet.deviceSettings = DeviceSettingsBuilder.createDeviceSettings(context)
        // toSet().toList() drops repeated capability strings and keeps each one at its first
        // position, because Kotlin's toSet keeps insertion order.
        uploadDataSet.capabilities = context.resources.getStringArray(R.array.numera_upload_capabilities).toSet().toList()

        // distinctBy keeps only the first record for each lifeCount, so two scheduled records with
        // lifeCount 42 produce a single entry.
        uploadDataSet.scheduledContinuousGlucoseEntries.addAll(
            GlucoseEntryBuilder
                .createScheduledGlucoseEntries(serials.getScheduledContinuousGlucose().distinctBy { it.lifeCount })
        )

        uploadDataSet.unscheduledContinuousGlucoseEntries.addAll(
            GlucoseEntryBuilder
                .createUnscheduledGlucoseEntries(serials.getUnscheduledContinuousGlucose().distinctBy { it.lifeCount })
        )

        val extractedNotes = serials.getNotes()
        val notesFromDatabase: MutableList<NotesEntity> = mutableListOf()
        // Notes are read again by the ids of the batch's notes, and the lookup is skipped when the
        // batch has none.
        if (extractedNotes.size > 0) {
            notesFromDatabase.addAll(NotesManager.getNotesByIdList(extractedNotes.map { entity -> entity.id }))
        }

        if (serials.getCurrentGlucose().isNotEmpty()) {
            uploadDataSet.measurementLog.currentGlucoseEntries.addAll(
                GlucoseEntryBuilder
                    .createCurrentGlucoseEntries(serials.getCurrentGlucose().distinctBy { it.lifeCount })
            )
        }

        // Each tag is checked on its own, so one note can give several entries: a note with the
        // food and fast insulin tags and a comment yields a food entry, a rapid-acting insulin
        // entry and a comment entry.
        notesFromDatabase.forEach { note ->
            if (note.foodTag){
                val foodEntry = entryBuilder.createFoodEntry(note)
                uploadDataSet.measurementLog.foodEntries.add(foodEntry)
            }
            if (note.slowInsulinTag) {
                val slowInsulinEntry = InsulinEntryBuilder
                    .createInsulinEntry(
                        item = note,
                        insulinEntryType = InsulinType.LongActing
                    )
                uploadDataSet.measurementLog.insulinEntries.add(slowInsulinEntry)
            }

            if (note.fastInsulinTag) {
                val fastInsulinEntry = InsulinEntryBuilder
                    .createInsulinEntry(
                        item = note,
                        insulinEntryType = InsulinType.RapidActing
                    )
                uploadDataSet.measurementLog.insulinEntries.add(fastInsulinEntry)
            }
            if (note.exerciseTag){
                uploadDataSet.measurementLog.genericEntries.add(
                    GenericEntryBuilder.createExerciseEntry(note)
                )
            }
            // Both a null and an empty comment produce no comment entry.
            if (!note.comment.isNullOrEmpty()){
                uploadDataSet.measurementLog.genericEntries.add(
                    GenericEntryBuilder.createCommentEntry(note)
                )
            }
        }

        // Unscheduled and current readings are merged and deduplicated by lifeCount, so a reading
        // found in both lists gets at most one on-demand alarm entry; a null result from the
        // builder adds nothing.
        if (serials.getUnscheduledContinuousGlucose().isNotEmpty() || serials.getCurrentGlucose().isNotEmpty()) {
            val glucoseRecords = mutableListOf<GlucoseRecord>()
            glucoseRecords.addAll(serials.getUnscheduledContinuousGlucose())
            glucoseRecords.addAll(serials.getCurrentGlucose())
            glucoseRecords.distinctBy { it.lifeCount }.forEach { glucoseRecord ->
                GenericEntryBuilder.createOnDemandAlarm(glucoseRecord)?.let { entry ->
                    uploadDataSet.measurementLog.genericEntries.add(entry)
                }
            }
        }

        if (serials.getAlarmsEvents().isNotEmpty()) {
            // The whole alarm list goes to the builder in one call, and the returned list may hold
            // nulls; return@forEach only skips that element and goes on with the next.
            GenericEntryBuilder.createISFGlucoseAlarmEntry(serials.getAlarmsEvents()).forEach { alarmEntry ->
                alarmEntry ?: return@forEach
                uploadDataSet.measurementLog.genericEntries.add(alarmEntry)
            }
        }

        // These events are read again from AppEventManager by the ids of the batch's events before
        // entries are built; a null entry is not added.
        val extractedErrorEventsBLE = serials.getErrorEvents()
        val errorEventsBLEFromDatabase: MutableList<AppEventEntity> = mutableListOf()
        if (extractedErrorEventsBLE.isNotEmpty()) {
            errorEventsBLEFromDatabase.addAll(
                AppEventManager.getEventsByRecordNumbers(
                    extractedErrorEventsBLE.map { entity -> entity.id }
                )
            )
            errorEventsBLEFromDatabase.forEach { event ->
                GenericEntryBuilder.createBLEConnectionEntry(event)?.let { entry ->
                    uploadDataSet.measurementLog.genericEntries.add(entry)
                }
            }
        }

        val extractedEventsBLE = serials.getEventsBLE()
        val eventsBLEFromDatabase: MutableList<AppEventEntity> = mutableListOf()
        if (extractedEventsBLE.isNotEmpty()) {
            eventsBLEFromDatabase.addAll(
                AppEventManager.getEventsByRecordNumbers(
                    extractedEventsBLE.map { entity -> entity.id }
                )
            )

            // The result of createAppErrorEntry is added as returned, without the null check used
            // for the other event kinds.
            eventsBLEFromDatabase.forEach { event ->
                uploadDataSet.measurementLog.genericEntries.add(GenericEntryBuilder.createAppErrorEntry(event))
            }
        }

        val extractedAlarmSettingsEvents = serials.getAlarmSettingEvents()
        val alarmSettingsEventsFromDatabase: MutableList<AppEventEntity> = mutableListOf()
        if (extractedAlarmSettingsEvents.isNotEmpty()) {
            alarmSettingsEventsFromDatabase.addAll(
                AppEventManager.getEventsByRecordNumbers(
                    extractedAlarmSettingsEvents.map { entity -> entity.id }
                )
            )
            // Alarm settings events whose builder returns null add no entry.
            alarmSettingsEventsFromDatabase.forEach { event ->
                GenericEntryBuilder.createAlarmSettingsEntry(event)?. let { entry ->
                    uploadDataSet.measurementLog.genericEntries.add(entry)
                }
            }
        }

        val extractedSensorEvents = serials.getSensorEvents()
        val sensorEventsFromDatabase: MutableList<SensorEventEntity> = mutableListOf()
        if (extractedSensorEvents.isNotEmpty()) {
            sensorEventsFromDatabase.addAll(
                SensorEventManager.findEventsByRecordNumbers(
                    extractedSensorEvents.map { entity -> entity.id }
                )
            )
            // Sensor events come from SensorEventManager rather than AppEventManager; null entries
            // are skipped.
            sensorEventsFromDatabase.forEach { event ->
                GenericEntryBuilder.createSensorEventEntry(event)?. let { entry ->
                    uploadDataSet.measurementLog.genericEntries.add(entry)
                }
            }
        }
        // The batch is returned alongside the payload; its UploadTokens hold the queue records the
        // payload was built from.
        return Pair(uploadDataSet, serials)
    }

    /**
     * Filters the queue with the id limit and returns null when nothing is left. Otherwise it
     * peels groups off allRecords by recordType, each sorted by queue id in ascending order, and
     * looks up the stored data for each non-empty group. Records of any other type are neither
     * loaded nor put into the tokens.
     */
    private fun getNewRecordsForUpload(): UploadBatch? {
        val uploadQueueLimitRecordId = UploadQueueRecordEntity.getIdLimit()
        println("uploadQueueLimitRecordId::>$uploadQueueLimitRecordId")

        val all = UploadQueueManager.getAllRecords()
        println("UploadQueueRecordManager Records::>${all.size}")

        // filterUnblocked gets a fresh getAllRecords() result together with the id limit read
        // above.
        val allRecords: MutableList<UploadQueueRecordEntity> =
            UploadQueueManager.filterUnblocked(
                UploadQueueManager.getAllRecords(),
                uploadQueueLimitRecordId
            ).toMutableList()
        println("UDO filter Records ::>${allRecords.size}")

        if (allRecords.isEmpty()) {
            return null
        }

        val userViewedReadings = allRecords.filter { entity ->
            entity.recordType == "VIEWED_READING"
        }.sortedBy { entity ->
            entity.id
        }
        // Each group is removed after it is taken, so later filters run over a shrinking list.
        allRecords.removeAll(userViewedReadings)

        val historicalReadings = allRecords.filter { entity ->
            entity.recordType == "HISTORIC_READING"
        }.sortedBy { entity ->
            entity.id
        }
        allRecords.removeAll(historicalReadings)

            // Only the capped lists go into the UploadTokens below, so records cut off by the cap
            // are in neither the data nor the tokens of this batch.
            val (first10Historical, first10Viewed, turboUdoWillUpload) = getInitialRecords(historicalReadings, userViewedReadings)

            val currentReadings = allRecords.filter { entity ->
                entity.recordType == "CURRENT_READING"
            }.sortedBy { entity ->
                entity.id
            }
            allRecords.removeAll(currentReadings)

            // The current readings are passed in full; the turbo flag decides whether the latest
            // one is kept regardless of its age.
            val (filteredHistorical, filteredViewed, filteredCurrent) = glucoseReadings(
                first10Historical, first10Viewed, currentReadings, turboUdoWillUpload)

            val notesRecord = allRecords.filter { entity ->
                entity.recordType == "NOTE"
            }.sortedBy { entity ->
                entity.id
            }
            allRecords.removeAll(notesRecord)

            var notesDB = emptyList<NotesEntity>()
            if (notesRecord.isNotEmpty()) {
                // The recordNumber of each NOTE queue record serves as the note id for the lookup.
                notesDB = NotesManager.getNotesByIdList(
                    notesRecord.map { entity ->
                        entity.recordNumber.toInt()
                    })
            }

            val alarmsEventsRecord = allRecords.filter { entity ->
                entity.recordType == "ALARM_DETAIL"
            }.sortedBy { entity ->
                entity.id
            }

            allRecords.removeAll(alarmsEventsRecord)

            // This stays a var because the ALARM_STATE_CHANGED results are appended to it further
            // down.
            var alarmsEvents = emptyList<AlarmDetailEntity>()
            if (alarmsEventsRecord.isNotEmpty()) {
                alarmsEvents = AlarmDetailManager.queryByRecordNumbers(
                    alarmsEventsRecord.map { entity ->
                        entity.recordNumber.toInt()
                    }
                )
            }

            var errorEventsBLE: MutableList<AppEventEntity> = mutableListOf()
            val errorEventsBLERecord = allRecords.filter { entity ->
                entity.recordType == "BLE_CONNECT"
            }.sortedBy { entity ->
                entity.id
            }
            allRecords.removeAll(errorEventsBLERecord)
            if (errorEventsBLERecord.isNotEmpty()) {
                errorEventsBLE.addAll(
                    AppEventManager.getEventsByRecordNumbers(
                        errorEventsBLERecord.map { entity ->
                            entity.recordNumber.toInt()
                        }
                    )
                )
            }

            var alarmSettingsEvents: MutableList<AppEventEntity> = mutableListOf()
            val alarmSettingsEventsRecord = allRecords.filter { entity ->
                entity.recordType == "ALARM_CONFIG"
            }.sortedBy { entity ->
                entity.id
            }
            allRecords.removeAll(alarmSettingsEventsRecord)
            if (alarmSettingsEventsRecord.isNotEmpty()) {
                alarmSettingsEvents.addAll(
                    AppEventManager.getEventsByRecordNumbers(
                        alarmSettingsEventsRecord.map { entity ->
                            entity.recordNumber.toInt()
                        }
                    )
                )
            }

            val sensorEventsRecord = allRecords.filter { entity ->
                entity.recordType == "SENSOR_EVENTS"
            }.sortedBy { entity ->
                entity.id
            }

            // This one list gathers the SENSOR_EVENTS lookups first and then the SENSOR_ENDED
            // lookups, while the tokens keep the two record groups apart.
            var sensorEvents = mutableListOf<SensorEventEntity>()
            allRecords.removeAll(sensorEventsRecord)

            if (sensorEventsRecord.isNotEmpty()) {
                sensorEvents.addAll(
                    SensorEventManager.findEventsByRecordNumbers(
                        sensorEventsRecord.map { entity ->
                            entity.recordNumber.toInt()
                        }
                    )
                )
            }

            val sensorEndEventsRecord = allRecords.filter { entity ->
                entity.recordType == "SENSOR_ENDED"
            }.sortedBy { entity -> entity.id }
            allRecords.removeAll(sensorEndEventsRecord)

            if (sensorEndEventsRecord.isNotEmpty()) {
                sensorEvents.addAll(SensorEventManager.findEventsByRecordNumbers(
                    sensorEndEventsRecord.map { entity ->
                        entity.recordNumber.toInt()
                    }))
            }


            var errorEvents: MutableList<AppEventEntity> = mutableListOf()
            val errorEventsRecord = allRecords.filter { entity ->
                entity.recordType == "SCAN_ERROR"
            }.sortedBy { entity ->
                entity.id
            }
            allRecords.removeAll(errorEventsRecord)
            if (errorEventsRecord.isNotEmpty()) {
                errorEvents.addAll(
                    AppEventManager.getEventsByRecordNumbers(
                        errorEventsRecord.map { entity ->
                            entity.recordNumber.toInt()
                        }
                    )
                )
            }

            val alarmsEventsRecord2 = allRecords.filter { entity ->
                entity.recordType == "ALARM_STATE_CHANGED"
            }.sortedBy { entity ->
                entity.id
            }

            allRecords.removeAll(alarmsEventsRecord2)
            if (alarmsEventsRecord2.isNotEmpty()) {
                // The plus operator builds a new list with the ALARM_DETAIL results first and the
                // ALARM_STATE_CHANGED results after them.
                alarmsEvents = alarmsEvents + AlarmDetailManager.queryByRecordNumbers(
                    alarmsEventsRecord2.map { entity ->
                        entity.recordNumber.toInt()
                    }
                )
            }
            // The arguments are positional; viewed comes before historical here, while
            // glucoseReadings returns historical first and the destructuring above swaps them
            // back.
            return UploadBatch(
                filteredViewed,
                filteredHistorical,
                filteredCurrent,
                notesDB,
                errorEventsBLE,
                alarmSettingsEvents,
                sensorEvents,
                alarmsEvents,
                errorEvents,
                UploadTokens(
                    first10Viewed,
                    first10Historical,
                    currentReadings,
                    notesRecord,
                    errorEventsBLERecord,
                    alarmSettingsEventsRecord,
                    sensorEventsRecord,
                    alarmsEventsRecord,
                    errorEventsRecord,
                    sensorEndEventsRecord,
                    alarmsEventsRecord2
                )
            )

    }

    /**
     * Returns (historical, viewed, turbo flag). Below 2000 readings in total, both lists come back
     * unchanged with false. Example: 1500 historic plus 700 viewed make 2200, so the merged list
     * is sorted by recordNumber, subList(0, 1999) keeps indices 0 to 1998, which is 1999 records,
     * those are split back by type, and the flag is true.
     */
    private fun getInitialRecords(
        historicalReadings: List<UploadQueueRecordEntity>,
        userViewedReadings: List<UploadQueueRecordEntity>
    ): Triple<List<UploadQueueRecordEntity>,
            List<UploadQueueRecordEntity>,
            Boolean> {
        var first10Historical = historicalReadings
        var first10Viewed = userViewedReadings
        var turboUdoWillUpload = false

        // A large backlog is cut down to the readings with the lowest record numbers
        if ((historicalReadings.size + userViewedReadings.size) >= 2000) {
            // After the cap, each list is ordered by recordNumber rather than by queue id;
            // sortedBy is stable, so equal record numbers keep their merged order.
            val first10 = (userViewedReadings + historicalReadings)
                .sortedBy { entity ->
                    entity.recordNumber
                }.subList(0, 1999)

            // Splitting by recordType puts each kept record back into its original group, since
            // the merged list only holds these two types.
            first10Viewed = first10.filter { entity ->
                entity.recordType == "VIEWED_READING"
            }

            first10Historical = first10.filter { entity ->
                entity.recordType == "HISTORIC_READING"
            }
            turboUdoWillUpload = true
        }
        return Triple(first10Historical,
            first10Viewed,
            turboUdoWillUpload)
    }

    /**
     * Returns (historic readings, viewed readings, current readings). The current list holds at
     * most the newest current reading, and the legacy setting then decides which of the viewed and
     * current lists carries the viewed readings.
     */
    private fun glucoseReadings(
        first10Historical: List<UploadQueueRecordEntity>,
        first10Viewed: List<UploadQueueRecordEntity>,
        viewedCurrentReadings: List<UploadQueueRecordEntity>,
        turboUdoWillUpload: Boolean
    ): Triple<List<GlucoseRecord>,
            List<GlucoseRecord>,
            List<GlucoseRecord>> {

        var newViewedReadings = mutableListOf<GlucoseRecord>()

        if (viewedCurrentReadings.isNotEmpty()) {

            // The recordNumber of each CURRENT_READING queue record is used as a composite key,
            // and only the first reading returned is used.
            val glucoseReadingsDb = GlucoseDataManager.getReadingsByCompositeKeys(
                viewedCurrentReadings.map { entity ->
                    entity.recordNumber
                }.toTypedArray()
            )

            val glucoseRecord = glucoseReadingsDb.first()
            // The latest reading is only sent when it is at most five minutes old, unless a backlog is uploaded
            val skipLatestGlucoseIfTooOld = AppClock.getCurrentTime().time - glucoseRecord.timestampUTC.time <= 5 * 60 * 1000

            val compositeKey = glucoseRecord.compositeKey
            if (turboUdoWillUpload || skipLatestGlucoseIfTooOld) {
                // The reading is rebuilt with its UTC timestamp converted to the device's current
                // time zone, and unknown result range values fall back to inRange.
                val glucoseRecordToInclude = GlucoseRecord(
                    compositeKey,
                    glucoseRecord.sensor!!.serialNumber,
                    TimeProvider.toZonedDateTime(AppCore.timeOsFunctions.getCurrentTimeZone().id, glucoseRecord.timestampUTC),
                    glucoseRecord.currentGlucose,
                    true,
                    TrendArrow.fromValue(glucoseRecord.trend)!!,
                    glucoseRecord.actionable == 1,
                    glucoseRecord.lifeCount,
                    glucoseRecord.alarmPresentFlag,
                    glucoseRecord.alarmRemoveFlag,
                    glucoseRecord.alarmEpisodeFlag,
                    GlycemicAlarmStatus.fromRawValue(glucoseRecord.glycemicAlarmStatus)!!,
                    glucoseRecord.uncappedGlucose,
                    glucoseRecord.historicGlucose,
                    glucoseRecord.viewed,
                    glucoseRecord.extendedUDOflag,
                    RangeStatus.fromRawValue(glucoseRecord.resultRange) ?: RangeStatus.inRange,
                    false,
                    RangeStatus.fromRawValue(glucoseRecord.userResultRange) ?: RangeStatus.inRange,
                )

                newViewedReadings.add(glucoseRecordToInclude)
            }
        }

        // toString().toBoolean() gives true only for the text "true" in any case, so a missing
        // value, which becomes "null", means non-legacy.
        val legacySetting = AppConfig.retrieveConfigurationForKey(
            AppConfigConstKeys.UserSettingsKeys.LegacyUDO.toString()
        ).toString().toBoolean()

        var viewedTmp = mutableListOf<GlucoseRecord>()
        if (first10Viewed.isNotEmpty()) {
            viewedTmp = GlucoseReadingRepository().getCurrentReadingsByRecordNumbers(
                first10Viewed.map { entity ->
                    entity.recordNumber
                }
            ).toMutableList()
        }

        // Legacy UDO sends the latest reading along with the viewed readings, otherwise the viewed readings go with the current ones
        if (legacySetting) {
            // After this branch exactly one of the two lists can be non-empty: here the viewed
            // list holds the viewed readings followed by the newest current reading.
            viewedTmp.addAll(newViewedReadings)
            newViewedReadings = mutableListOf()
        } else {
            // The current list then holds the newest current reading followed by the viewed
            // readings, and the viewed list is returned empty.
            newViewedReadings.addAll(viewedTmp)
            viewedTmp = mutableListOf()
        }

        var history: List<GlucoseRecord> = mutableListOf()

        if (first10Historical.isNotEmpty()) {
            // Historic readings are looked up by the recordNumber of each queue record, after any
            // cap applied by getInitialRecords.
            history = GlucoseReadingRepository.getInstance().getHistoricReadingsByRecordNumbers(
                first10Historical.map { entity ->
                    entity.recordNumber
                }
            )

            // Legacy UDO keeps only every 15th historic reading
            if (legacySetting) {
                // A reading with lifeCount 30 is kept and one with lifeCount 31 is dropped.
                history = history.filter { glucoseRecord: GlucoseRecord -> glucoseRecord.lifeCount % 15 == 0 }
            }
        }
        // The order (history, viewed, current) matches the destructuring in
        // getNewRecordsForUpload.
        return Triple(history, viewedTmp, newViewedReadings)
    }
}
