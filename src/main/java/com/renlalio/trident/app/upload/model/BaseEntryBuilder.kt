package com.renlalio.trident.app.upload.model

import app.units.CarbUnit
import app.mapping.UnitMapper

/**
 * This class has basic funtion to build @code{Entry} object.
 */
abstract class BaseEntryBuilder internal constructor() {
    companion object {
        /// Responsible for optimizing the process of transforming a sensor's serial number into a unique identifier.
        private var sensorUniqueIdCache: Long = 0
        private var sensorSerialNumberCache: String? = ""

        /**
         * Example: serial "0A" gives 0 then 10, id 10; reading 3 gives (10 shl 19) or 3 = 5242883.
         */
        private fun createUniqueReadingIdentifier(sensorSerialNumber: String, readingId: Int): Long {
            var myUniqueSensorId: Long = 0

            // The cache compares the raw serial, so repeated readings from one sensor skip
            // re-encoding.
            if (sensorSerialNumberCache != sensorSerialNumber) {
                val cleanSerial = removingInvalidCharacters(sensorSerialNumber)

                sensorSerialNumberCache = sensorSerialNumber

                for (i in 0..cleanSerial.length - 1) {
                    // Each character adds 5 bits: its position in the 32-character alphabet below.
                    myUniqueSensorId = myUniqueSensorId shl 5
                    myUniqueSensorId =
                        myUniqueSensorId or ("0123456789ACDEFGHJKLMNPQRTUVWXYZ".indexOf(
                            cleanSerial[i].uppercaseChar()
                        )).toLong()
                    sensorUniqueIdCache = myUniqueSensorId
                }
            } else {
                myUniqueSensorId = sensorUniqueIdCache
            }

            // the sensor id goes above the low 19 bits, which hold the reading index
            myUniqueSensorId = ((myUniqueSensorId shl 19) or (readingId.toLong()))

            return myUniqueSensorId
        }

        /**
         * Keeps only ASCII letters, digits and spaces.
         */
        private fun removingInvalidCharacters(sensorSerialNumber: String): String {
            val regex = "[^A-Za-z0-9 ]".toRegex()

            return regex.replace(sensorSerialNumber, "")
        }

        /// @brief Builds a record number from the sensor serial number and the reading index.
        fun generateRecordNumber(index: Int, sensorId: String): Long {
            return createUniqueReadingIdentifier(sensorId, index)
        }

        ///@Brief it transforms a carb unit into a string.
        fun transformCarbohydrateUnit(carbUnit: CarbUnit?): String {
            // Servings maps to "servings"; anything else, null included, to the grams text.
            return if (UnitMapper.mapUnit(
                    carbUnit,
                    CarbUnit.GRAMS
                ) === CarbUnit.SERVINGS
            ) "servings" else "grams of carbs"
        }
    }
}
