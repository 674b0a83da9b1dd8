/*
 * Trims and wipes locally stored Realm records for glucose readings, notes, app events, sensor
 * events and alarm details. handleRecordChanges looks at an UploadBatch and, for each kind of
 * record it carries, calls deleteExpiredRecords. That method computes a cutoff from the configured
 * retention days and removes at most deleteQueryLimit rows older than the cutoff in one
 * synchronous transaction. purgeData instead empties whole tables, one block per type, removing
 * glucose readings last and asynchronously. The only state the paths share is the
 * delete90daysBeforeHistoricGlucoseRecords flag on GlucoseReadingRepository, which the glucose
 * branch clears when no expired reading is left.
 */
package com.renlalio.trident.app.database.managers

import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.database.GlucoseReadingRepository
import com.renlalio.trident.app.database.ext.getDefaultRealm
import com.renlalio.trident.app.database.ext.transactIfNeeded
import com.renlalio.trident.app.entities.AlarmDetailEntity
import com.renlalio.trident.app.entities.AppEventEntity
import com.renlalio.trident.app.entities.GlucoseReadingEntity
import com.renlalio.trident.app.entities.NoteElementEntity
import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.entities.SensorEntity
import com.renlalio.trident.app.entities.SensorEventEntity
import com.renlalio.trident.app.entities.UploadQueueRecordEntity
import com.renlalio.trident.app.entities.reminders.ReminderEntity
import app.glucose2.GlucoseRecord
import app.upload.UploadBatch
import io.realm.Realm
import java.util.Calendar
import java.util.Date

/**
 * A singleton with no mutable state of its own; every call gets its realm instances from
 * getDefaultRealm, so its methods need no setup call before use.
 */
object DataRetentionManager {
    private val TAG = DataRetentionManager::class.java.name

    /**
     * Removes one bounded batch of expired rows for the given type, so a table holding more old
     * rows than deleteQueryLimit needs repeated calls before it is fully trimmed. Types without a
     * branch below return after only reading the setting.
     */
    fun deleteExpiredRecords(entityEventType: EntityEventType) {
        // The retention period in days is read again on every call and parsed with
        // toString().toInt(), so a stored value that isn't a plain integer throws
        // NumberFormatException before any realm is touched.
        val retentionTime = AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.DataRetention.toString()).toString().toInt()
        "Deleting Older Data from ${entityEventType.name} as per Data Retention Policy of days = $retentionTime".apply {
        }
        // The cutoff is the current local time moved back by the retention days; with 90 it is the
        // same clock time 90 days ago, and Calendar carries the change across month and year
        // boundaries.
        val dateFrom = dateDaysAgo(retentionTime)

        // Branches differ only in entity class and in how the cutoff is compared; AppEntityEvent
        // and ErrorEntityEvent both trim AppEventEntity with the same query.
        when (entityEventType) {
            EntityEventType.AppEntityEvent -> {
                // Each count comes from a short-lived instance that use closes right after
                // counting.
                val beforeDeleteCount = getDefaultRealm().use { it.where(AppEventEntity::class.java).count() }

                var isDeleted = false
                with(getDefaultRealm()) {
                    // executeTransaction runs the block on this thread and commits when it
                    // returns, or cancels the transaction if the block throws, so a failed delete
                    // leaves the table as it was.
                    executeTransaction(object : Realm.Transaction {
                        override fun execute(realm: Realm) {
                            // Rows whose timestampUTC is at or before the cutoff Date match; limit
                            // caps how many findAll loads and therefore how many rows one call can
                            // delete.
                            realm.where(AppEventEntity::class.java).let { query ->
                                query.lessThanOrEqualTo("timestampUTC", dateFrom)
                            }.limit(GlucoseReadingRepository.Companion.deleteQueryLimit).findAll().let {

                                "QueryCount is:: ${it.size}".apply {
                                }
                                if (it.isNotEmpty()) {
                                    isDeleted = it.deleteAllFromRealm()
                                } else {
                                    if(AppEventEntity::class.java.name.equals(GlucoseReadingEntity::class.java.name) ) {
                                        GlucoseReadingRepository.delete90daysBeforeHistoricGlucoseRecords = false
                                    }
                                }
                                if(AppEventEntity::class.java.name.equals(GlucoseReadingEntity::class.java.name) ) {
                                    var afterCount = getDefaultRealm().use { it.where(GlucoseReadingEntity::class.java).count() }
                                    "AfterDelete Glucose Count is: ${afterCount}".apply {
                                    }
                                }
                            }
                        }
                    })
                    // close runs only after the synchronous transaction has finished, releasing
                    // the instance the with block worked on.
                    close()
                }
                val afterDeleteCount = getDefaultRealm().use { it.where(AppEventEntity::class.java).count() }
                ("Deleted records from AppEventEntity : ${beforeDeleteCount - afterDeleteCount}")
            }

            // Besides trimming, glucose cleanup reports through the shared repository flag when no
            // expired reading remains.
            EntityEventType.GlucoseReadingEntityEvent -> {
                var beforeDeleteCount = getDefaultRealm().use { it.where(GlucoseReadingEntity::class.java).count() }
                "BeforeDelete Glucose Count is: ${beforeDeleteCount}".apply {
                }
                var isDeleted = false
                with(getDefaultRealm()) {
                    executeTransaction(object : Realm.Transaction {
                        override fun execute(realm: Realm) {
                            // Same query shape as the app event branch: timestampUTC at or before
                            // the cutoff Date, capped at deleteQueryLimit rows.
                            realm.where(GlucoseReadingEntity::class.java).let { query ->
                                query.lessThanOrEqualTo("timestampUTC", dateFrom)
                            }.limit(GlucoseReadingRepository.Companion.deleteQueryLimit).findAll().let {
                                "QueryCount is:: ${it.size}".apply {
                                }
                                if (it.isNotEmpty()) {
                                    isDeleted = it.deleteAllFromRealm()
                                } else {
                                    // An empty batch means no reading at or before the cutoff
                                    // remains, so the flag is set to false. A non-empty batch
                                    // leaves the flag unchanged, even when it removed the last
                                    // expired readings, so in that case the flag is cleared only
                                    // on a later call.
                                    GlucoseReadingRepository.delete90daysBeforeHistoricGlucoseRecords = false
                                }
                                if(GlucoseReadingEntity::class.java.name.equals(GlucoseReadingEntity::class.java.name)) {
                                    // The count is taken through a separate instance from
                                    // getDefaultRealm while the outer transaction is still open;
                                    // use closes that instance afterwards.
                                    var afterCount = getDefaultRealm().use { it.where(GlucoseReadingEntity::class.java).count() }
                                    "AfterDelete Glucose Count is: ${afterCount}".apply {
                                    }

                                }

                            }

                        }
                    })
                    close()
                }
            }

            // Notes are trimmed in two stages: first the elements referenced by each expired note,
            // then the notes themselves.
            EntityEventType.NotesEntityEvent -> {
                val beforeDeleteCount = getDefaultRealm().use { it.where(NotesEntity::class.java).count() }
                val beforeDeleteCountNoteElements = getDefaultRealm().use { it.where(NoteElementEntity::class.java).count() }
                // Notes compare timestampUTC as milliseconds and strictly before the cutoff,
                // unlike the at-or-before Date comparison used for the other types. copyFromRealm
                // gives detached objects, so the notes and their noteElements stay readable after
                // use closes this instance.
                val notes = getDefaultRealm().use { it.where(NotesEntity::class.java).apply { lessThan("timestampUTC", dateFrom.time) }.let { query -> it.copyFromRealm(query.findAll()) } }
                //Delete all the note elements in the notes entity
                notes.forEach { notesEntity ->
                    notesEntity.noteElements.forEach { noteElementEntityId ->
                        var isDeleted = false
                        // Each element id gets its own instance and transaction; with 3 expired
                        // notes of 4 elements each, this opens and commits 12 transactions.
                        with(getDefaultRealm()) {
                            executeTransaction(object : Realm.Transaction {
                                override fun execute(realm: Realm) {
                                    // Selects the elements with this id; if they are already gone,
                                    // the result is empty and nothing is deleted.
                                    realm.where(NoteElementEntity::class.java).equalTo("id", noteElementEntityId.id).let { query ->
                                        query
                                    }.limit(GlucoseReadingRepository.Companion.deleteQueryLimit).findAll().let {
                                        "QueryCount is:: ${it.size}".apply {
                                        }
                                        if (!it.isEmpty()) {
                                            isDeleted = it.deleteAllFromRealm()
                                        } else {
                                            if(NoteElementEntity::class.java.name.equals(GlucoseReadingEntity::class.java.name) ) {
                                                GlucoseReadingRepository.delete90daysBeforeHistoricGlucoseRecords = false
                                            }
                                        }
                                        if(NoteElementEntity::class.java.name.equals(GlucoseReadingEntity::class.java.name) ) {
                                            var afterCount = getDefaultRealm().use { it.where(GlucoseReadingEntity::class.java).count() }
                                            "AfterDelete Glucose Count is: ${afterCount}".apply {
                                            }
                                        }

                                    }

                                }
                            })
                            close()
                        }
                    }
                }

                // This element count is taken after all the per-element transactions have
                // committed.
                val afterDeleteCountNoteElements = getDefaultRealm().use { it.where(NoteElementEntity::class.java).count() }
                ("Deleted records from NoteElementEntity : ${beforeDeleteCountNoteElements - afterDeleteCountNoteElements}")


                var isDeleted = false
                with(getDefaultRealm()) {
                    executeTransaction(object : Realm.Transaction {
                        override fun execute(realm: Realm) {
                            // Uses the same millisecond, strictly-before test as the copy above,
                            // but is capped at deleteQueryLimit while the element loop covers
                            // every expired note. With more expired notes than the limit, the
                            // notes past it lose their elements now and are themselves removed on
                            // a later call.
                            realm.where(NotesEntity::class.java).let { query ->
                                query.lessThan("timestampUTC", dateFrom.time)
                            }.limit(GlucoseReadingRepository.Companion.deleteQueryLimit).findAll().let {
                                "QueryCount is:: ${it.size}".apply {
                                }
                                if (it.isNotEmpty()) {
                                    isDeleted = it.deleteAllFromRealm()
                                } else {
                               if(NotesEntity::class.java.name.equals(GlucoseReadingEntity::class.java.name) ) {
                                        GlucoseReadingRepository.delete90daysBeforeHistoricGlucoseRecords = false
                                    }
                                }
                                if(NotesEntity::class.java.name.equals(GlucoseReadingEntity::class.java.name) ) {
                                    var afterCount = getDefaultRealm().use { it.where(GlucoseReadingEntity::class.java).count() }
                                    "AfterDelete Glucose Count is: ${afterCount}".apply {
                                    }
                                }
                            }
                        }
                    })
                    close()
                }

                val afterDeleteCount = getDefaultRealm().use { it.where(NotesEntity::class.java).count() }
                ("Deleted records from NotesEntity : ${beforeDeleteCount - afterDeleteCount}")
            }

            // Only SensorEventEntity rows are trimmed here; SensorEntity rows are left untouched
            // by this method.
            EntityEventType.SensorEntityEvent -> {
                val beforeDeleteCount = getDefaultRealm().use { it.where(SensorEventEntity::class.java).count() }
                var isDeleted = false
                with(getDefaultRealm()) {
                    executeTransaction(object : Realm.Transaction {
                        override fun execute(realm: Realm) {
                            realm.where(SensorEventEntity::class.java).let { query ->
                                query.lessThanOrEqualTo("timestampUTC", dateFrom)
                            }.limit(GlucoseReadingRepository.Companion.deleteQueryLimit).findAll().let {

                                "QueryCount is:: ${it.size}".apply {
                                }
                                if (it.isNotEmpty()) {
                                    isDeleted = it.deleteAllFromRealm()
                                } else {
                                    if(SensorEventEntity::class.java.name.equals(GlucoseReadingEntity::class.java.name) ) {
                                        GlucoseReadingRepository.delete90daysBeforeHistoricGlucoseRecords = false
                                    }
                                }
                                if(SensorEventEntity::class.java.name.equals(GlucoseReadingEntity::class.java.name) ) {
                                    var afterCount = getDefaultRealm().use { it.where(GlucoseReadingEntity::class.java).count() }
                                    "AfterDelete Glucose Count is: ${afterCount}".apply {
                                    }
                                }
                            }
                        }
                    })
                    close()
                }
                val afterDeleteCount = getDefaultRealm().use { it.where(SensorEventEntity::class.java).count() }
                ("Deleted records from SensorEventEntity : ${beforeDeleteCount - afterDeleteCount}")

            }

            // Alarm details follow the same single-batch pattern with the at-or-before Date
            // cutoff.
            EntityEventType.AlarmDetailsEntityEvent -> {
                val beforeDeleteCount = getDefaultRealm().use { it.where(AlarmDetailEntity::class.java).count() }
                var isDeleted = false
                with(getDefaultRealm()) {
                    executeTransaction(object : Realm.Transaction {
                        override fun execute(realm: Realm) {
                            realm.where(AlarmDetailEntity::class.java).let { query ->
                                query.lessThanOrEqualTo("timestampUTC", dateFrom)
                            }.limit(GlucoseReadingRepository.Companion.deleteQueryLimit).findAll().let {

                                "QueryCount is:: ${it.size}".apply {
                                }
                                if (it.isNotEmpty()) {
                                    isDeleted = it.deleteAllFromRealm()
                                } else {
                                    if(AlarmDetailEntity::class.java.name.equals(GlucoseReadingEntity::class.java.name) ) {
                                        GlucoseReadingRepository.delete90daysBeforeHistoricGlucoseRecords = false
                                    }
                                }
                                if(AlarmDetailEntity::class.java.name.equals(GlucoseReadingEntity::class.java.name) ) {
                                    var afterCount = getDefaultRealm().use { it.where(GlucoseReadingEntity::class.java).count() }
                                    "AfterDelete Glucose Count is: ${afterCount}".apply {
                                    }
                                }
                            }
                        }
                    })
                    close()
                }
                val afterDeleteCount = getDefaultRealm().use { it.where(AlarmDetailEntity::class.java).count() }
                ("Deleted records from AlarmDetailEntity : ${beforeDeleteCount - afterDeleteCount}")

            }

            // Trims the same AppEventEntity table as AppEntityEvent, so when both run in one
            // handleRecordChanges call, up to twice deleteQueryLimit expired app events can go.
            EntityEventType.ErrorEntityEvent -> {
                val beforeDeleteCount = getDefaultRealm().use { it.where(AppEventEntity::class.java).count() }
                var isDeleted = false
                with(getDefaultRealm()) {
                    executeTransaction(object : Realm.Transaction {
                        override fun execute(realm: Realm) {
                            realm.where(AppEventEntity::class.java).let { query ->
                                query.lessThanOrEqualTo("timestampUTC", dateFrom)
                            }.limit(GlucoseReadingRepository.Companion.deleteQueryLimit).findAll().let {
                                "QueryCount is:: ${it.size}".apply {
                                }
                                if (it.isNotEmpty()) {
                                    isDeleted = it.deleteAllFromRealm()
                                } else {
                                    if(AppEventEntity::class.java.name.equals(GlucoseReadingEntity::class.java.name) ) {
                                        GlucoseReadingRepository.delete90daysBeforeHistoricGlucoseRecords = false
                                    }
                                }
                                if(AppEventEntity::class.java.name.equals(GlucoseReadingEntity::class.java.name) ) {
                                    var afterCount = getDefaultRealm().use { it.where(GlucoseReadingEntity::class.java).count() }
                                    "AfterDelete Glucose Count is: ${afterCount}".apply {
                                    }
                                }
                            }
                        }
                    })
                    close()
                }
                val afterDeleteCount = getDefaultRealm().use { it.where(AppEventEntity::class.java).count() }
                ("Deleted records from AppEventEntity : ${beforeDeleteCount - afterDeleteCount}")
            }
            else -> {
            }
        }
    }

    //Remove data from everywhere local
    //Be very careful while changing this
    fun purgeData(keepAppEvents:Boolean = false) {

        // Passing keepAppEvents as true leaves AppEventEntity untouched; that table holds the rows
        // both the app event and error event trims work on. Every other listed table is emptied
        // regardless of age.
        if (!keepAppEvents) {
            var appEventsDeleted = false
            with(getDefaultRealm()) {
                // Each table gets its own transactIfNeeded block with its own instance from
                // getDefaultRealm, rather than one shared transaction for the whole purge.
                transactIfNeeded(this@with) {
                    appEventsDeleted = it.where(AppEventEntity::class.java)
                        .findAll()
                        .deleteAllFromRealm()
                }
            }
        }
        var notesDeleted = false
        with(getDefaultRealm()) {
            transactIfNeeded(this@with) {
                notesDeleted = it.where(NotesEntity::class.java)
                    .findAll()
                    .deleteAllFromRealm()
            }
        }

        // Note elements are cleared as a whole table, not through each note, so elements no note
        // refers to are removed too.
        var noteElementsDeleted = false
        with(getDefaultRealm()) {
            transactIfNeeded(this@with) {
                noteElementsDeleted = it.where(NoteElementEntity::class.java)
                    .findAll()
                    .deleteAllFromRealm()
            }
        }

        // Both sensors and sensor events go here, whereas deleteExpiredRecords trims only sensor
        // events.
        var sensorsDeleted = false
        with(getDefaultRealm()) {
            transactIfNeeded(this@with) {
                sensorsDeleted = it.where(SensorEntity::class.java)
                    .findAll()
                    .deleteAllFromRealm()
            }
        }

        var sensorEventsDeleted = false
        with(getDefaultRealm()) {
            transactIfNeeded(this@with) {
                sensorEventsDeleted = it.where(SensorEventEntity::class.java)
                    .findAll()
                    .deleteAllFromRealm()
            }
        }

        // Every UploadQueueRecordEntity row is removed, whatever its state.
        var uploadQueueRecordsDeleted = false
        with(getDefaultRealm()) {
            transactIfNeeded(this@with) {
                uploadQueueRecordsDeleted = it.where(UploadQueueRecordEntity::class.java)
                    .findAll()
                    .deleteAllFromRealm()
            }
        }

        var remindersDeleted = false
        with(getDefaultRealm()) {
            transactIfNeeded(this@with) {
                remindersDeleted = it.where(ReminderEntity::class.java)
                    .findAll()
                    .deleteAllFromRealm()
            }
        }

         // Glucose readings go last, through executeTransactionAsync, which runs the delete on a
         // background thread. purgeData can therefore return before the readings are gone, and
         // glucoseReadingsDeleted is set on that thread after the return.
         var glucoseReadingsDeleted = false
        with(getDefaultRealm()) {
            executeTransactionAsync(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    glucoseReadingsDeleted = realm.where(GlucoseReadingEntity::class.java)
                        .findAll()
                        .deleteAllFromRealm()
                }
            })
        }
    }

    /**
     * Decides which tables to trim from the kinds of record present in the batch, and an empty
     * batch triggers no deletion. Each triggered trim runs synchronously, in the order below.
     */
    fun handleRecordChanges(records: UploadBatch) {

        // Every list is sorted ascending by timestampUTC through compareValues; only whether each
        // list is empty decides what happens next.
        val currentGlucoseRecords = records.getCurrentGlucose().sortedWith(object : Comparator<GlucoseRecord> {
            override fun compare(o1: GlucoseRecord, o2: GlucoseRecord): Int = compareValues(o1.timestampUTC, o2.timestampUTC)

        })

        val unscheduledContinuousGlucose = records.getUnscheduledContinuousGlucose().sortedWith(object : Comparator<GlucoseRecord> {
            override fun compare(o1: GlucoseRecord, o2: GlucoseRecord): Int = compareValues(o1.timestampUTC, o2.timestampUTC)

        })

        val scheduledContinuousGlucose = records.getScheduledContinuousGlucose().sortedWith(object : Comparator<GlucoseRecord> {
            override fun compare(o1: GlucoseRecord, o2: GlucoseRecord): Int = compareValues(o1.timestampUTC, o2.timestampUTC)

        })

        val notesEntityList = records.getNotes().sortedWith(object : Comparator<NotesEntity> {
            override fun compare(o1: NotesEntity, o2: NotesEntity): Int = compareValues(o1.timestampUTC, o2.timestampUTC)

        })

        val eventsBLE = records.getEventsBLE().sortedWith(object : Comparator<AppEventEntity> {
            override fun compare(o1: AppEventEntity, o2: AppEventEntity): Int = compareValues(o1.timestampUTC, o2.timestampUTC)

        })

        val alarmSettingEvents = records.getAlarmSettingEvents().sortedWith(object : Comparator<AppEventEntity> {
            override fun compare(o1: AppEventEntity, o2: AppEventEntity): Int = compareValues(o1.timestampUTC, o2.timestampUTC)

        })

        val sensorEvents = records.getSensorEvents().sortedWith(object : Comparator<SensorEventEntity> {
            override fun compare(o1: SensorEventEntity, o2: SensorEventEntity): Int = compareValues(o1.timestampUTC, o2.timestampUTC)

        })

        val alarmsEvents = records.getAlarmsEvents().sortedWith(object : Comparator<AlarmDetailEntity> {
            override fun compare(o1: AlarmDetailEntity, o2: AlarmDetailEntity): Int = compareValues(o1.timestampUTC, o2.timestampUTC)

        })

        val errorEvents = records.getErrorEvents().sortedWith(object : Comparator<AppEventEntity> {
            override fun compare(o1: AppEventEntity, o2: AppEventEntity): Int = compareValues(o1.timestampUTC, o2.timestampUTC)

        })

        // Any of the three glucose lists being non-empty runs a single glucose trim, not one per
        // list.
        if (currentGlucoseRecords.isNotEmpty() || unscheduledContinuousGlucose.isNotEmpty() || scheduledContinuousGlucose.isNotEmpty()) {
            deleteExpiredRecords(EntityEventType.GlucoseReadingEntityEvent)

        }

        if (notesEntityList.isNotEmpty()) {
            deleteExpiredRecords(EntityEventType.NotesEntityEvent)
        }

        // BLE events and alarm setting events are both AppEventEntity lists, so either one
        // triggers the app event trim.
        if (eventsBLE.isNotEmpty() || alarmSettingEvents.isNotEmpty()) {
            deleteExpiredRecords(EntityEventType.AppEntityEvent)
        }

        if (sensorEvents.isNotEmpty()) {
            deleteExpiredRecords(EntityEventType.SensorEntityEvent)
        }

        if (alarmsEvents.isNotEmpty()) {
            deleteExpiredRecords(EntityEventType.AlarmDetailsEntityEvent)
        }

        // Error events trim AppEventEntity a second time; if deleteQueryLimit were 500 and both
        // BLE and error events were present, up to 1000 expired app events would go in one call.
        if (errorEvents.isNotEmpty()) {
            deleteExpiredRecords(EntityEventType.ErrorEntityEvent)
        }
    }

    /**
     * Returns now minus daysAgo days in the device's default time zone; 0 gives the current
     * moment, and a negative value gives a date in the future.
     */
    private fun dateDaysAgo(daysAgo: Int): Date {
        val calendar: Calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_YEAR, -daysAgo)
        return calendar.time
    }

    /**
     * Only AppEntityEvent, GlucoseReadingEntityEvent, NotesEntityEvent, SensorEntityEvent,
     * AlarmDetailsEntityEvent and ErrorEntityEvent have branches in deleteExpiredRecords;
     * NoteElementEntityEvent and SensorEvent fall into the empty else and delete nothing.
     */
    enum class EntityEventType {
        AppEntityEvent,
        GlucoseReadingEntityEvent,
        NoteElementEntityEvent,
        NotesEntityEvent,
        SensorEvent,
        SensorEntityEvent,
        AlarmDetailsEntityEvent,
        ErrorEntityEvent
    }
}
