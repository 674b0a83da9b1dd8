/*
 * Sets the carb field's error from any value: a value equal to noError clears it, others show
 * their toString.
 */
package com.renlalio.trident.app.ui.logbook.view

class CarbErrorDisplay(
    private val noError: String,
    private val fragment: NotesEntryFragment,
) : (Any) -> Unit {
    override fun invoke(errorMessage: Any) {
        if (errorMessage == noError) {
            fragment.binding.edtFoodCarb.error = null
        } else {
            fragment.binding.edtFoodCarb.error = errorMessage.toString()
        }
    }
}
