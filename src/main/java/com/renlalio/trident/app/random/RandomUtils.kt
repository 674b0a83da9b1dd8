/*
 * Holds the shared helpers for the random package: seeding, range validation, and bit arithmetic
 * used by Random and XorWowRandom.
 */
package com.renlalio.trident.app.random

/**
 * The low 32 bits of seed become seed1 and the high 32 bits become seed2.
 */
fun seededRandom(seed: Long): Random = XorWowRandom(seed.toInt(), (seed shr 32).toInt())

internal fun defaultErrorMessage(from: Any, until: Any): String {
    return "Random range is empty: [${from}, ${until})."
}

internal fun checkRangeBounds(from: Int, until: Int): Unit {
    // Throws IllegalArgumentException for empty or inverted ranges, for example "Random range is
    // empty: [5, 5)."
    require(until > from) { defaultErrorMessage(from, until) }
}



internal fun checkRangeBoundsLong(from: Long, until: Long): Unit {
    require(until > from) { defaultErrorMessage(from, until) }
}

/**
 * Gives the index of the highest set bit, so log2(8) = 31 - 28 = 3.
 */
internal fun log2(value: Int) = 31 - Integer.numberOfLeadingZeros(value)

internal fun takeUpperBits(value: Int, bitCount: Int): Int {
    // The mask is all ones for positive bitCount and zero for bitCount 0, so zero bits gives 0
    // rather than the unshifted value.
    return (value ushr (32 - bitCount)) and (-bitCount shr 31)
}
