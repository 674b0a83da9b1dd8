/*
 * Each read of impl asks implStorage for the java.util.Random to use.
 */
package com.renlalio.trident.app.random

import java.util.Random

internal class PlatformRandom : AbstractPlatformRandom() {
    private val implStorage: Storage = Storage()
    override val impl : Random
        get() = implStorage.get()
}
