/*
 * Converts glucose records into GlucoseEntry objects, one per record, with the strategy choosing
 * both the glucose value field and the extended properties. Each public method maps its list with
 * a fresh strategy per item, so an empty list gives an empty result.
 */
package com.renlalio.trident.app.upload.model

import app.glucose2.GlucoseRecord
import java.time.ZoneId
import java.time.format.DateTimeFormatter

object GlucoseEntryBuilder : BaseEntryBuilder() {

    /**
     * Scheduled records report historicGlucose, while current and unscheduled records report
     * glucoseValueMgdL widened to Double. The record number comes from life count and sensor
     * serial, through the same generateRecordNumber inputs that the food and insulin builders use
     * for their linked glucose property. The timestamp is shifted to the device zone before ISO
     * offset formatting.
     */
    private fun toGlucoseEntry(record: GlucoseRecord, strategy: GlucoseEntryStrategy): GlucoseEntry = when (strategy) {
        is ScheduledEntryStrategy -> GlucoseEntry(
            recordNumber = generateRecordNumber(record.lifeCount, record.sensorSerialNumber),
            timestamp = record.zonedTimestamp.withZoneSameInstant(ZoneId.systemDefault())
                .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME),
            valueInMgPerDl = record.historicGlucose,
            extendedProperties = strategy.process(record)
        )
        is CurrentEntryStrategy, is UnscheduledEntryStrategy -> GlucoseEntry(
            recordNumber = generateRecordNumber(record.lifeCount, record.sensorSerialNumber),
            timestamp = record.zonedTimestamp.withZoneSameInstant(ZoneId.systemDefault())
                .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME),
            valueInMgPerDl = record.glucoseValueMgdL.toDouble(),
            extendedProperties = strategy.process(record)
        )
        else -> toGlucoseEntry(record, strategy)
    }

    fun createCurrentGlucoseEntries(items: List<GlucoseRecord>): List<GlucoseEntry> {
        return items.map { toGlucoseEntry(it, CurrentEntryStrategy()) }
    }

    fun createScheduledGlucoseEntries(items: List<GlucoseRecord>): List<GlucoseEntry> {
        return items.map { toGlucoseEntry(it, ScheduledEntryStrategy()) }
    }

    fun createUnscheduledGlucoseEntries(items: List<GlucoseRecord>): List<GlucoseEntry> {
        return items.map { toGlucoseEntry(it, UnscheduledEntryStrategy()) }
    }
}
