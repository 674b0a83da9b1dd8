/*
 * Wraps a CarbohydrateUnitFormatter as a one-argument function from a carb unit to an Int by
 * delegating invoke to formatWithOfCarbs, while the FunctionReference base records the arity, the
 * bound formatter as receiver, and the target method's name and signature.
 */
package com.renlalio.trident.app.ui.logbook.view

import app.notes.format.CarbohydrateUnitFormatter
import app.units.CarbUnit as CarbohydrateUnit
import kotlin.jvm.internal.FunctionReference

/**
 * A [FunctionReference] implementation of [Function1].
 */
private class NotesEntryFragmentCarbsRef (private val formatter: CarbohydrateUnitFormatter)
    : Function1<CarbohydrateUnit, Int>, FunctionReference(1, formatter, CarbohydrateUnitFormatter::class.java,
                                                  "formatWithOfCarbs",
                                                  "formatWithOfCarbs(Lcom/renlalio/trident/app/ui/settings/data/types/CarbohydrateUnit;)I", 0)
{
    /**
     * Each call goes straight to the bound formatter and keeps no state of its own.
     */
    override fun invoke (unit: CarbohydrateUnit) = this.formatter.formatWithOfCarbs(unit)
}
