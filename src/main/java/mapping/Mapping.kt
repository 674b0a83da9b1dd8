package mapping

/**
 * The value, or the default when the value is null.
 */
fun <T> map(value: T?, default: T): T = value ?: default
