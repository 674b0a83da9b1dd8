/*
 * Formats insulin doses as a localized plural phrase, where the grammatical count comes from a
 * rounded whole number and the shown number keeps at most one decimal.
 */
package app.notes.format

import android.content.Context
import com.freestylelibre3.app.de.R
import java.text.DecimalFormat
import kotlin.math.ceil
import kotlin.math.floor

/**
 * Formatter for insulin dose units.
 */
class InsulinFormat {
    companion object {
        fun formatUnits(context: Context, units: Double): String {
            // Picks the plural category: values of 1.0 or more round up (2.3 gives 3), smaller
            // values round down (0.5 gives 0).
            val countedUnits = if (units >= 1.0) {
                ceil(units).toInt()
            } else {
                floor(units).toInt()
            }
            return context.resources.getQuantityString(R.plurals.insulinUnits, countedUnits, formatNumber(units))
        }

        /**
         * Builds a new DecimalFormat for each call with the default locale's separators. For
         * example, 3.0 prints "3" and 2.5 prints "2.5".
         */
        fun formatNumber(value: Double): String {
            val format = DecimalFormat()
            format.setMaximumFractionDigits(1)
            format.setMinimumFractionDigits(0)
            return format.format(value)
        }
    }
}
