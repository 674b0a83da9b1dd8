/*
 * Contract of four no-argument void operations for loading and rebuilding configuration.
 */
package com.renlalio.trident.app.core.appConfig;

public interface IAppConfigLoader {
    void loadConfigFromServer();

    void loadAssetConfigFromServer();

    void rebuildConfig();

    void setUpdatedUserSettingsStatic();
}
