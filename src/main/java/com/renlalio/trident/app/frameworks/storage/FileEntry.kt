/*
 * Keeps one value as Gson JSON in a file named key under parentDirectory. put wraps primitive and
 * String values in a JsonPrimitiveWrapper, and get unwraps them using the wrapper type chosen from
 * clazz.
 */
package com.renlalio.trident.app.frameworks.storage

import com.renlalio.trident.app.frameworks.storage.file.JsonPrimitiveWrapper
import com.google.gson.Gson
import java.io.File
import java.io.IOException

class FileEntry<T> internal constructor(
    private val key: String,
    private val clazz: Class<T>,
    private val parentDirectory: File,
    private val gson: Gson
): StorageEntry<T?> {

    /**
     * Creates an empty file on first access if none exists.
     */
    private val entryFile by lazy {
        File(parentDirectory, key).also {
            if (!it.exists()) {
                it.createNewFile()
            }
        }
    }

    override fun delete() {
        entryFile.delete()
    }

    @Throws(IOException::class)
    override fun get(): T? {
        val wrapperClass = JsonPrimitiveWrapper.extractClass(clazz)
        return if (wrapperClass != null) {
            gson.fromJson(entryFile.readText(), wrapperClass)?.value as T?
        } else {
            gson.fromJson(entryFile.readText(), clazz)
        }
    }

    /**
     * A null value falls through to gson.toJson(null), which writes the text null.
     */
    override fun put(o: T?) {
        JsonPrimitiveWrapper.fromValue(o)?.let {
            entryFile.writeText(gson.toJson(it))
        } ?: entryFile.writeText(gson.toJson(o))
    }
}
