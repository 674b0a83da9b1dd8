/*
 * AppConfig is a singleton that answers configuration lookups through IAppConfig. The typed
 * getters fetch a stored row with AppConfigManager.findAppConfig and parse its string value,
 * giving null when the row is missing or cannot be parsed. Runtime settings are saved to and read
 * from AppConfigRuntime. Alarm, asset-list and system settings come from AppConfigRetriever. Both
 * helpers are created once with the object and shared by every caller.
 */
package com.renlalio.trident.app.core.appConfig

import com.renlalio.trident.app.database.managers.AppConfigManager
import com.renlalio.trident.app.entities.AlarmConfigEntity

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/*
AppConfig interface implementation
 */
object AppConfig : IAppConfig {
    internal val appConfigRuntime = AppConfigRuntime()
    private val appConfigRetriever = AppConfigRetriever()
    fun clearAllConfiguration() = appConfigRuntime.clearConfig()

    override fun getConfigBoolean(configName: String): Boolean? {
        val appConfigEntity = AppConfigManager.findAppConfig(configName)
        appConfigEntity?.let {
            // String.toBoolean gives true only for "true" in any case; any other stored text gives
            // false, so null here means only that the row is missing.
            return it.configValue.toBoolean()
        }
        return null
    }

    override fun getConfigInt(configName: String): Int? {
        val appConfigEntity = AppConfigManager.findAppConfig(configName)
        appConfigEntity?.let {
            // toIntOrNull yields null for non-numeric or out-of-range text, e.g. "3000000000"
            // exceeds Int and returns null.
            return it.configValue.toIntOrNull()
        }
        return null
    }

    override fun getConfigLocalDate(configName: String): Date? {
        val appConfigEntity = AppConfigManager.findAppConfig(configName)
        appConfigEntity?.let {
            try {
                // A new formatter per call avoids sharing a SimpleDateFormat, which is not
                // thread-safe; the default lenient parse reads from the start and ignores trailing
                // text.
                val df: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                val locDate: Date = df.parse(it.configValue)
                return locDate
            } catch (e: ParseException) {
                // A value that does not match the pattern is reported as null, the same as a
                // missing row.
                return null
            }
        }
        return null
    }

    override fun getConfigLong(configName: String): Long? {
        val appConfigEntity = AppConfigManager.findAppConfig(configName)
        appConfigEntity?.let {
            return it.configValue.toLongOrNull()
        }
        return null
    }

    override fun getConfigString(configName: String): String? {
        val appConfigEntity = AppConfigManager.findAppConfig(configName)
        return appConfigEntity?.configValue
    }

    /**
     * The map overload saves many runtime settings at once; the single-setting overload at the end
     * uses the blocking save.
     */
    override fun loadConfigRuntime(configs: Map<String, Any>): Boolean =
        appConfigRuntime.saveRunTimeConfigs(configs)

    override fun retrieveAlarmConfigAll(): List<AlarmConfig>? = appConfigRetriever.getAllAlarmConfigs()

    override fun retrieveAlarmConfigForType(alarmType: Int): AlarmConfig? =
        appConfigRetriever.getAlarmConfigFor(alarmType)

    override fun retrieveAllConfiguration(getLatest: Boolean): Map<String, String> =
        appConfigRuntime.getAllConfigFromDB(getLatest)

    override fun retrieveAllRuntimeConfiguration(getLatest: Boolean): Map<String, String> =
        appConfigRuntime.getAllRuntimeConfigFromDB(getLatest)

    override fun retrieveAssetListConfig(): AssetListConfig? = appConfigRetriever.getAssetListConfig()

    // Reads the runtime config on the IO dispatcher and blocks until it is available
    override fun retrieveConfigurationForKey(configName: String): Any? {
        var value: Any? = null
        // The coroutine writes into the local value, which is read only after the job finishes.
        val job = GlobalScope.launch(Dispatchers.IO) {
            value = withContext(Dispatchers.IO) {
                appConfigRuntime.getOneRunTimeConfig(configName)
            }
        }
        // runBlocking holds the calling thread until join returns, so value is set before it is
        // returned; calling this from the main thread blocks it.
        runBlocking {
            job.join()
        }
        return value
    }

    override fun retrieveSystemConfiguration(getLatest: Boolean): SystemConfiguration? =
        appConfigRetriever.getSystemConfiguration(getLatest)

    override fun updateAlarmConfig(alarmConfigEntity: AlarmConfigEntity): Unit =
        appConfigRetriever.updateAlarmValue(alarmConfigEntity)

    override fun loadConfigRuntime(settingName: String, setting: Any): Boolean =
        appConfigRuntime.saveRunTimeConfigBlocking(settingName, setting)
}
