package app.units

/**
 * Units for carbohydrates:
 *
 * GRAMS = grams of carbohydrates
 * SERVINGS = servings of carbohydrates
 * NONE = no carbohydrate unit
 *
 */
enum class CarbUnit (private val serializedValue: Int) {
    GRAMS(0),
    SERVINGS(1),
    /**
     * Value 2 is not used by any constant.
     */
    NONE(3);

    fun getSerializedValue(): Int {
        return this.serializedValue;
    }

    companion object {
        /**
         * Unknown values, including 2, give null instead of a default.
         */
        fun fromSerializedValue(serializedValue: Int): CarbUnit? = when (serializedValue) {
            0 -> GRAMS
            1 -> SERVINGS
            3 -> NONE
            else -> null
        }

        fun fromSerializedString(serializedValue: String): CarbUnit? =
                fromSerializedValue(serializedValue.toInt())

        /**
         * Unknown values read as GRAMS, like an unset carb unit.
         */
        fun fromString(serializedValue: String): CarbUnit = fromSerializedString(serializedValue) ?: GRAMS
    }
}
