/*
 * Creates a ViewModel by scanning the initializers given at construction for one whose class
 * equals the requested class exactly, then running it with the extras. A subclass or superclass
 * does not match. With no match, or when the result is null, create throws
 * IllegalArgumentException.
 */
package lifecycle.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(private vararg val initializers: Initializer<*>) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: ViewModelExtras): T {
        // Every matching initializer is invoked; the last one wins
        var model: T? = null
        initializers.forEach {
            if (modelClass == it.clazz) {
                model = it.initializer(extras) as? T
            }
        }
        return model ?: throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
    }
}
