/*
 * Turns a food note into a FoodEntry, choosing how carbs and servings are reported from the note's
 * own values and the carb unit setting. When the note's glucose reading has a sensor serial, it
 * links the entry to that reading by record number. It also converts the note's epoch-millisecond
 * timestamps into zoned times.
 */
package com.renlalio.trident.app.upload.model

import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.ui.settings.data.SettingsDataSource
import com.renlalio.trident.app.ui.settings.data.UnitSettings
import com.renlalio.trident.app.upload.UDOWorker.RecordType
import com.google.gson.JsonObject
import app.insulin.model.MealType
import app.units.CarbUnit
import java.time.Instant
import java.time.ZoneId

class FoodEntryBuilder(private val settingsUiManager: SettingsDataSource = UnitSettings) :
    BaseEntryBuilder() {

    fun createFoodEntry(
        item: NotesEntity
    ): FoodEntry {
        val props = JsonObject()
        // The -1 fallback reaches generateRecordNumber only if the reading exists and has a serial
        // number; with no reading, the block below is skipped.
        val liveCount = item.glucoseReading?.lifeCount ?: -1
        item.glucoseReading?.sensor?.serialNumber?.let {
            val recordNumber = generateRecordNumber(liveCount, it)
            props.addProperty(
                UploadDataConstants.LINKED_GLUCOSE_RECORD_NUMBER.rawValue,
                recordNumber
            )
        }
        var servings: Double? = null
        var weight: Double? = null
        // A zero serving size with non-zero carbs is reported as grams whatever the unit setting:
        // serving 0.0 and carbs 45.0 give weight 45.0 and no servings.
        if (item.foodServingSize == 0.0 && item.foodGramsCarbs != 0.0) {
            weight = item.foodGramsCarbs
        } else if (settingsUiManager.settingsItem == CarbUnit.GRAMS) {
            // In grams mode, a zero carb value falls back to the serving size field.
            weight = if (item.foodGramsCarbs == 0.0) item.foodServingSize else item.foodGramsCarbs
        } else if (settingsUiManager.settingsItem == CarbUnit.SERVINGS) {
            val servingInGrams = settingsUiManager.floatSetting
            // Weight is servings times the configured grams per serving, so 2.0 servings at 15.0
            // gives 30.0. floatSetting must be non-null whenever a serving size is present, or the
            // !! throws.
            weight = item.foodServingSize?.let { it * servingInGrams!! }
            servings = item.foodServingSize
            props.addProperty(
                UploadDataConstants.SERVING_SIZE_IN_GRAMS.rawValue,
                servingInGrams
            )
        } else {
            // With any other unit setting, carbs are sent as 0.0.
            weight = 0.0
        }

        val recordNumber = RecordType.transformId(item.id, RecordType.FOOD.rawValue)
    // A null isDeleted counts as not deleted, and a missing meal type becomes NONE. The UTC
    // instant is placed in the note's stored zone and the local instant in the device zone;
    // ZoneId.of throws if the stored zone id is not recognised.
    return FoodEntry(recordNumber = recordNumber,
        deleted = item.isDeleted == true,
        timestampUtc = Instant.ofEpochMilli(item.timestampUTC).atZone(
            ZoneId.of(item.timeZone)),
        timestampLocal = Instant.ofEpochMilli(item.timestampLocal).atZone(
            ZoneId.systemDefault()),
        foodType = item.foodType() ?: MealType.NONE,
        gramsCarbs = weight,
        numberOfServings = servings,
        extendedProperties = props)
    }

}
