package com.renlalio.trident.app.ui.logbook.view

import com.renlalio.trident.app.util.TextFormatUtils

/**
 * Returns -1.0 rather than null for unreadable text, so the result is always a Double that the
 * range check can test.
 */
object CarbParser : (String) -> Double {
    // -1.0 when the text is not a number
    override fun invoke(text: String): Double =
        TextFormatUtils.parseLocalizedDouble(text) ?: -1.0
}
