/*
 * Accepts a carb value inside the range, or -1.0, the parsers' marker for non-numeric text.
 */
package com.renlalio.trident.app.ui.logbook.view

import org.apache.commons.lang3.Range

object CarbRangeCheck : (Double, Range<Double>) -> Boolean {
    override fun invoke(
        carbValue: Double,
        carbRange: Range<Double>,
    ): Boolean =
        carbValue == -1.0 || carbRange.contains(carbValue)
}
