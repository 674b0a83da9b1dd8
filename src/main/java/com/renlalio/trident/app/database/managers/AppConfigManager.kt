/*
 * Keeps named configuration records in the default Realm and hands callers detached copies, so
 * results stay usable after the Realm is closed. saveConfig looks a record up by name and either
 * changes its value through update or builds a new record with the next id from SequenceManager.
 * update runs the write on the IO dispatcher while the calling thread waits for it to finish.
 */
package com.renlalio.trident.app.database.managers

import com.renlalio.trident.app.database.ext.createOrUpdate
import com.renlalio.trident.app.database.ext.getDefaultRealm
import com.renlalio.trident.app.database.ext.transactIfNeeded
import com.renlalio.trident.app.entities.AppConfigEntity
import app.glucose3.BuildType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

object AppConfigManager: BaseManager(), AppConfigProvider {


    override fun findAppConfig(name: String) : AppConfigEntity? {
        var entity: AppConfigEntity?
        getDefaultRealm().use {
            val e = it.where(AppConfigEntity::class.java).equalTo("configName", name).findFirst()
            // copyFromRealm detaches the match before use closes the Realm; entity stays null when
            // no record has this name.
            entity = e?.let { it1 -> it.copyFromRealm(it1) }
        }
        return entity
    }

    fun saveConfig(name: String, type: Int, value: String, source: BuildType) : AppConfigEntity {

        // An existing record keeps its id, type and source; only its value is replaced.
        findAppConfig(name)?.let {
            it.configValue = value
            update(it)
            return it
        }

        val appConfig = AppConfigEntity(name, SequenceManager.nextAppConfigId(), type, value, source.rawValue)
        createOrUpdate(appConfig)
        return appConfig
    }

    fun deleteAll() {

        var isDeleted = false

        val realm = getDefaultRealm()
        realm.transactIfNeeded {
            isDeleted = it.where(AppConfigEntity::class.java).findAll().deleteAllFromRealm()
        }
    }

    val allConfigs: List<AppConfigEntity>
        get() {
            getDefaultRealm().use {
                return it.copyFromRealm(it.where(AppConfigEntity::class.java).findAll())
            }
        }


    /**
     * Blocks the caller until the IO write ends and returns tryRun's result, which is false if the
     * write threw.
     */
    @Synchronized
    fun update(appConfig: AppConfigEntity) : Boolean
    {
        var value: Boolean = false
        val job = GlobalScope.launch(Dispatchers.IO) { value =
            withContext(Dispatchers.IO) {
                tryRun { createOrUpdate(appConfig) }
            }
        }
        runBlocking { job.join() }
        return value
    }
}
