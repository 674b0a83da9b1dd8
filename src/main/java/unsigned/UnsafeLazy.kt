/*
 * Lazy value that runs its initializer on the first read of value, caches the result, and then
 * drops the initializer. toString does not force the computation.
 */
package unsigned

import java.io.Serializable

class UnsafeLazy<T>(
    initializer: () -> T) : Lazy<T>, Serializable {

    private var initializer: (() -> T)? = initializer
    /**
     * Compared by identity against UninitializedValue, so a computed null is still treated as
     * initialized.
     */
    private var _value: Any? = UninitializedValue

    override val value: T
        get() {
            if (_value === UninitializedValue) {
                _value = initializer!!()
                initializer = null
            }

            @Suppress("Unchecked_Cast")
            return _value as T
        }

    override fun isInitialized(): Boolean = _value !== UninitializedValue

    override fun toString(): String =
        if (isInitialized()) value.toString() else "Lazy value not initialized yet."
}
