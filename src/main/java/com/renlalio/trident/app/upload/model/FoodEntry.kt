/*
 * Models one food record for upload: its carbohydrate amount, meal type and optional serving
 * count, with the shared Entry fields passed through to the base class. Equality is decided field
 * by field, and the companion maps a meal type to its upload label.
 */
package com.renlalio.trident.app.upload.model

import com.google.gson.JsonObject
import app.insulin.model.MealType
import java.time.ZonedDateTime

class FoodEntry(
    recordNumber: Long,
    deleted: Boolean,
    timestampUtc: ZonedDateTime,
    timestampLocal: ZonedDateTime,
    private val foodType: MealType,
    gramsCarbs: Double?,
    private val numberOfServings: Double? = null,
    extendedProperties: JsonObject
) : Entry(
    recordNumber,
    deleted,
    timestampUtc,
    timestampLocal,
    extendedProperties = extendedProperties
) {
    private val gramsCarbs = gramsCarbs

    /**
     * Two entries match when record number, extended properties, carbs, timestamp, meal type and
     * serving count all match; carbs and servings compare as nullable values, so null matches only
     * null.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is FoodEntry) return false
        if (other.recordNumber != this.recordNumber) return false
        if (other.extendedProperties != this.extendedProperties) return false
        if (other.gramsCarbs != this.gramsCarbs) return false
        if (other.timestamp != this.timestamp) return false
        if (other.foodType !== this.foodType) return false
        if (other.numberOfServings != this.numberOfServings) return false
        return true
    }

    companion object {
        /**
         * A null meal type, and any type other than the four listed (such as NONE), maps to
         * Unknown.
         */
        fun convert(mealType: MealType?): String {
            return when (mealType) {
                MealType.BREAKFAST -> "Breakfast"
                MealType.LUNCH -> "Lunch"
                MealType.DINNER -> "Dinner"
                MealType.SNACK -> "Snack"
                else -> "Unknown"
            }
        }
    }
}
