/*
 * True for multiples of 0.5: 2.5 passes, 2.3 does not.
 */
package com.renlalio.trident.app.ui.logbook.view

object HalfUnitCheck : (Double) -> Boolean {
    override fun invoke(carbValue: Double): Boolean =
        carbValue % 0.5 == 0.0
}
