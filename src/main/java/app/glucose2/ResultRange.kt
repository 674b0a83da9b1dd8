package app.glucose2

/**
 * Where a reading lies against the sensor's reporting range; rawValue is stored with the reading.
 */
enum class ResultRange(val rawValue: Int) {
    IN_RANGE(0)
}
