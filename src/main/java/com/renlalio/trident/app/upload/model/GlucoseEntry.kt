/*
 * Plain upload holder for one glucose value with its preformatted timestamp string.
 */
package com.renlalio.trident.app.upload.model

import com.google.gson.JsonObject

class GlucoseEntry(
    var recordNumber: Long,
    val timestamp: String,
    val valueInMgPerDl: Double,
    var extendedProperties: JsonObject
)
