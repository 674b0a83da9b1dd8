package random

import java.util.concurrent.ThreadLocalRandom
import kotlin.random.Random

/**
 * A [Random] source that delegates random number generation for integers and
 * longs to [java.util.concurrent.ThreadLocalRandom].
 */
class ThreadLocalRandomSource : Random() {

    // Takes the upper bits of a thread-local random int
    override fun nextBits(bitCount: Int): Int =
        if (bitCount == 0) 0 else asJavaRandom().nextInt() ushr (32 - bitCount)

    /**
     * Uses the calling thread's generator; throws IllegalArgumentException unless from is less
     * than until, which is exclusive.
     */
    override fun nextInt(from: Int, until: Int): Int =
        ThreadLocalRandom.current().nextInt(from, until)

    /**
     * Same rule as nextInt: until is exclusive and must exceed from.
     */
    override fun nextLong(from: Long, until: Long): Long =
        ThreadLocalRandom.current().nextLong(from, until)

    /**
     * Bridges between Kotlin and Java's base Random class
     */
    fun asJavaRandom(): java.util.Random = ThreadLocalRandom.current()
}
