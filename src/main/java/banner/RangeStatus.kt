/*
 * Maps integer raw values to range categories; fromRawValue returns null for any unknown value.
 */
package banner

enum class RangeStatus (val rawValue: Int) {
    InRange(0),
    BelowRange(1),
    AboveRange(2);
    companion object {
        fun fromRawValue(rawValue: Int): RangeStatus? = RangeStatus.values().firstOrNull { it.rawValue == rawValue }
    }
}
