/*
 * Defines a generator base where subclasses supply nextBits and nextInt, and the range methods
 * derive bounded values from those two. Int and Long ranges share one approach: power-of-two
 * widths take raw bits, other widths reject biased draws, and widths too large to represent fall
 * back to drawing until a value lands in range. The Default companion forwards every call to the
 * platform generator instead.
 */
package com.renlalio.trident.app.random

import kotlin.internal.PlatformImplementations
import java.io.Serializable

abstract class Random {

    abstract fun nextBits(bitCount: Int): Int

    abstract fun nextInt(): Int

    /**
     * Draws from [0, until), so until must be positive.
     */
    open fun nextInt(until: Int): Int {
        return nextInt(0, until)
    }

    open fun nextInt(from: Int, until: Int): Int {
        checkRangeBounds(from, until)

        // The subtraction can overflow, and that case is handled below: from = -2_000_000_000 and
        // until = 2_000_000_000 gives a negative n.
        val n = until - from

        // When the width is exactly 2^31, n overflows to Int.MIN_VALUE. Since -n == n, it takes
        // the power-of-two path with log2 = 31.
        if (n > 0 || n == Int.MIN_VALUE) {
            if ((n and -n) == n) { // n is a power of 2
                // For example, n = 8 gives log2 = 3, so nextBits(3) yields 0..7.
                val bitCount = log2(n)
                return from + nextBits(bitCount)
            }
            else { // reject over-represented candidates
                var v: Int
                do {
                    // The shift keeps bits non-negative, in [0, 2^31).
                    val bits = nextInt() ushr 1
                    v = bits % n
                }
                // Overflow here means bits fell in the last, incomplete block of n values. For n =
                // 10 and bits = 2147483647, v = 7 and 2147483647 - 7 + 9 overflows negative, so
                // the draw is redone.
                while (bits - v + (n - 1) < 0)
                return from + v
            }
        }
        else { // n <= 0
            // The width exceeds Int.MAX_VALUE, so at least half of all draws fall in range.
            while (true) { // plain old rejection method
                val rnd = nextInt()
                if (rnd in from until until) return rnd
            }
        }
    }

    open fun nextLong(): Long {
        val high = nextInt().toLong() shl 32
        val low = nextInt().toLong()
        return high + low
    }

    open fun nextLong(from: Long, until: Long): Long {
        checkRangeBoundsLong(from, until)

        val n = until - from

        if (n > 0) {
            // A power of two has one set bit, so exactly one of nLow or nHigh is non-zero, except
            // when n = 2^32, where nHigh is 1.
            if ((n and -n) == n) { // n is a power of 2
                val nLow = n.toInt()
                val nHigh = (n ushr 32).toInt()

                val result = when {
                    nLow != 0 -> when {
                        else -> nextBits(log2(nLow)).toLong() and 0xffffffffL
                    }
                    nHigh == 1 -> nextInt().toLong() and 0xffffffffL
                    else -> (nextBits(log2(nHigh)).toLong() shl 32) + (nextInt().toLong() and 0xffffffffL)
                }

                return from + result
            }
            else { // reject over-represented candidates
                var v: Long
                do {
                    val bits = nextLong() ushr 1
                    v = bits % n
                }
                // This uses the same overflow test as the Int version, for widths up to
                // Long.MAX_VALUE.
                while (bits - v + (n - 1) < 0)
                return from + v
            }
        }
        else { // n <= 0
            var rnd: Long
            do { // plain old rejection method
                rnd = nextLong()
            }
            while (rnd !in from until until)
            return rnd
        }
    }

    /**
     * Default instance, delegating every call to the platform's default random generator.
     */
    companion object Default : Random(), Serializable {
        private val defaultRandom = PlatformImplementations.IMPLEMENTATIONS.createDefaultRandom()

        override fun nextBits(bitCount: Int): Int = defaultRandom.nextBits(bitCount)

        override fun nextInt(): Int = defaultRandom.nextInt()
        override fun nextInt(until: Int): Int = defaultRandom.nextInt(until)
        override fun nextInt(from: Int, until: Int): Int = defaultRandom.nextInt(from, until)

        override fun nextLong(): Long = defaultRandom.nextLong()
        override fun nextLong(from: Long, until: Long): Long = defaultRandom.nextLong(from, until)
    }
}
