/*
 * Appends text to Logs/log.txt under a given directory and rotates it once it grows past
 * FileProxy.MAX_FILE_SIZE. Rotation renames the current file to a backup named by the current time
 * and starts a fresh empty file. The size check runs at construction and before each append, so
 * the file can exceed the limit by the length of one line.
 */
package com.renlalio.trident.app.frameworks.log

import java.io.File
import java.util.Date

/**
 * An external log file.
 *
 * This implementation is not thread safe. If multiple threads are appending, a coroutine should be
 * used with channels in order to serialize I/O.
 */
class LogFile constructor(private val directory: String) : FileProxy {
    private val subDir: String = "Logs"
    private val fileName: String = "log.txt"
    private val dir by lazy {
        val subDirectory = File(directory, subDir)
        if (!subDirectory.exists())
            subDirectory.mkdir()
        subDirectory
    }
    private var file = File(dir, fileName)
    init {
        if (maxSizeExceeded) {
            backUpFile()
        }
    }
    private fun backUpFile() {
        val backupFile = File(dir, getBackupFileName())
        getFile().renameTo(backupFile)
        val newFile = File(dir, fileName)
        newFile.createNewFile()
        file = newFile
    }
    private fun getBackupFileName(): String {
        val fileName = "backup-" + FileProxy.Companion.INSTANCE.backupFileDateFormatter.format(Date()) + ".txt"
        // Spaces become "--" and colons become "-" so that the timestamp fits in a file name.
        return fileName.replace(" ", "--").replace(":", "-")
    }
    private fun getFile(): File {
        if (!file.exists()) {
            file.createNewFile()
        }
        return file
    }

    // 5 MiB
    private val maxSizeExceeded: Boolean
        get() = getFile().length() > FileProxy.MAX_FILE_SIZE

    override fun append(line: String) {
        if (maxSizeExceeded) {
            backUpFile()
        }

        getFile().appendText(line)
    }
}
