package com.renlalio.trident.app.ui.logbook.view

import androidx.annotation.StringRes
import app.units.CarbUnit as CarbohydrateUnit
import org.apache.commons.lang3.Range
import ranges.UnitMapper
import com.renlalio.trident.app.views.viewModels.core.AppConstants
import com.freestylelibre3.app.de.R

class CarbsInputRule (

    /****
     * The resource ID of the string that lists the acceptable digits.
     */
    @param:StringRes
    val digitsResource: Int,

    /****
     * The interval that the input value must be within to be considered acceptable.
     */
    val valueLimits: Range<Double>,

    /****
     * The regular expression matching expression for the text that is entered by the user.
     */
    val textFormat: String,

    /****
     * The resource ID of the error message that is associated with an invalid input value.
     */
    @param:StringRes
    val errorMessage: Int

) {

    companion object
    {
        // Whole grams, one to three digits, with no sign or separator: "120" passes, while "1200"
        // and "12.5" fail.
        private const val CARBS_GRAMS_TEXT_FORMAT = "^\\d{1,3}$"
        // Servings take any number of digits, then optionally one period, comma or Arabic decimal
        // separator and at most one digit: "2.5", "2," and ".5" pass. An empty string also
        // matches.
        private const val CARBS_SERVINGS_TEXT_FORMAT = "^\\d*([.,٫]\\d?)?$"

        /**
         * Gets the custom validation rule to be used when entering carb values.
         *
         * @param   unit
         *          The [CarbohydrateUnit] unit that is associated with the decimal value that is specified
         *          by a user when choosing carb information. The [CarbsInputRule.valueLimits]
         *          attribute of the resulting [CarbsInputRule] object will depend on the value of
         *          this parameter.
         */
        fun forUnit (unit: CarbohydrateUnit) = when (UnitMapper.convert(unit, CarbohydrateUnit.GRAMS))
        {
            // Only a converted result of SERVINGS picks the decimal rule. Every other result,
            // grams included, gets the whole-gram rule.
            CarbohydrateUnit.SERVINGS ->
            {
                // Both rules use the same digits resource, so typed characters are filtered alike
                // and only the pattern and limits differ.
                CarbsInputRule(
                    digitsResource   = R.string.editTextDigitsDecimalSeparators,
                    valueLimits      = AppConstants.NutritionInputLimits.VALID_RANGE_SERVINGS,
                    textFormat       = CARBS_SERVINGS_TEXT_FORMAT,
                    errorMessage     = R.string.carbsServingsError
                )
            }

            else ->
            {
                CarbsInputRule(
                    digitsResource   = R.string.editTextDigitsDecimalSeparators,
                    valueLimits      = AppConstants.NutritionInputLimits.VALID_RANGE_GRAMS,
                    textFormat       = CARBS_GRAMS_TEXT_FORMAT,
                    errorMessage     = R.string.carbsGramsError
                )
            }
        }
    }
}
