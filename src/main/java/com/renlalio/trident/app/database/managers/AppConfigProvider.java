/*
 * Declares one lookup that returns an AppConfigEntity for a given key name.
 */
package com.renlalio.trident.app.database.managers;

import com.renlalio.trident.app.entities.AppConfigEntity;

public interface AppConfigProvider {
    AppConfigEntity findAppConfig(String keyName);
}
