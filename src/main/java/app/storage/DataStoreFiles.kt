/*
 * Resolves a file under a datastore folder inside the app's private files directory.
 */
package app.storage

import android.content.Context
import java.io.File

fun Context.getDataStoreFile(fileName: String): File {
    return File(applicationContext.filesDir, "datastore/$fileName")
}
