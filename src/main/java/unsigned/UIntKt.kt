package unsigned

/** Compares two values treating them as unsigned. */
internal fun Int.compareUnsigned(other: Int): Int = (this xor Int.MIN_VALUE).compareTo(other xor Int.MIN_VALUE)
