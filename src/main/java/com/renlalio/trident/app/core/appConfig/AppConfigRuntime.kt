package com.renlalio.trident.app.core.appConfig

import app.glucose3.BuildType
import com.renlalio.trident.app.database.managers.AppConfigManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Caches config held by AppConfigManager at three levels: allConfig holds every row,
 * runtimeConfigsMap holds only UserSettingsRuntimeKeys entries as strings, and
 * runtimeConfigsLocalStore holds per-setting values.
 */
class AppConfigRuntime : IAppConfigRuntime {

    private var allConfig                               = mutableMapOf<String, String>()

    private var runtimeConfigsMap                       = mutableMapOf<String, String>()
    private var runtimeConfigsLocalStore                = AppConfigRuntimeDictionary()

    private val runtimeKeyList                          = AppConfigConstKeys.UserSettingsRuntimeKeys.values()

    /**
     * Loads every row at construction, so allConfig is filled before the first getter runs.
     */
    init {
        refreshConfigsAllFromDB()
    }

    /***
     * It loads from the DB, the entire config
     */
    private fun refreshConfigsAllFromDB() {
        // gets whatever is in the DB

        val configs = AppConfigManager.allConfigs

        // Entries are overwritten, never cleared, so keys no longer in the DB stay in the map.
        for (config in configs) {
            allConfig[config.configName] = config.configValue
        }
    }

    /***
     * It loads from local variable/cache,
     * the configs that are at the runtime level
     */
    private fun refreshConfigsRuntimeLocally() {
        // gets whatever is in the local store
        val runtimeConfigsLocal = runtimeConfigsLocalStore.getConfigAll()

        if(runtimeConfigsLocal.isNotEmpty()) {

            for (data in runtimeConfigsLocal) {
                // Values are stored with toString(), so this map only ever holds strings.
                runtimeConfigsMap?.put(data.key, data.value.toString())
            }
        }
    }

    /***
     * It checks the list of keys, the map has an actual value,
     * it gets and updates to the map
     *
     */
    private fun refreshRuntimeConfigFromDB() {
        val configs  = AppConfigManager.allConfigs

        // List to HashSet or HashMap O(n) complexity to O(1)
        val configNames = hashSetOf<String>()

        // Matching relies on each key's toString() equalling the configName stored in the DB.
        for (appConfigKeys in runtimeKeyList) {
            configNames.add(appConfigKeys.toString())
        }

        for (config in configs) {
            val key = config.configName
            val value = config.configValue

            if(configNames.contains(key)) {
                runtimeConfigsMap.put(key, value)
            }
        }
    }

    /***
     * Drops the in-memory copy of the entire config
     */
    fun clearConfig() {
        // Replaces rather than clears the map, so maps returned earlier keep their old contents.
        // The next getAllConfigFromDB call sees an empty map and reloads.
        allConfig = mutableMapOf()
    }

    /***
     * returns a series of configs
     */
    override fun getAllConfigFromDB(reload:Boolean):MutableMap<String, String> {
        // The returned map is the live cache, so a caller's changes show up in later reads.
        if(!reload && allConfig.isNotEmpty()) {
            return allConfig
        } else if(!reload || reload) {
            refreshConfigsAllFromDB()
            return  allConfig
        } else {
            return allConfig
        }
    }

    /***
     * It gets the runtime configs from the local store or the DB
     */
    override fun getAllRuntimeConfigFromDB(reload:Boolean): MutableMap<String, String> {
        // gets copy from Memory if exists
        if(!reload) {
            // A non-empty local store takes precedence. The DB is read only when both the local
            // store and runtimeConfigsMap are empty.
            if(!runtimeConfigsLocalStore.isConfigEmpty()){
                refreshConfigsRuntimeLocally()

            }else if(runtimeConfigsMap.isEmpty()){
                refreshRuntimeConfigFromDB()
            }
        }else if(reload){
            refreshRuntimeConfigFromDB()
        }

        return runtimeConfigsMap
    }

    /**
     * Checks the local store first, then the DB. A DB hit is written to all three caches, and the
     * local store put also saves the row again. Returns null when neither source has the name.
     */
    override fun getOneRunTimeConfig(settingName: String): Any? {
        var  any = runtimeConfigsLocalStore.get(settingName)
        if(any != null) {

            return any
        } else {
            // refresh
            var  config = AppConfigManager.findAppConfig(settingName)?.let {
                runtimeConfigsLocalStore.put(settingName, it.configValue)
                runtimeConfigsMap.put(settingName, it.configValue)

                allConfig[settingName] = it.configValue
                it.configValue
            }

            return config
        }
    }

    /**
     * Reads the local store only, with no DB fallback.
     */
    fun getOneUserSetting(settingName: String): Any? {
        return runtimeConfigsLocalStore.get(settingName)
    }

    /***
     *
     * Saves the config on the database
     *
     * @param settingName: String:  name of the setting now known as "configName"
     * @param setting:  Any Type:  Any type of data to be stored in the config.
     */
    override fun saveRunTimeConfig(settingName:String, setting:Any) : Boolean {

        // Only names listed in UserSettingsKeys or UserSettingsRuntimeKeys are accepted. Any other
        // name returns false and stores nothing.
        var isUserSetting                   = AppConfigConstKeys.UserSettingsKeys.values().map{it.name}.contains(settingName)
        val isUserSettingRuntime            = AppConfigConstKeys.UserSettingsRuntimeKeys.values().map{it.name}.contains(settingName)
        if(isUserSetting || isUserSettingRuntime) {
            // saves locally
            runtimeConfigsLocalStore.put(settingName, setting)

            // saves into the db
            if(settingName.isNotEmpty() ) {
                try {
                    val setting = setting.toString()
                    // An empty string value is not written to the DB or memory maps, yet the call
                    // still returns true.
                    if(setting.isNotEmpty()){
                        AppConfigManager.saveConfig(name = settingName, type = 0, value = setting, source = BuildType.RUNTIME)

                        // Saves into local memory cache
                        allConfig[settingName] = setting

                        // Saves into local memory cache
                        runtimeConfigsMap.put(settingName, setting)
                    }

                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            // True means the name was accepted, not that the DB write succeeded.
            return  true
        }

        return false
    }

    override fun saveRunTimeConfigBlocking(settingName: String, setting: Any): Boolean {
        var  reporter     = false
        // Blocks the calling thread until the save finishes. reporter is read only after join(),
        // so it holds the save result.
        val job = GlobalScope.launch(Dispatchers.Default) {
            reporter = withContext(Dispatchers.Default){
                saveRunTimeConfig(settingName, setting)
            }
        }
        runBlocking {
            job.join()
        }
        return reporter
    }

    override fun saveRunTimeConfigs(settings: Map<String, Any>): Boolean {
        var isSetting   = false
        for ((key, value) in  settings) {
            // Each entry is saved one after another, blocking each time. The result is that of the
            // last entry, and an empty map gives false.
            isSetting          = saveRunTimeConfigBlocking(key, value)
        }
        return  isSetting
    }

    class AppConfigRuntimeDictionary {
        private var settings    =  mutableMapOf<String, Any>()

        fun put(name: String, value: Any) {
            try {
                val setting = value.toString()

                // If saveConfig throws, update is skipped.
                AppConfigManager.saveConfig(name = name, type = 1, value = setting, source = BuildType.RUNTIME)

                update(name,  value)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        private fun update(s: String, any: Any) {
        }

        fun get(name: String): Any? {
            // in-memory lookup first.

            return settings?.get(name)?.let {
                return  it
            } ?: run {
                return null
            }
        }

        fun getConfigAll(): MutableMap<String, Any> {
            // Returns the live map, not a copy.
            return  settings!!
        }

        fun isConfigEmpty(): Boolean {
            return settings.isEmpty()
        }
    }
}
