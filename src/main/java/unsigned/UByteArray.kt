/*
 * Presents a ByteArray as a read-only Collection of GraphPoint. ofStorage wraps the given array
 * without copying, so later writes to that array show through. Every member delegates to a
 * companion storage function that takes the raw array. Membership tests unbox each GraphPoint to a
 * Byte and search the bytes. Iteration yields one GraphPoint per byte in index order.
 */
package unsigned

import java.util.Arrays

@JvmInline
value class UByteArray internal constructor(private val storage: ByteArray) : Collection<GraphPoint> {

    override val size: Int get() = storageSize(storage)

    /**
     * Checks if the specified byte is contained in this array.
     */
    override operator fun contains(element: GraphPoint): Boolean {
        return containsByte(element.unbox())
    }

    override fun containsAll(elements: Collection<GraphPoint>): Boolean {
        return storageContainsAll(storage, elements)
    }

    /**
     * Returns `true` if the array is empty.
     */
    override fun isEmpty(): Boolean = storageIsEmpty(storage)

    override fun iterator(): Iterator<GraphPoint> = storageIterator(storage)

    fun containsByte(b: Byte): Boolean = storageContains(storage, b)

    override fun toString(): String = storageToString(storage)

    /**
     * index advances only when a byte is returned. Reading past the end throws
     * NoSuchElementException with the index as its message.
     */
    private class ByteArrayIterator(private val array: ByteArray) : Iterator<GraphPoint> {
        private var index = 0

        fun nextByte(): Byte {
            val index = index
            if (index < array.size) {
                this.index++
                return GraphPoint.create(array[index])
            }
            throw NoSuchElementException(this.index.toString())
        }

        override fun hasNext(): Boolean {
            return index < array.size
        }

        override fun next(): GraphPoint {
            return nextByte().let { GraphPoint.box(it) }
        }
    }

    companion object {
        fun ofStorage(bs: ByteArray): UByteArray = UByteArray(bs)
        fun unwrapStorage(storage: ByteArray): ByteArray = storage

        fun storageContains(bs: ByteArray, b: Byte): Boolean = bs.contains(b)
        fun storageContainsAll(bs: ByteArray, elements: Collection<GraphPoint>): Boolean {
            // Elements that are not GraphPoint make the result false; an empty collection gives
            // true.
            return (elements as Collection<*>).all { it is GraphPoint && storageContains(bs, it.unbox()) }
        }
        fun storageSize(bs: ByteArray): Int = bs.size
        fun storageIsEmpty(bs: ByteArray): Boolean = bs.isEmpty()
        fun storageIterator(bs: ByteArray): Iterator<GraphPoint> = ByteArrayIterator(bs)
        /**
         * Bytes print as signed values: storage 1 and -1 gives "UByteArray(storage=[1, -1])".
         */
        fun storageToString(bs: ByteArray): String = "UByteArray(storage=" + Arrays.toString(bs) + ")"
    }

}
