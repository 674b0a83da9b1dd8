/*
 * Wraps each registered observer so that each setValue reaches it at most once. setValue marks all
 * wrappers pending, and a wrapper forwards a value only while pending, then clears the flag.
 * LiveData re-delivers the current value when an owner becomes active again, and the cleared flag
 * swallows that repeat. Two sets keep originals and wrappers in step, so duplicate registrations
 * are ignored and either form can be removed.
 */
package com.renlalio.trident.app.ui.common

import android.util.ArraySet

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

class LiveEvent<T> : MediatorLiveData<T>() {

    /**
     * Every registration adds to both sets and every removal takes from both, which keeps them in
     * step.
     */
    private val wrappers = ArraySet<ObserverWrapper<T>?>()
    private val observers = ArraySet<Observer<in T>?>()

    // register observer under owner
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // A repeat registration is ignored, even under a different owner.
        if (observers.contains(observer)) {
            return
        }
        observers.add(observer)
        val wrapper = ObserverWrapper(observer)
        wrappers.add(wrapper)
        super.observe(owner, wrapper)
    }

    // register observer to the life time of the application
    override fun observeForever(observer: Observer<in T>) {
        if (observers.contains(observer)) {
            return
        }
        observers.add(observer)
        val wrapper = ObserverWrapper(observer)
        wrappers.add(wrapper)
        super.observeForever(wrapper)
    }

    // remove observer from the provided observers
    @Suppress("UNCHECKED_CAST")
    override fun removeObserver(observer: Observer<in T>) {
        // LiveData itself passes the wrapper back when an owner is destroyed. A caller passes the
        // original, which is found by scanning the wrappers.
        val wrapper = observer as? ObserverWrapper<T>
        if (wrapper != null && wrappers.remove(wrapper)) {
            val realObserver = wrapper.unwrap()
            observers.remove(realObserver)
            super.removeObserver(observer)
            return
        }
        val iterator = wrappers.iterator()
        while (iterator.hasNext()) {
            val casted = iterator.next()!!
            if (casted.unwrap() == observer) {
                iterator.remove()
                observers.remove(observer)
                super.removeObserver(casted)
                break
            }
        }
    }

    @MainThread
    override fun setValue(value: T?) {
        // Marking must come before super.setValue because dispatch happens inside that call; a
        // wrapper marked later would drop this value.
        for (wrapper in wrappers) {
            wrapper!!.markPending()
        }
        super.setValue(value)
    }

    // forwards a value only once per setValue call
    private class ObserverWrapper<T>(private val observer: Observer<in T>) : Observer<T> {
        private var pending = false

        fun unwrap(): Observer<in T> {
            return observer
        }

        fun markPending() {
            pending = true
        }

        override fun onChanged(t: T) {
            if (pending) {
                pending = false
                observer.onChanged(t)
            }
        }
    }
}
