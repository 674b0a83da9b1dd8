/*
 * Alarm kinds, each paired with a fixed integer raw value.
 */
package app.glucose2

enum class AlarmKind(val rawValue: Int) {
    LOW_ALARM(0),
    HIGH_ALARM(1),
    FIXED_LOW_ALARM(2),
    SIGNAL_LOSS_ALARM(3);

    companion object
}
