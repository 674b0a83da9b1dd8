/*
 * Looks up the value limits range from the CarbsInputRule chosen for a carb unit.
 */
package com.renlalio.trident.app.ui.logbook.view

import org.apache.commons.lang3.Range
import app.units.CarbUnit

object CarbRangeProvider : (CarbUnit) -> Range<Double> {
    override fun invoke(carbUnit: CarbUnit): Range<Double> =
        CarbsInputRule.forUnit(carbUnit).valueLimits
}
