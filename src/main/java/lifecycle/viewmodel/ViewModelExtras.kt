/*
 * Base for key-typed extras handed to initializers; each instance owns its own map, and
 * EmptyExtras answers null for every key.
 */
package lifecycle.viewmodel

abstract class ViewModelExtras {
    val map = mutableMapOf<Key2<*>, Any?>()

    abstract fun <T> get2(key: Key2<T>): T?

    object EmptyExtras : ViewModelExtras() {
        override fun <T> get2(key: Key2<T>): T? {
            return null
        }
    }

    interface Key2<T>
}
