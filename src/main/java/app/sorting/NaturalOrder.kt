/*
 * Compares two Comparable values by their own compareTo; reversing it yields ReverseOrder.
 */
package app.sorting

import java.util.Comparator

internal object NaturalOrder : Comparator<Comparable<Any>> {

    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = a.compareTo(b)

    override fun reversed(): Comparator<Comparable<Any>> = ReverseOrder
}
