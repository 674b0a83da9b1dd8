/*
 * Parses a CharSequence as a localized double, giving -1.0 when parsing yields null.
 */
package com.renlalio.trident.app.ui.logbook.view

import com.renlalio.trident.app.util.TextFormatUtils

object CharSequenceCarbParser : (CharSequence) -> Double {
    override fun invoke(text: CharSequence): Double =
        TextFormatUtils.parseLocalizedDouble(text.toString()) ?: -1.0
}
