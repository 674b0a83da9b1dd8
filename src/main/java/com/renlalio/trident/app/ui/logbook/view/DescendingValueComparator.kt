/*
 * Sorts LogbookEntry elements newest first.
 */
package com.renlalio.trident.app.ui.logbook.view

import logbook.LogbookEntry

/**
 * Orders logbook entries by descending entry time.
 */
class DescendingValueComparator<T> : Comparator<T> {
    override fun compare(
            o: T,
            o1: T
    ): Int {
        // The arguments are swapped: with o at 5 and o1 at 9 the result is positive, so 9 sorts
        // first.
        return compareValues((o1 as LogbookEntry<*>).entryTimeInMillis(), (o as LogbookEntry<*>).entryTimeInMillis())
    }
}
