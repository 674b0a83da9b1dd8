/*
 * Builds an InsulinEntry from a note for the requested insulin kind, picking the matching record
 * type and dose field. Like the food builder, it adds a linked glucose record number when the
 * note's reading has a sensor serial. It also converts the note's epoch-millisecond timestamps to
 * zoned times.
 */
package com.renlalio.trident.app.upload.model

import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.upload.UDOWorker.RecordType
import com.google.gson.JsonObject
import java.time.Instant
import java.time.ZoneId

object InsulinEntryBuilder : BaseEntryBuilder() {

    fun createInsulinEntry(
        item: NotesEntity,
        insulinEntryType: InsulinType
    ): InsulinEntry {
        val props = JsonObject()
        val liveCount = item.glucoseReading?.lifeCount ?: -1
        item.glucoseReading?.sensor?.serialNumber?.let {
            val recordNumber = generateRecordNumber(liveCount, it)
            props.addProperty(
                UploadDataConstants.LINKED_GLUCOSE_RECORD_NUMBER.rawValue,
                recordNumber
            )
        }
        // These defaults remain when the requested type is neither LongActing nor RapidActing:
        // record number 0, dose 0.0 and type Unknown.
        var type = InsulinType.Unknown
        var value: Double = 0.0

        var recordNumber : Long = 0
        if (insulinEntryType == InsulinType.LongActing) {
            recordNumber = RecordType.transformId(item.id, RecordType.LONG_ACTING_INSULIN.rawValue)
            // A null dose is sent as 0.0; the same holds for the rapid-acting branch below.
            value = item.slowInsulinDose ?: 0.0
            type = InsulinType.LongActing
        }
        if (insulinEntryType == InsulinType.RapidActing) {
            recordNumber = RecordType.transformId(item.id, RecordType.RAPID_ACTING_INSULIN.rawValue)
            value = item.fastInsulinDose ?: 0.0
            type = InsulinType.RapidActing
        }

    return InsulinEntry(recordNumber = recordNumber,
        deleted = item.isDeleted == true,
        timestampUtc = Instant.ofEpochMilli(item.timestampUTC).atZone(
            ZoneId.of(item.timeZone)),
        timestampLocal = Instant.ofEpochMilli(item.timestampLocal).atZone(
            ZoneId.systemDefault()),
        insulinType = type,
        units = value,
        extendedProperties = props)
    }

}
