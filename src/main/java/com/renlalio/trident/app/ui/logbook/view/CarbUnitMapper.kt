/*
 * Maps a carb unit to its CarbsInputRule via CarbsInputRule.forUnit, as a function.
 */
package com.renlalio.trident.app.ui.logbook.view

import app.units.CarbUnit

object CarbUnitMapper : (CarbUnit) -> CarbsInputRule {
    override fun invoke(carbUnit: CarbUnit): CarbsInputRule =
        CarbsInputRule.forUnit(carbUnit)
}
