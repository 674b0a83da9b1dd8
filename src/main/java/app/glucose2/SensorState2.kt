/*
 * Sensor states, each with a fixed integer raw value 0 to 8.
 */
package app.glucose2

enum class SensorState2(val rawValue: Int) {
    NONE(0),
    WARMINGUP(1),
    ACTIVATED(2),
    CONNECTED(3),
    DISCONNECTED(4),
    ENDED(5),
    EXPIRED(6),
    TERMINATED(7),
    ERROR(8);

    companion object
}
