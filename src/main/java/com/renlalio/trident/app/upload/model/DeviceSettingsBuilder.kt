/*
 * Collects a snapshot of the phone's settings into a DeviceSettings for upload. The timestamp,
 * locale, glucose target range, clock format and carb unit go into miscellaneous, and the glucose
 * unit label goes into factoryConfig. Every call builds a new object from the current values.
 */
package com.renlalio.trident.app.upload.model

import android.content.Context
import android.text.format.DateFormat
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.frameworks.core.AppCore
import app.units.CarbUnit
import app.glucose3.GlucoseSettings
import org.joda.time.DateTime
import java.util.Locale

/**
 * This class collect all the data related to device settings.
 */
class DeviceSettingsBuilder internal constructor() : BaseEntryBuilder() {
    companion object {
        fun createDeviceSettings(context: Context): DeviceSettings {
            val device = DeviceSettings()
            device.firmwareVersion = "3.6.0"
            // The current time from AppCore is wrapped in a Joda DateTime, whose toString gives
            // ISO-8601 text.
            device.timestamp = DateTime(AppCore.timeOsFunctions.currentDate).toString()
            // Language and country are joined by an underscore, so en and US give en_US; an empty
            // country leaves a trailing underscore.
            device.miscellaneous.addProperty(
                "selectedLanguage",
                Locale.getDefault().language + "_" + Locale.getDefault().country
            )
            device.miscellaneous.addProperty(
                "valueGlucoseTargetRangeLowInMgPerDl",
                GlucoseSettings.minGlucoseRangeMg
            )
            device.miscellaneous.addProperty(
                "valueGlucoseTargetRangeHighInMgPerDl",
                GlucoseSettings.maxGlucoseRangeMg
            )
            // Follows the system 24-hour setting of the given context.
            device.miscellaneous.addProperty(
                "selectedTimeFormat",
                if (DateFormat.is24HourFormat(context)) UploadDataConstants.TEXT24HOUR.rawValue else UploadDataConstants.TEXT12HOUR.rawValue
            )

            // toString turns a missing value into the text null, which is checked for here, and
            // CarbUnit.NONE is used instead. The label is servings only if the mapped unit is
            // SERVINGS; otherwise it is grams of carbs.
            val result = AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsRuntimeKeys.UserCarbUnit.toString()).toString()
            val carbUnit = if (result != "null") CarbUnit.fromSerializedString(result) else CarbUnit.NONE
            device.miscellaneous.addProperty(
                "selectedCarbType",
                transformCarbohydrateUnit(carbUnit)
            )

            device.factoryConfig.addProperty(
                "UOM",
                GlucoseSettings.glucoseUnit.getDisplayLabel(context)
            )
            return device
        }
    }
}
