/*
 * Compares two Comparable values with the arguments swapped; reversing it yields NaturalOrder.
 */
package app.sorting

import java.util.Comparator

internal object ReverseOrder : Comparator<Comparable<Any>> {

    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = b.compareTo(a)

    override fun reversed(): Comparator<Comparable<Any>> = NaturalOrder
}
