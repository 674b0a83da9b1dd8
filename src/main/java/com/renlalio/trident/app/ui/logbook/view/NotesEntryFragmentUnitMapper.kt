/*
 * Stateless singleton function mapping a carb unit to its input rule via CarbsInputRule.forUnit,
 * which picks the servings or grams rule.
 */
package com.renlalio.trident.app.ui.logbook.view

import app.units.CarbUnit as CarbohydrateUnit
import kotlin.jvm.internal.Lambda

/**
 * A [Lambda] implementation of [Function1].
 */
private object NotesEntryFragmentUnitMapper : Function1<CarbohydrateUnit, CarbsInputRule>, Lambda<CarbsInputRule>(1)
{
    override fun invoke (unit: CarbohydrateUnit) = CarbsInputRule.forUnit(unit)
}
