/*
 * Exposes debug features through one lazily built shared instance, which is always the no-op
 * version: its drawer is one lazily made DebugDrawerFragment, and asking for a controller throws.
 */
package com.renlalio.trident.app.debug

import androidx.fragment.app.Fragment

interface DebugFeature {

    val drawer: Fragment

    fun getController(): DebugStore

    companion object {
        val instance: DebugFeature by lazy { NoOpDebugFeature() }
    }

    class NoOpDebugFeature internal constructor() : DebugFeature {

        override val drawer: Fragment by lazy { DebugDrawerFragment() }

        override fun getController(): DebugStore {
            throw IllegalAccessException("Debug functionality is not available in this build")
        }

    }

}
