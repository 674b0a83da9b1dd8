/*
 * A null file gives false; otherwise deleteRecursively reports whether everything was deleted.
 */
package fileio

import java.io.File

/**
 * Deletes a file, or a directory with everything under it.
 */
object RecursiveFileDeleter {
    fun delete(file: File?): Boolean = file?.deleteRecursively() ?: false
}
