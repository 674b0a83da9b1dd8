/*
 * Builds extended properties for scheduled glucose records: a merge flag, a
 * first-after-time-change flag, the reading time in UTC and, for out-of-range readings, the low
 * and high flags.
 */
package com.renlalio.trident.app.upload.model

import com.google.gson.JsonObject
import app.glucose2.FlagState
import app.glucose2.GlucoseRecord
import app.glucose2.ReadingFlag
import java.time.ZoneId
import java.time.format.DateTimeFormatter

class ScheduledEntryStrategy: GlucoseEntryStrategy {

    override fun process(reading: GlucoseRecord): JsonObject {
        val properties = JsonObject()
        properties.addProperty(UploadDataConstants.CAN_MERGE.rawValue, true)
        // True only when the flag state is enable; any other state gives false.
        properties.addProperty(
            UploadDataConstants.IS_FIRST_AFTER_TIME_CHANGE.rawValue,
            reading.getExtendedUdoState(ReadingFlag.firstAfterTimeChange) == FlagState.enable
        )
        // Formatting in the UTC zone renders the offset as Z, unlike the device-zone timestamp on
        // the entry itself.
        properties.addProperty(
            Entry.FACTORY_TIMESTAMP,
            reading.zonedTimestamp.withZoneSameInstant(ZoneId.of("UTC"))
                .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
        )
        val readingRange = GlucoseRecord.RangeStatus.fromRawValue(reading.readingRange.rawValue)
        // Readings in range, or with any other status, get neither out-of-range key.
        if (readingRange == GlucoseRecord.RangeStatus.aboveRange) {
            properties.addProperty(UploadDataConstants.LOW_OUT_OF_RANGE.rawValue, false)
            properties.addProperty(UploadDataConstants.HIGH_OUT_OF_RANGE.rawValue, true)
        } else if (readingRange == GlucoseRecord.RangeStatus.belowRange) {
            properties.addProperty(UploadDataConstants.LOW_OUT_OF_RANGE.rawValue, true)
            properties.addProperty(UploadDataConstants.HIGH_OUT_OF_RANGE.rawValue, false)
        }
        return  properties
    }
}
