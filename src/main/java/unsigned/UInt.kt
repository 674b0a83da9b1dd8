/*
 * Holds 32 bits in an Int and treats them as unsigned. 0xFFFFFFFF.toInt() is -1 as an Int, yet it
 * orders above every other value.
 */
package unsigned

@JvmInline
value class UInt internal constructor(private val data: Int): Comparable<UInt> {
    /**
     * compareUnsigned flips the sign bit of both values, so -1 ranks above 1.
     */
    override fun compareTo(other: UInt): Int = data.compareUnsigned(other.data)

    override fun toString(): String = toUnsignedString(data)

    companion object {
        const val SIZE_BYTES = java.lang.Integer.BYTES
        const val SIZE_BITS = java.lang.Integer.SIZE

        const val MIN_VALUE = 0x0.toInt()
        const val MAX_VALUE = 0xFFFFFFFF.toInt()

        fun ofInt(i: Int): UInt = UInt(i)
        fun unwrap(i: Int): Int = i

        // Widening to Long and masking the low 32 bits turns -1 into "4294967295".
        fun toUnsignedString(i: Int): String = (i.toLong() and 0xFFFFFFFF).toString()
    }
}
