/*
 * Stores and reads reminder records in the default Realm database through a singleton built on
 * BaseManager. New reminders take their ids from SequenceManager and are saved with
 * createOrUpdate. Each lookup opens a Realm with use and returns detached copies from
 * copyFromRealm, so the results stay readable after that Realm closes. Delete and update launch
 * their work on the IO dispatcher, then block the calling thread with runBlocking until the job
 * joins, so their Boolean is returned only once the write has finished.
 */
package com.renlalio.trident.app.database.managers

import com.renlalio.trident.app.database.GlucoseReadingRepository
import com.renlalio.trident.app.database.ext.createOrUpdate
import com.renlalio.trident.app.database.ext.getDefaultRealm as defaultRealm
import com.renlalio.trident.app.database.ext.hasAnnotation
import com.renlalio.trident.app.entities.GlucoseReadingEntity
import com.renlalio.trident.app.entities.reminders.ReminderEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import reminders.alarm.ReminderKind
import java.util.Date

object ReminderManager : BaseManager() {
    private val TAG = ReminderManager::class.java.name

    fun createReminder(
        reminderType: Int,
        enabled: Boolean,
        reminderCode: Int,
        repeatType: Int,
        description: String,
        intervalMillis: Int,
        intervalType: Int,
        createdTime: Date,
        alarmFiringTime: Date,
        timeZone: String
    ): ReminderEntity {
        val reminderEntityRealmModel: ReminderEntity
        try {
            // The id comes from the sequence as an Int and is widened to Long. The entity is saved
            // before it is returned, so the returned object matches what was stored.
            reminderEntityRealmModel = ReminderEntity(
                SequenceManager.nextReminderId().toLong(),
                reminderType, enabled, reminderCode, repeatType,
                description, intervalMillis, intervalType, createdTime, alarmFiringTime, timeZone
            )
            reminderEntityRealmModel.createOrUpdate()
             "Reminder realm Save $reminderEntityRealmModel"
            return reminderEntityRealmModel
        } catch (e: Exception) {
            // Any failure from id generation or saving reaches the caller unchanged.
            throw e
        }
    }

    /**
     * Sunday through Saturday take slots 0 to 6.
     */
    const val kReminderRepeatIndexForSunday = 0
    const val kReminderRepeatIndexForMonday = 1
    const val kReminderRepeatIndexForTuesday = 2
    const val kReminderRepeatIndexForWednesday = 3
    const val kReminderRepeatIndexForThursday = 4
    const val kReminderRepeatIndexForFriday = 5
    const val kReminderRepeatIndexForSaturday = 6
    /**
     * Slot 7 follows the seven day slots, so an array indexed by all of these constants needs
     * eight entries.
     */
    const val kReminderRepeatIndexForRepeatEnabled = 7

    // Runs the delete on the IO dispatcher and blocks until it has finished.
    fun deleteReminder(reminder: ReminderEntity): Boolean {
        var result = false
        // result is set inside the coroutine and read only after join, so the caller sees the
        // value that tryRun produced.
        val job = GlobalScope.launch(Dispatchers.IO) {
            result = withContext(Dispatchers.IO) {
                reminder.hasAnnotation()
                tryRun {
                    var isDeleted = false
                    val realm = defaultRealm()
                    realm.executeTransaction { r ->
                        val query = r.where(ReminderEntity::class.java)
                            .equalTo("id", reminder.id)
                        // The id query is capped at GlucoseReadingRepository.deleteQueryLimit.
                        // When no row matches, isDeleted stays false.
                        val updateModels = query.limit(GlucoseReadingRepository.deleteQueryLimit).findAll()
                        if (!updateModels.isEmpty()) {
                            isDeleted = updateModels.deleteAllFromRealm()
                        } else {
                            if (ReminderEntity::class.java.name == GlucoseReadingEntity::class.java.name) {
                                GlucoseReadingRepository.delete90daysBeforeHistoricGlucoseRecords = false
                            }
                        }
                        if (ReminderEntity::class.java.name == GlucoseReadingEntity::class.java.name) {
                            defaultRealm()
                                .use { rlms ->
                                    val countAfterDelete =
                                        rlms.where(GlucoseReadingEntity::class.java)
                                            .count()
                                    "AfterDelete Glucose Count is: $countAfterDelete"
                                }
                        }
                    }
                    // This closes the Realm opened at the start of this block, once the
                    // transaction has run.
                    realm.close()
                }
            }
        }
        runBlocking { job.join() }
        return result
    }

    /**
     * Returns a detached copy of the first reminder with this id, or null when none exists. The
     * Realm is closed on both paths.
     */
    fun findById(id: Int): ReminderEntity? {
        defaultRealm().use { realm ->
            val base = realm.where(ReminderEntity::class.java)
                .equalTo("id", id)
                .findFirst()
            if (base != null) {
                return realm.copyFromRealm(base)
            }
        }
        return null
    }

    /**
     * Matches on the kind's rawValue and sorts by ascending id before copying the results out.
     */
    fun findByType(type: ReminderKind): List<ReminderEntity> {
        defaultRealm().use { realm ->
            val query = realm.where(ReminderEntity::class.java)
                .equalTo("reminderType", type.rawValue)
                .sort("id")
            return realm.copyFromRealm(query.findAll())
        }
    }

    fun allReminders(): List<ReminderEntity> {
        defaultRealm().use { realm ->
            val list = realm.copyFromRealm(realm.where(ReminderEntity::class.java).findAll())
            // Sorts the copied list in memory by id, so ids 3, 1, 2 come back as 1, 2, 3.
            return list.sortedWith(Comparator { o1: ReminderEntity, o2: ReminderEntity -> compareValues(o1.id, o2.id) })
        }
    }

    // Saves the reminder, assigning a new id when no stored reminder has its id.
    fun updateReminder(reminder: ReminderEntity): Boolean {
        var result = false
        val job = GlobalScope.launch(Dispatchers.IO) {
            result = withContext(Dispatchers.IO) {
                tryRun {
                    // The existence check uses its own Realm, which use closes before any save
                    // happens.
                    val base = defaultRealm().use { realm ->
                        val found = realm.where(ReminderEntity::class.java)
                            .equalTo("id", reminder.id)
                            .findFirst()
                        if (found != null) realm.copyFromRealm(found) else null
                    }
                    if (base != null) {
                        reminder.createOrUpdate()
                    } else {
                        // A fresh id overwrites the id on the caller's object. After the call
                        // returns, the caller's reminder carries the id it was saved under.
                        reminder.id = SequenceManager.nextReminderId().toLong()
                        reminder.createOrUpdate()
                    }
                }
            }
        }
        // Blocks the calling thread until the save job finishes, so the returned result reflects
        // the completed write.
        runBlocking { job.join() }
        return result
    }
}
