/*
 * Blank checks on strings; wrap returns its Boolean receiver unchanged.
 */
package common

/** Checks on the note entry screen's field text, and the flag they pass on. */

fun String.isBlankText(): Boolean = isBlank()

fun String.hasText(): Boolean = isNotBlank()

fun Boolean.wrap(): Boolean = this
