package app.glucose3

/**
 * How an alarm sounds. id is the sound type stored with the alarm's config: 0 is the first tone of
 * the tone list, 1 the alarm's own (custom) tone.
 */
enum class AlarmRuleType(val id: Int) {
    custom(1);

    /**
     * The sound setting stored with an alarm of the given type under this rule.
     */
    fun nameFor(alarmType: AlarmType): String = "${alarmType.name}_$name"

    fun ruleFor(alarmType: AlarmType): String = nameFor(alarmType)
}
