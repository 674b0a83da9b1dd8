/*
 * Converts values to and from JSON text with the injected Gson, and PreferenceService runs every
 * stored value through it.
 */
package com.renlalio.trident.app.frameworks.storage.preference

import com.google.gson.Gson

/**
 * Turns stored values into JSON text and back.
 */
class GsonConverter(private val gson: Gson) {
    fun <T> toText(value: T): String = gson.toJson(value)

    fun <T> fromText(text: String, clazz: Class<T>): T? = gson.fromJson(text, clazz)
}
