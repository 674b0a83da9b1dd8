package text

/**
 * Whether a form field holds any input: the change-password form enables its submit button only
 * while all three of its fields do.
 */
fun CharSequence.checkInput(): Boolean = isNotEmpty()
