package app.notes.format

import app.units.CarbUnit
import com.freestylelibre3.app.de.R
import java.text.DecimalFormat

/**
 * Formatter for carbohydrate amounts and their unit labels.
 */
object CarbohydrateUnitFormatter {
    /**
     * Grams show whole numbers, servings at most one fraction digit (default locale); a null
     * amount shows as 0.
     */
    fun formatAmount(unit: CarbUnit, amount: Double?): String {
        val format = DecimalFormat()
        format.maximumFractionDigits = if (unit == CarbUnit.SERVINGS) 1 else 0
        return format.format(amount ?: 0.0)
    }

    fun getUnitResId(unit: CarbUnit): Int =
        if (unit == CarbUnit.SERVINGS) R.string.servingsSymbol else R.string.gramsSymbol
}
