/*
 * Empty means no characters at all, so a single space already counts as input.
 */
package textcheck

/**
 * Checks of a form field's text, used to enable a form's button while it is filled in.
 */
object TextChecks {
    fun hasInput(text: CharSequence): Boolean = text.isNotEmpty()
}
