/*
 * Upload model for one insulin dose: the insulin type and unit count, with the remaining fields
 * handed to the Entry base class.
 */
package com.renlalio.trident.app.upload.model

import com.google.gson.JsonObject
import java.time.ZonedDateTime

class InsulinEntry(
    recordNumber: Long,
    deleted: Boolean,
    timestampUtc: ZonedDateTime,
    timestampLocal: ZonedDateTime,
    private val insulinType: InsulinType,
    private val units: Double?,
    extendedProperties: JsonObject
) : Entry(
    recordNumber,
    deleted,
    timestampUtc,
    timestampLocal,
    extendedProperties = extendedProperties
)
