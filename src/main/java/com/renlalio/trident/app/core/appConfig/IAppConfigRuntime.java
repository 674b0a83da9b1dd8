/*
 * Contract for saving runtime settings singly, as a map or blocking, and reading one value or all
 * stored values as string maps.
 */
package com.renlalio.trident.app.core.appConfig;

import java.util.Map;

public interface IAppConfigRuntime {
    boolean saveRunTimeConfig(String key, Object value);

    boolean saveRunTimeConfigs(Map<String, Object> configMap);

    boolean saveRunTimeConfigBlocking(String key, Object value);

    Object getOneRunTimeConfig(String key);

    Map<String, String> getAllConfigFromDB(boolean allowClearing);

    Map<String, String> getAllRuntimeConfigFromDB(boolean allowClearing);
}
