/*
 * Stores and reads AlarmConfigEntity rows in Realm. Writes go through createOrUpdate and
 * transactIfNeeded. Reads open the default realm with use and return detached copies from
 * copyFromRealm, so the lists stay usable after the realm closes. add and update do their work in
 * a GlobalScope coroutine on the IO dispatcher. They then block the calling thread with
 * runBlocking until that job ends, so callers get the result synchronously. New ids come from
 * SequenceManager.
 */
package com.renlalio.trident.app.database.managers

import com.renlalio.trident.app.database.ext.createOrUpdate
import com.renlalio.trident.app.database.ext.getDefaultRealm
import com.renlalio.trident.app.database.ext.transactIfNeeded
import com.renlalio.trident.app.entities.AlarmConfigEntity
import io.realm.RealmResults
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

object AlarmConfigManager: BaseManager() {


    /**
     * Concurrent add calls are serialized, so each id is taken and its row saved before the next
     * call starts.
     */
    @Synchronized
    fun add(typeId: Int, enabled: Boolean, threshold: Double, ruleTypeId: Int, ruleName: String, changeOverPeriod: Double, overridePeriod: Double, isFixedLow: Boolean): AlarmConfigEntity {
        // This value is replaced by the saved entity once the coroutine assigns it.
        var value = AlarmConfigEntity()
        val job = GlobalScope.launch (Dispatchers.IO){
            value = withContext(Dispatchers.IO) {
                lateinit var entity: AlarmConfigEntity
                entity = AlarmConfigEntity(SequenceManager.nextAlarmConfigId(), typeId, enabled, threshold, ruleTypeId, ruleName, changeOverPeriod, overridePeriod, isFixedLow)
                entity.createOrUpdate()
                entity
            } as AlarmConfigEntity
        }
        // Joining here makes the assignment to value visible before it is returned.
        runBlocking { job.join() }

        return value
    }

    fun deleteAll() {
        val realm = getDefaultRealm()
        realm.transactIfNeeded {
            it.where(AlarmConfigEntity::class.java).findAll().deleteAllFromRealm()
        }
    }

    /**
     * The query runs inside transactIfNeeded, so it is in a write transaction unless one is
     * already active; the result is true when no row exists.
     */
    fun isEmpty(): Boolean {
        var isDeleted = false
        val realm = getDefaultRealm()
        realm.transactIfNeeded {
            val results: RealmResults<AlarmConfigEntity> =
                it.where(AlarmConfigEntity::class.java).findAll()
            isDeleted = results.isEmpty()
        }
        return isDeleted
    }

    fun getAll(): List<AlarmConfigEntity> {
        return getDefaultRealm().use { realm ->
            realm.copyFromRealm(
                realm.where(AlarmConfigEntity::class.java).findAll()
            )
        }
    }

    /**
     * The field is named by a string, so it must match the entity's alarmType field; a null type
     * is passed to equalTo unchanged.
     */
    fun getByType(type: Int?): List<AlarmConfigEntity>{
        return getDefaultRealm().use { realm ->
            realm.copyFromRealm(
                realm.where(AlarmConfigEntity::class.java).apply {
                    equalTo("alarmType", type)
                }.findAll()
            )
        }
    }

    /**
     * The row is found by id in a realm that is closed right after the lookup. The result is the
     * Boolean yielded by tryRun.
     */
    fun update(alarmConfig: AlarmConfigEntity): Boolean {
        var value = false
        val job = GlobalScope.launch (Dispatchers.IO){
            value = withContext(Dispatchers.IO) {
                tryRun {
                    val realm = getDefaultRealm()
                    val model = realm.use { r ->
                        r.where(AlarmConfigEntity::class.java)
                            .run {
                                equalTo("id", alarmConfig.id)
                                // A detached copy is taken because use closes the realm; only
                                // whether a row was found is used afterwards.
                                findFirst()?.let { r.copyFromRealm(it) }
                            }
                    }

                    // An id with no stored row is replaced by a fresh id from SequenceManager before
                    // saving, which changes the caller's object.
                    model?.let { alarmConfig.createOrUpdate() } ?: run {
                        alarmConfig.id =
                            SequenceManager.nextAlarmConfigId()
                        alarmConfig.createOrUpdate()
                    }
                }
            } as Boolean
        }
        // The caller's thread waits here, so update returns only after the save has finished.
        runBlocking { job.join() }

        return value
    }

}
