/*
 * Adapts one key of a PreferenceService to StorageEntry, reading with a null default.
 */
package com.renlalio.trident.app.frameworks.storage

import com.renlalio.trident.app.frameworks.storage.preference.PreferenceService

class PreferenceEntry<T> internal constructor(
    private val key: String,
    private val clazz: Class<T?>,
    private val preferenceService: PreferenceService
): StorageEntry<T?> {

    override fun delete() {
        preferenceService.remove(key)
    }

    override fun get(): T? {
        return preferenceService.read(key, clazz, null)
    }

    /**
     * Null is stored by removing the key, so a later get falls back to the null default.
     */
    override fun put(o: T?) {
        if (o != null) {
            preferenceService.put(key, o)
        } else {
            preferenceService.remove(key)
        }
    }

}
