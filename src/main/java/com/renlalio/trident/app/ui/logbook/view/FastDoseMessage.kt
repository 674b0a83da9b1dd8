/*
 * Gives noError when valid, else the insulin dose error text formatted with 200, DoseRangeCheck's
 * upper limit.
 */
package com.renlalio.trident.app.ui.logbook.view

import com.freestylelibre3.app.de.R

class FastDoseMessage(
    private val noError: String,
    private val fragment: NotesEntryFragment,
) : (Boolean) -> String {
    override fun invoke(isValid: Boolean): String =
        if (isValid) noError else fragment.getString(R.string.insulinDoseError, 200)
}
