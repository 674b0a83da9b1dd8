package com.renlalio.trident.app.ui.logbook.view

object DoseRangeCheck : (Double) -> Boolean {
    // -1 is the parser's no-value marker
    override fun invoke(doseValue: Double): Boolean =
        doseValue.toInt() == -1 || (doseValue > 0.0 && doseValue <= 200.0)
}
