/*
 * hasContent accepts text that is only whitespace and isValidInput does not: "  " gives true for
 * the first and false for the second.
 */
package textutil

/**
 * Checks of a form field's text, used to enable a form's button while it is filled in.
 */
object ListJoiner {
    fun hasContent(text: CharSequence): Boolean = text.isNotEmpty()

    fun isValidInput(text: CharSequence): Boolean = text.isNotBlank()
}
