/*
 * Builds the JSON extension fields for one glucose reading: the trend arrow, the actionable and
 * viewed flags, the out-of-range flags, the UTC factory timestamp and the first-after-time-change
 * flag. Each call to process reads the stored user thresholds from the app config again.
 */
package com.renlalio.trident.app.upload.model

import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.startup.Bootstrapper
import com.google.gson.JsonObject
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import app.glucose2.FlagState
import app.glucose2.GlucoseRecord
import app.glucose2.ReadingFlag

/**
 * Strategy for processing an immutable glucose sensor reading represented by `GlucoseRecord` .
 *
 * This class extracts specific data points from a `GlucoseRecord` and transforms them into a format
 * for upload.
 */
class CurrentEntryStrategy : GlucoseEntryStrategy {
    override fun process(reading: GlucoseRecord): JsonObject {
        val jsonObject = JsonObject()

        // The trend property is left out entirely when the reading has no arrow. A null actionable
        // flag is written as false.
        reading.trendArrow?.let {

            jsonObject.addProperty(UploadDataConstants.TREND_ARROW.rawValue, serializeTrend(it))
        }

        jsonObject.addProperty(UploadDataConstants.IS_ACTIONABLE.rawValue, reading.isActionable ?: false)

        var readingRangeStatus = reading.readingRange

        val storedUserThresholds = Bootstrapper.appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.UserThresholds.toString()) as? String

        // Only an inRange reading is re-rated, and only when user thresholds are stored as a
        // non-blank string; the status then comes from userReadingRange instead.
        if (!storedUserThresholds.isNullOrBlank() && readingRangeStatus == GlucoseRecord.RangeStatus.inRange) {
            readingRangeStatus = reading.userReadingRange
        }

        // For above or below range, both range flags are written together. Any other status writes
        // neither flag.
        when (readingRangeStatus) {
            GlucoseRecord.RangeStatus.aboveRange -> {
                jsonObject.addProperty(UploadDataConstants.LOW_OUT_OF_RANGE.rawValue, false)
                jsonObject.addProperty(UploadDataConstants.HIGH_OUT_OF_RANGE.rawValue, true)
            }

            GlucoseRecord.RangeStatus.belowRange -> {
                jsonObject.addProperty(UploadDataConstants.LOW_OUT_OF_RANGE.rawValue, true)
                jsonObject.addProperty(UploadDataConstants.HIGH_OUT_OF_RANGE.rawValue, false)
            }

            else -> {}
        }

        jsonObject.addProperty(UploadDataConstants.IS_VIEWED.rawValue, reading.isViewed)

        // The time is converted to UTC before formatting, so a reading at 10:00 with offset +02:00
        // is written as 08:00 with offset Z.
        jsonObject.addProperty(Entry.FACTORY_TIMESTAMP,
            reading.zonedTimestamp.withZoneSameInstant(ZoneId.of("UTC")).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME))

        // True only when the flag state is exactly enable.
        jsonObject.addProperty(
            UploadDataConstants.IS_FIRST_AFTER_TIME_CHANGE.rawValue,
            reading.getExtendedUdoState(ReadingFlag.firstAfterTimeChange) == FlagState.enable
        )

        return jsonObject
    }
}
