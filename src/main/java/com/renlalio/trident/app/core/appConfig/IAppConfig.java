package com.renlalio.trident.app.core.appConfig;

import com.renlalio.trident.app.entities.AlarmConfigEntity;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * This is a wrapper for the interface to what ever is needed in client
 */
public interface IAppConfig {
    /**
     * Retrieve a specific Total Config
     */
    Object retrieveConfigurationForKey(String key);

    /**
     * Retrieve a String from the Settings of any type
     */
    String getConfigString(String key);

    /**
     * Retrieve a Int from the Settings of any type
     */
    Integer getConfigInt(String key);

    /**
     * Retrieve a Long from the Settings of any type
     */
    Long getConfigLong(String key);

    /**
     * Retrieve a Boolean from the Settings of any type
     */
    Boolean getConfigBoolean(String key);

    /**
     * Retrieve a Date from the Settings of any type
     */
    Date getConfigLocalDate(String key);

    /**
     * Retrieve the system configuration
     */
    SystemConfiguration retrieveSystemConfiguration(boolean allowClearing);

    /**
     * Retrieve a list of Alarm Configs
     */
    List<AlarmConfig> retrieveAlarmConfigAll();

    /**
     * Retrieve an AlarmConfig for a specific type
     */
    AlarmConfig retrieveAlarmConfigForType(int type);

    /**
     * Get the Asset config
     */
    AssetListConfig retrieveAssetListConfig();

    /**
     * Update the alarm config
     */
    void updateAlarmConfig(AlarmConfigEntity alarmConfigEntity);

    /**
     * Retrieve ALL config as one map
     */
    Map<String, String> retrieveAllConfiguration(boolean allowClearing);

    /**
     * Retrieve all runtime key/values for the settings
     */
    Map<String, String> retrieveAllRuntimeConfiguration(boolean allowClearing);

    /**
     * Save this one setting
     */
    boolean loadConfigRuntime(String key, Object value);

    /**
     * Save the map of settings
     */
    boolean loadConfigRuntime(Map<String, Object> config);
}
