package enums

import java.io.Serializable

internal class EnumEntryList<T : Enum<T>>(private val entries: Array<T>) : AbstractList<T>(), EnumEntries<T>, Serializable {
    override val size: Int
        get() = entries.size

    override fun contains(element: T): Boolean {
        return containsElement(element)
    }

    override fun indexOf(element: T): Int {
        return indexOfElement(element)
    }

    // An entry belongs to this list only if it is the very entry stored at its own ordinal.
    fun containsElement(element: T): Boolean = entries.getOrNull(element.ordinal) === element

    override fun get(index: Int): T {
        // Checked here so the error reports both the index and the size.
        if (index < 0 || index >= entries.size) {
            throw IndexOutOfBoundsException("index: $index, size: ${entries.size}")
        }
        return entries[index]
    }

    override fun lastIndexOf(element: T): Int = lastIndexOfElement(element)

    fun indexOfElement(element: T): Int {
        val ordinal = element.ordinal
        // An ordinal past the end gives null, and an equal-ordinal entry of another array fails
        // the identity check; both return -1.
        return if (entries.getOrNull(ordinal) !== element) {
            -1
        } else {
            ordinal
        }
    }

    // Entries are unique, so the last index is the same as the first.
    fun lastIndexOfElement(element: T): Int = indexOf(element)
}
