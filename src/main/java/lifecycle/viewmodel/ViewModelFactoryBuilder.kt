/*
 * Collects class and lambda pairs in order and copies them into a new ViewModelFactory on each
 * build, so later additions don't reach factories already built.
 */
package lifecycle.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

class ViewModelFactoryBuilder {

    private val initializers = mutableListOf<Initializer<*>>()

    fun <T : ViewModel> addInitializer(clazz: KClass<T>, initializer: (extras: ViewModelExtras) -> T) {
        initializers.add(Initializer(clazz.java, initializer))
    }

    fun build(): ViewModelProvider.Factory = ViewModelFactory(*initializers.toTypedArray())
}
