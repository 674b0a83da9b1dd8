/*
 * Contract for one stored value under a key: read it, replace it, or delete it.
 */
package com.renlalio.trident.app.frameworks.storage

/**
 * One stored value under a key.
 */
interface StorageEntry<T> {
    fun get(): T
    fun put(o: T)
    fun delete()
}
