/*
 * Returns the digitsResource of the CarbsInputRule for a given carb unit.
 */
package com.renlalio.trident.app.ui.logbook.view

import app.units.CarbUnit

object CarbUnitToInt : (CarbUnit) -> Int {
    override fun invoke(carbUnit: CarbUnit): Int =
        CarbsInputRule.forUnit(carbUnit).digitsResource
}
