/*
 * Builds packed duration values. Amounts in units up to SECONDS become nanoseconds. Larger amounts
 * stay nanoseconds when they fit within MAX_NANOS, and otherwise become milliseconds clamped to
 * ±MAX_MILLIS. Each raw value is shifted left one bit and given a unit flag before
 * DurationValue.pack.
 */
package app.time

private const val MAX_NANOS_IN_MILLIS = 4611686018426L

const val MAX_NANOS: Long = 4611686018426999999L

const val MAX_MILLIS: Long = 0x3fff_ffff_ffff_ffffL /* 4611686018427387903 */

fun packRaw(value: Long, isMillis: Int): Long {
    return packRawWithFlag(value, isMillis)
}

fun packMillisRaw(value: Long): Long {
    return packRawMillis(value)
}

fun millisToNanosRaw(value: Long): Long {
    return millisToNanos(value)
}

const val NANOS_IN_MILLIS = 0xf4240 /* 1000000 */

// The value is shifted left by one bit; the lowest bit marks millisecond units.
private fun packRawWithFlag(value: Long, isMillis: Int): Long {
    val shiftLeft: Long = (value shl 1)
    val unbox: Long = isMillis + 0L
    val component1: Long = shiftLeft.plus(unbox)
    return DurationValue.pack(component1)
}

private fun packRawMillis(value: Long): Long {
    // Flag fixed at 1, so 5 ms becomes raw 11.
    val unbox: Long = (value shl 1) + 1L
    return DurationValue.pack(unbox)
}

private fun packRawNanos(value: Long): Long {
    // Low bit left 0 marks nanoseconds, so 3 ns becomes raw 6.
    return DurationValue.pack(value shl 1)
}

fun durationOf(normalValue: Int, unit: DurationUnit): Long {
    // Compares by enum declaration order, so this branch covers SECONDS and every unit declared
    // before it.
    return if (unit.compareTo(DurationUnit.SECONDS) <= 0) {
        val l = convertChecked(normalValue.toLong(), unit, DurationUnit.NANOSECONDS)
        packRawNanos((l))
    } else {
        durationOfSaturated(normalValue.toLong(), unit)
    }
}

fun durationOfSaturated(normalValue: Long, unit: DurationUnit): Long {
    // MAX_NANOS expressed in the caller's unit bounds the inputs whose nanosecond form stays
    // within MAX_NANOS.
    val maxNanosInUnit: Long = convertChecked(MAX_NANOS, DurationUnit.NANOSECONDS, unit)
    return if (normalValue in -maxNanosInUnit..maxNanosInUnit) {
        val l = convertChecked(normalValue, unit, DurationUnit.NANOSECONDS)
        packRawNanos(l)
    } else {
        val normalValueInMillis: Long = convert(normalValue, unit, DurationUnit.MILLISECONDS)
        // Out-of-range amounts lose sub-millisecond precision and are clamped at ±MAX_MILLIS.
        val coerceIn =  normalValueInMillis.coerceIn(-MAX_MILLIS, MAX_MILLIS)
        packRawMillis(coerceIn)
    }
}

/**
 * For example, 2 ms gives 2000000 ns.
 */
private fun millisToNanos(millis: Long): Long =
    millis * NANOS_IN_MILLIS
