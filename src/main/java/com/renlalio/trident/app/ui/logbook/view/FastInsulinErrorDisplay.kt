/*
 * Sets the fast insulin field's error: a string equal to noError clears it, any other string is
 * shown as the message.
 */
package com.renlalio.trident.app.ui.logbook.view

class FastInsulinErrorDisplay(
    private val noError: String,
    private val fragment: NotesEntryFragment,
) : (String) -> Unit {
    override fun invoke(errorMessage: String) {
        if (errorMessage == noError) {
            fragment.binding.edtFastInsulinField.error = null
        } else {
            fragment.binding.edtFastInsulinField.error = errorMessage
        }
    }
}
