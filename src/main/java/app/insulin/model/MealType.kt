/*
 * Meal kinds with integer codes; fromRawValue maps a code back and returns null for unknown codes.
 */
package app.insulin.model

/**
 * Record the type of meal.
 */
enum class MealType(val rawValue: Int) {
    NONE(0),
    BREAKFAST(1),
    LUNCH(2),
    DINNER(3),
    SNACK(4);

    companion object {

        fun fromRawValue(value: Int): MealType? {
            return values().find { it.rawValue == value }
        }
    }
}
