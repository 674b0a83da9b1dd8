/*
 * Maps stored codes 0 to 2 to glucose alert kinds.
 */
package reminders.alarm

enum class GlucoseAlertType(val value: Int) {
    AUTOMATIC(0),
    LOW_GLUCOSE(1),
    HIGH_GLUCOSE(2);

    companion object {
        /**
         * Any code outside 0 to 2 throws NoSuchElementException.
         */
        fun findByValue(value: Int) = values().first { it.value == value }
    }
}
