package glucose

/**
 * Historical readings of a sensor have been stored: totalReadings readings from initialLifeCount
 * on.
 */
class DBHistoricalRecordsAvailableEvent(val initialLifeCount: Int, val totalReadings: Int) : DatabaseEvent()
