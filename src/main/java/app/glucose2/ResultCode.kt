/*
 * Result codes keyed by integer raw value.
 */
package app.glucose2

enum class ResultCode(val rawValue: Int) {
    OK(0),
    INVALID(1),
    ESA(2);

    companion object {
        /**
         * Linear search; raw values other than 0, 1 or 2 return null.
         */
        fun fromRawValue(rawValue: Int): ResultCode? {
            for (code in values()) {
                if (code.rawValue == rawValue) {
                    return code
                }
            }
            return null
        }
    }
}
