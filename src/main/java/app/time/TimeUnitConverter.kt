/*
 * Converts amounts between DurationUnit values through the target unit's timeUnit.convert. Both
 * functions have identical bodies.
 */
package app.time

fun convert(sourceDuration: Long, sourceUnit: DurationUnit, targetUnit: DurationUnit): Long =
    targetUnit.timeUnit.convert(sourceDuration, sourceUnit.timeUnit)

fun convertChecked(sourceDuration: Long, sourceUnit: DurationUnit, targetUnit: DurationUnit): Long =
    targetUnit.timeUnit.convert(sourceDuration, sourceUnit.timeUnit)
