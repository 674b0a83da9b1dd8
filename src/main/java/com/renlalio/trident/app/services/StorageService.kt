/*
 * Creates storage entries backed either by Gson-converted preferences or by Gson files in the
 * app's private StorageEntries directory. The preference service and the directory are both lazy,
 * so nothing touches disk until an entry needs it.
 */
package com.renlalio.trident.app.services

import android.app.Application
import com.renlalio.trident.app.frameworks.storage.FileEntry
import com.renlalio.trident.app.frameworks.storage.PreferenceEntry
import com.renlalio.trident.app.frameworks.storage.StorageEntry
import com.renlalio.trident.app.frameworks.storage.preference.GsonConverter
import com.renlalio.trident.app.frameworks.storage.preference.PreferenceService
import com.google.gson.Gson
import java.io.File

class StorageService(
    val application: Application,
    val gson: Gson
) {

    val preferences: PreferenceService by lazy {
        PreferenceService(application, GsonConverter(gson))
    }

    /**
     * The cast only widens nullability, which a JVM class object does not carry, so it cannot fail
     * at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    internal inline fun <reified T> newPreferenceEntry(key: String): StorageEntry<T?> =
        PreferenceEntry(key, T::class.java as Class<T?>, preferences)

    internal inline fun <reified T> newFileEntry(key: String): StorageEntry<T?> =
        FileEntry(key, T::class.java, entriesDir, gson)

    private val FILE_STORAGE_ENTRIES_DIR_NAME = "StorageEntries"

    /**
     * On first access, creates filesDir and then its StorageEntries subdirectory if either is
     * missing.
     */
    val entriesDir: File by lazy {
        application.filesDir.let { privateFilesDir ->
            if (!privateFilesDir.exists()) {
                privateFilesDir.mkdir()
            }

            File(privateFilesDir, FILE_STORAGE_ENTRIES_DIR_NAME).also { entriesDir ->
                if (!entriesDir.exists()) {
                    entriesDir.mkdir()
                }
            }
        }
    }
}
