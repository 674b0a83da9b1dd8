/*
 * Accepts carb text that is blank or wholly matches the rule's textFormat regex; the Regex is
 * rebuilt on each call.
 */
package com.renlalio.trident.app.ui.logbook.view

import common.isBlankText

object CarbValidator : (String, CarbsInputRule) -> Boolean {
    override fun invoke(
        carbText: String,
        carbUnitDescriber: CarbsInputRule,
    ): Boolean =
        carbText.isBlankText() ||
            carbText.matches(Regex(carbUnitDescriber.textFormat))
}
