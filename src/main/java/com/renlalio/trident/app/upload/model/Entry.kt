package com.renlalio.trident.app.upload.model

import com.google.gson.JsonObject
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/**
 *
 * @constructor This class is responsible to build data related to upload.
 *
 * This class can be extended by custom entry classes.
 * This class will handle basic functions to stablish a base building a payload.
 */
abstract class Entry internal constructor() {

    var recordNumber: Long = 0

    var timestamp: String? = null

    val extendedProperties: JsonObject = JsonObject()

    companion object {
        val FACTORY_TIMESTAMP: String = "factoryTimestamp"
        val DELETED: String = "deleted"
        val ACTION: String = "action"
    }

    /**
     * The local time keeps its own offset; the factory timestamp is the same instant in UTC.
     */
    protected constructor(
        recordNumber: Long,
        deleted: Boolean,
        timestampUtc: ZonedDateTime,
        timestampLocal: ZonedDateTime
    ) : this() {
        this.recordNumber = recordNumber
        this.timestamp = timestampLocal.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
        extendedProperties.addProperty(
            FACTORY_TIMESTAMP,
            timestampUtc.withZoneSameInstant(ZoneId.of("UTC"))
                .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
        )
        // A deleted entry is marked with action = "deleted"; others carry no action key.
        if (deleted) {
            extendedProperties.addProperty(ACTION, DELETED)
        }
    }

    protected constructor(
        recordNumber: Long,
        deleted: Boolean,
        timestampUtc: ZonedDateTime,
        timestampLocal: ZonedDateTime,
        extendedProperties: JsonObject
    ) : this(recordNumber, deleted, timestampUtc, timestampLocal) {
        // Copied after the base properties, so a same-named key here overwrites factoryTimestamp
        // or action.
        for ((key, value) in extendedProperties.entrySet()) {
            this.extendedProperties.add(key, value)
        }
    }
}
