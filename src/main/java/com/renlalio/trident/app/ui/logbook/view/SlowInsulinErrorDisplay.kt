/*
 * Sets the slow insulin field's error: a string equal to noError clears it, any other string is
 * shown as is.
 */
package com.renlalio.trident.app.ui.logbook.view

class SlowInsulinErrorDisplay(
    private val noError: String,
    private val fragment: NotesEntryFragment,
) : (String) -> Unit {
    override fun invoke(errorMessage: String) {
        if (errorMessage == noError) {
            fragment.binding.edtSlowInsulinField.error = null
        } else {
            fragment.binding.edtSlowInsulinField.error = errorMessage
        }
    }
}
