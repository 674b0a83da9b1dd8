/*
 * Function object that sets the wrapped button's enabled state to whatever Boolean it receives.
 */
package com.renlalio.trident.app.ui.logbook.view

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView

internal class ButtonEnabler(
    private val button: AbbottButtonView,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        button.isEnabled = enabled
    }
}
