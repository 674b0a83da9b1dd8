/*
 * Returns noError when the input is valid, otherwise passes the given error message through
 * unchanged.
 */
package com.renlalio.trident.app.ui.logbook.view

class ErrorMessageSelector(
    private val noError: String,
) : (Any, Boolean) -> Any {
    override fun invoke(
        errorMessage: Any,
        isValid: Boolean,
    ): Any =
        if (isValid) noError else errorMessage
}
