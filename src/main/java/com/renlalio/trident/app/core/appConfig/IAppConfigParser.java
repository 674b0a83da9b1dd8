/*
 * Contract for producing configuration objects; getStaticAndDynamicConfig has the Java form of a
 * Kotlin suspend function, so its Object result may be a suspension marker.
 */
package com.renlalio.trident.app.core.appConfig;

import kotlin.coroutines.Continuation;

public interface IAppConfigParser {
    Object getStaticAndDynamicConfig(Continuation<? super AppConfigJsonResult> continuation);

    SystemConfiguration getSystemConfigJSON(boolean allowClearing);

    AlarmConfig getAlarmConfigJSON(boolean allowClearing);

    UserSettings getUserSettingJSON(boolean allowClearing);

    AssetListConfig getAssetListConfigJSON();
}
