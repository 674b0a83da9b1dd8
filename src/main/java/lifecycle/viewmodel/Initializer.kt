/*
 * Pairs a ViewModel class with a lambda that builds its instance from extras.
 */
package lifecycle.viewmodel

import androidx.lifecycle.ViewModel

class Initializer<T : ViewModel>(val clazz: Class<T>, val initializer: (extras: ViewModelExtras) -> T)
