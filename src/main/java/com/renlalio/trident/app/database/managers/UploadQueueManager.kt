/*
 * Keeps a queue of pending uploads as UploadQueueRecordEntity rows, each naming a record number
 * and, by name, the table that record comes from. Records get their ids from SequenceManager, so
 * sorting by id gives the order in which they were queued. Readers open the default realm per call
 * and return detached copies, while deleteRecords removes rows by queue id inside one write
 * transaction.
 */
package com.renlalio.trident.app.database.managers

import com.renlalio.trident.app.database.GlucoseReadingRepository
import com.renlalio.trident.app.database.RealmDatabaseSetup
import com.renlalio.trident.app.database.ext.createOrUpdate
import com.renlalio.trident.app.database.ext.getDefaultRealm
import com.renlalio.trident.app.entities.GlucoseReadingEntity
import com.renlalio.trident.app.entities.UploadQueueRecordEntity
import io.realm.RealmQuery
import io.realm.Sort

object UploadQueueManager : BaseManager() {
    fun createRecord(
            recordNumber: Long,
            recordType: String
    ): UploadQueueRecordEntity {
        // The queue id is taken before saving, so it also fixes this record's place in the queue
        // order.
        val record = UploadQueueRecordEntity(SequenceManager.nextUploadQueueId(), recordNumber, recordType)

        record.createOrUpdate()
        return record
    }


    fun deleteRecords(records: List<Int>) {
        var isDeleted = false
        val defaultRealm = getDefaultRealm()
        defaultRealm.executeTransaction { realm ->
            val ids = records.toTypedArray()

            val query: RealmQuery<*> = realm.where(UploadQueueRecordEntity::class.java)
            query.`in`("id", ids)

            // The limit caps how many matching rows one call removes at
            // GlucoseReadingRepository.deleteQueryLimit. Ids beyond that cap stay queued for a
            // later call, and ids with no matching row are ignored.
            val realmResults = query.limit(GlucoseReadingRepository.deleteQueryLimit).findAll()

            if (realmResults.isNotEmpty()) {
                isDeleted = realmResults.deleteAllFromRealm()
            } else if (UploadQueueRecordEntity::class.java.name == GlucoseReadingEntity::class.java.name) {
                GlucoseReadingRepository.delete90daysBeforeHistoricGlucoseRecords = false
            }

            if (UploadQueueRecordEntity::class.java.name == GlucoseReadingEntity::class.java.name) {
                val getRealm = getDefaultRealm().use { realm ->
                    realm.where(GlucoseReadingEntity::class.java).count()
                }

                "AfterDelete Glucose Count is: $getRealm"
            }
        }
        // The realm from getDefaultRealm is not opened in a use block, so it has to be closed here
        // after the transaction ends.
        defaultRealm.close()
    }


    fun filterUnblocked(arrayRecords: List<UploadQueueRecordEntity>, blockType: Int):
            List<UploadQueueRecordEntity> {
        // Keeps the input order and returns a new list, dropping records that are blocked for the
        // given type.
        return arrayRecords.filter { !it.isBlocked(blockType) }
    }

    fun getAllRecords(): List<UploadQueueRecordEntity> {
        var result: List<UploadQueueRecordEntity>
        getDefaultRealm().use { realm ->
            val findResults = realm.where(UploadQueueRecordEntity::class.java).findAll()
            result = realm.copyFromRealm(findResults)
        }
        return result
    }

    fun getFirstRecord(): UploadQueueRecordEntity? {
        var result: UploadQueueRecordEntity? = null
        // The lowest id is the oldest queued record; the result is null when the queue is empty.
        getDefaultRealm().use { realm ->
            result = realm.where(UploadQueueRecordEntity::class.java).findAll()
                    .sort("id").firstOrNull()
                    ?.let { realm.copyFromRealm(it) }
        }
        return result
    }

    /**
     * Matches recordType against the enum constant's name, so records must be created with
     * type.name as their recordType string. When several records match, the one with the lowest id
     * wins.
     */
    fun findRecord(recordNumber: Long, type: RealmDatabaseSetup.RealmTableName): UploadQueueRecordEntity? {
        var result: UploadQueueRecordEntity? = null
        getDefaultRealm().use { realm ->
            val query = realm.where(UploadQueueRecordEntity::class.java)
            query.equalTo("recordType", type.name)
            query.equalTo("recordNumber", recordNumber)
            result = query.sort("id").findFirst()
                    ?.let { realm.copyFromRealm(it) }
        }
        return result
    }

    fun findRecordsByType(type: RealmDatabaseSetup.RealmTableName): List<UploadQueueRecordEntity> {
        var sorted: List<UploadQueueRecordEntity>
        getDefaultRealm().use { realm ->
            val query = realm.where(UploadQueueRecordEntity::class.java)
            query.equalTo("recordType", type.name)
            // Ascending id gives queue order, and the copies stay usable after the realm closes.
            sorted = realm.copyFromRealm(query.findAll().sort("id", Sort.ASCENDING))
        }
        return sorted
    }
}
