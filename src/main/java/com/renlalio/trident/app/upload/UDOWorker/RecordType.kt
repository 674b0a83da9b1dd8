/*
 * Lists the record kinds with their integer codes, and packs a record number and a type code into
 * one Long identifier.
 */
package com.renlalio.trident.app.upload.UDOWorker

enum class RecordType(val rawValue: Int) {
    GLUCOSE(0),
    RAPID_ACTING_INSULIN(1),
    LONG_ACTING_INSULIN(3),
    FOOD(4),
    EXERCISE(5),
    ALARM(7),
    SMART_TAG(16),
    SENSOR_START(32),
    ERROR(33);

    companion object {

        var RECORD_TYPE_BITS = 8

        // The record number sits above the low RECORD_TYPE_BITS bits, which hold the type.
        private fun createUniqueIdentifier(recordNumber: Int, typeNumber: Int): Int {
            return (recordNumber shl RECORD_TYPE_BITS) or typeNumber
        }

        /**
         * Example: record 3 with type 4 gives (3 shl 8) or 4 = 772. The shift is done on Int
         * before toLong, so high bits of a large record number are lost before widening.
         */
        fun transformId(recordNumber: Int, typeNumber: Int): Long {
            return createUniqueIdentifier(recordNumber, typeNumber).toLong()
        }
    }

}
