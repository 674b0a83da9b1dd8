/*
 * Builds extended properties for unscheduled glucose records: the trend label when present, the
 * actionable flag and the out-of-range flags. It omits the merge flag and UTC timestamp that
 * scheduled records carry.
 */
package com.renlalio.trident.app.upload.model

import com.google.gson.JsonObject
import app.glucose2.GlucoseRecord

class UnscheduledEntryStrategy : GlucoseEntryStrategy {

    override fun process(reading: GlucoseRecord): JsonObject {
        val properties = JsonObject()
        // The trend key is left out entirely when the record has no arrow.
        reading.trendArrow?.let {
            properties.addProperty(UploadDataConstants.TREND_ARROW.rawValue, serializeTrend(it))
        }
        // A missing actionable value is sent as false, so this key is always present.
        val isActionable = reading.isActionable ?: false
        properties.addProperty(UploadDataConstants.IS_ACTIONABLE.rawValue, isActionable)
        val readingRange = GlucoseRecord.RangeStatus.fromRawValue(reading.readingRange.rawValue)
        // Above range sets high only and below range sets low only; any other status adds neither
        // key.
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
