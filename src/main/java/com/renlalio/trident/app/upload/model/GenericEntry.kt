/*
 * Entry variant that carries only a free-form type string alongside the shared Entry fields. The
 * two constructors differ only in whether extended properties are supplied; when they are not, the
 * base class default applies.
 */
package com.renlalio.trident.app.upload.model

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import java.time.ZonedDateTime

class GenericEntry : Entry {

    /**
     * Gson writes this field under the JSON key type.
     */
    @SerializedName("type")
    val type: String

    constructor(
        recordNumber: Long,
        deleted: Boolean,
        timestampUtc: ZonedDateTime,
        timestampLocal: ZonedDateTime,
        type: String,
        extendedProperties: JsonObject
    ) : super(recordNumber, deleted, timestampUtc, timestampLocal, extendedProperties) {
        this.type = type
    }

    constructor(
        recordNumber: Long,
        deleted: Boolean,
        timestampUtc: ZonedDateTime,
        timestampLocal: ZonedDateTime,
        type: String
    ) : super(recordNumber, deleted, timestampUtc, timestampLocal) {
        this.type = type
    }
}
