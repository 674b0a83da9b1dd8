/*
 * Shorthands over PreferenceService: get infers the class from the reified type, and set forwards
 * to put.
 */
package com.renlalio.trident.app.frameworks.storage.preference

inline fun <reified T> PreferenceService.get(key: String, defaultValue: T? = null): T? =
    this.read(key, T::class.java, defaultValue)


fun <T> PreferenceService.set(key: String, value: T) {
    this.put(key, value)
}
