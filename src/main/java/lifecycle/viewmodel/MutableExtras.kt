/*
 * Extras that start with a copy of another extras object's entries and can then be filled with
 * put2; get2 returns null for missing keys.
 */
package lifecycle.viewmodel

class MutableExtras(initialExtras: ViewModelExtras = ViewModelExtras.EmptyExtras) : ViewModelExtras() {

    init {
        map.putAll(initialExtras.map)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> get2(key: ViewModelExtras.Key2<T>): T? {
        return map[key] as? T
    }

    fun <T> put2(key: ViewModelExtras.Key2<T>, t: T) {
        map[key] = t
    }
}
