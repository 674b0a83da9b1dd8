/*
 * Stores each value as a JSON string in the default shared preferences. put serializes through
 * GsonConverter. read takes whatever the key holds, turns it into text and parses it back as the
 * requested class.
 */
package com.renlalio.trident.app.frameworks.storage.preference

import android.app.Application
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/**
 * Keeps values of any type in the app's shared preferences, as JSON text made by the converter.
 */
class PreferenceService(application: Application, private val converter: GsonConverter) {

    private val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(application)

    /**
     * The stored value, or [defaultValue] when the key holds none. A value that other code put in the same
     * preferences under its own type (a boolean, say) is read by its text.
     */
    fun <T> read(key: String, clazz: Class<T>, defaultValue: T?): T? {
        // Any stored type is accepted: a Boolean true becomes the text "true", which Gson parses
        // back as true for Boolean::class.java. Text that Gson cannot parse as clazz throws
        // instead of giving the default.
        val text = sharedPreferences.all[key]?.toString() ?: return defaultValue
        return converter.fromText(text, clazz) ?: defaultValue
    }

    /** Stores the value; null removes the key. */
    fun <T> put(key: String, value: T) {
        if (value == null) {
            remove(key)
        } else {
            // apply() updates the in-memory map at once and writes to disk in the background, so a
            // read right after sees the new text.
            sharedPreferences.edit().putString(key, converter.toText(value)).apply()
        }
    }

    fun remove(key: String) {
        sharedPreferences.edit().remove(key).apply()
    }
}
