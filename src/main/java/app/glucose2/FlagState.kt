package app.glucose2

/**
 * Whether a reading flag is set.
 */
enum class FlagState {
    enable,
    disable
}
