/*
 * Declares a source that supplies a carb unit and a float setting value.
 */
package com.renlalio.trident.app.ui.settings.data;

import app.units.CarbUnit;

public interface SettingsDataSource {
    CarbUnit getSettingsItem();
    Float getFloatSetting();
}
