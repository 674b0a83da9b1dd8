/*
 * A mutable set that stores its elements as the keys of a MapBuilder and forwards size, lookup,
 * iteration, adding and removal to it. Bulk operations first call backing.checkIsMutable() and
 * then use the element-by-element defaults of AbstractMutableSet. build() finishes the backing map
 * and returns the set as a read-only Set.
 */
package app.collections

import java.io.Serializable

class SetBuilder<E>(
    private val backing: MapBuilder<E, *>
) : AbstractMutableSet<E>(), Serializable {

    override val size: Int get() = backing.size

    override fun isEmpty(): Boolean = backing.isEmpty()

    override fun iterator(): MutableIterator<E> = backing.iterator()

    override fun add(element: E): Boolean = backing.put(element) >= 0

    override fun addAll(elements: Collection<E>): Boolean {
        backing.checkIsMutable()
        return super.addAll(elements)
    }

    override fun clear() {
        backing.clear()
    }

    override fun remove(element: E): Boolean = backing.removeKey(element) >= 0

    override fun removeAll(elements: Collection<E>): Boolean {
        backing.checkIsMutable()
        return super.removeAll(elements)
    }

    override fun retainAll(elements: Collection<E>): Boolean {
        backing.checkIsMutable()
        return super.retainAll(elements)
    }

    override fun contains(element: E): Boolean = backing.containsKey(element)

    public fun build(): Set<E> {
        backing.build()
        // An empty result is replaced by one shared instance backed by MapBuilder.Empty.
        return if (size > 0) this else Empty
    }

    constructor() : this(MapBuilder())

    private companion object {
        private val Empty = SetBuilder(MapBuilder.Empty)
    }
}
