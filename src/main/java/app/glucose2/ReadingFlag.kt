package app.glucose2

/**
 * Flags of a reading's extended upload state.
 */
enum class ReadingFlag(val rawValue: Int) {
    firstAfterTimeChange(1)
}
