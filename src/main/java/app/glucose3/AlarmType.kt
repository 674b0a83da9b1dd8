package app.glucose3

/**
 * The glucose alarms a user sets up. id is the alarm type stored with the alarm's config (the
 * alarm navigation arguments carry it too); callers read it as id, value, code, key or configKey.
 */
enum class AlarmType(val id: Int) {
    lowGlucose(1),
    fixedLowGlucose(2),
    highGlucose(3),
    signalLoss(4);

    val value: Int get() = id
    val code: Int get() = id
    val key: Int get() = id
    val configKey: Int get() = id

    fun key(): Int = id

    fun configKey(): Int = id

    companion object {
        /**
         * Returns null for unknown values.
         */
        fun fromValue(value: Int): AlarmType? = values().firstOrNull { it.id == value }
    }
}
