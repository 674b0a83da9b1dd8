/*
 * Exposes a CarbohydrateUnitFormatter as a function from a carb unit to an Int; invoke calls
 * formatWithOfCarbs on the held formatter, and the FunctionReference base stores the arity, that
 * receiver, and the referenced method's name and signature.
 */
package com.renlalio.trident.app.ui.logbook.view

import app.notes.format.CarbohydrateUnitFormatter
import app.units.CarbUnit as CarbohydrateUnit
import kotlin.jvm.internal.FunctionReference

/**
 * A [FunctionReference] implementation of [Function1].
 */
private class NotesEntryFragmentServingsRef (private val formatter: CarbohydrateUnitFormatter)
    : Function1<CarbohydrateUnit, Int>, FunctionReference(1, formatter, CarbohydrateUnitFormatter::class.java,
                                                  "formatWithOfCarbs",
                                                  "formatWithOfCarbs(Lcom/renlalio/trident/app/ui/settings/data/types/CarbohydrateUnit;)I", 0)
{
    override fun invoke (unit: CarbohydrateUnit) = this.formatter.formatWithOfCarbs(unit)
}
