/*
 * Contract for fetching system configuration, user settings and alarm configurations, either one
 * per int type or all as a list.
 */
package com.renlalio.trident.app.core.appConfig;

import java.util.List;

public interface IAppConfigRetriever {
    SystemConfiguration getSystemConfiguration(boolean allowClearing);

    AlarmConfig getAlarmConfigFor(int type);

    List<AlarmConfig> getAllAlarmConfigs();

    UserSettings getuserSettings(boolean allowClearing);
}
