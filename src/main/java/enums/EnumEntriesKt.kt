/*
 * Wraps an enum's entries array in an EnumEntryList backed by it.
 */
package enums

fun <E : Enum<E>> asEntries(entries: Array<E>): EnumEntries<E> = EnumEntryList(entries)
