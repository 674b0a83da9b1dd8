/*
 * Writes diagnostic log lines through the native crypto library into a "Logs" subdirectory, and
 * moves the current file aside as a timestamped backup once it grows past the size limit. The
 * native side keeps an open handle on the log path, and skbLatched records whether that handle is
 * open; reading logFile creates the file and opens the handle when needed. Rotation closes the
 * handle, renames the file, opens a fresh one, then waits while old backups are pruned. append
 * returns without writing while no handle is open.
 */
package com.renlalio.trident.app.frameworks.log

import com.renlalio.trident.app.frameworks.mobileservices.libre3.security.Libre3SKBCryptoLib
import com.renlalio.trident.app.frameworks.utils.Logger
import java.io.Closeable
import java.io.File
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

internal class SecureFile(

        // dir path for all LOG files on device
        private val directory: String


) : FileProxy, Closeable {

    /**
     * Under the by-date policy retention_param counts days; under the by-files policy it counts
     * backups.
     */
    private val retentionPolicy = RETENTION_POLICY_BY_DATE
    private val retention_param = 14
    private val subdir = "Logs"

    /**
     * mkdir creates only the last level, so directory itself must already exist.
     */
    private val dir: File by lazy {
        val dppath = File(directory, subdir)
        if (!dppath.exists()) dppath.mkdir()
        return@lazy dppath
    }

    /**
     * This is a var because backUpFile swaps in a new File after renaming the old one.
     */
    private var file: File = File(dir, LOG_FILE_NAME)

    /**
     * Reading this has side effects: it recreates a missing file and reopens the native handle if
     * it is closed.
     */
    private val logFile: File
        get() {
            if (!file.exists()) file.createNewFile()
            if (!skbLatched) latchSkb(file.absolutePath)
            return file
        }

    /**
     * Max file size before we need to backup
     */
    private val maxSizeExceeded: Boolean
        get() = logFile.length() > FileProxy.MAX_FILE_SIZE


    private var skbLatched = false


    /**
     * Even when no rotation is needed, the size check reads logFile, which opens the native handle
     * here.
     */
    init {
        if (maxSizeExceeded) backUpFile()
    }

    private fun backUpFile() {

        // The native handle is released before the rename so later writes do not target the
        // renamed file.
        close()

        val currentDate = FileProxy.Companion.INSTANCE.backupFileDateFormatter.format(Date())
        // Spaces become "--" and colons become "-", so the backup name has neither.
        val filename = "backup-${currentDate.replace(" ", "--").replace(":", "-")}.elog"
        val backupLog = File(dir, filename)
        file.renameTo(backupLog)

        // The new file is created and opened right away so later appends go to it.
        file = File(dir, LOG_FILE_NAME)
        if (!file.exists()) file.createNewFile()
        // The handle is opened directly rather than through logFile, because skbLatched is already
        // false after close.
        latchSkb(file.absolutePath)

        // Remove older logs
        val cleanUpJob = cleanUpBackups()
        // Blocks the caller until pruning finishes, so the listing done after rotation does not
        // include files that are about to be deleted.
        runBlocking {
            cleanUpJob.join()
        }
    }

    private fun cleanUpBackups(): Job {
        return GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.IO) {
                // listFiles returns null on an I/O error; that case becomes an empty array.
                val backups = dir.listFiles { file ->
                    file.name.startsWith("backup") && file.name.endsWith(".elog")
                } ?: arrayOf()

                if (retentionPolicy == RETENTION_POLICY_BY_DATE) {
                    for (b in backups) {
                        if (expired(b)) b.delete()
                    }
                } else {
                    // sort by recent log file first
                    backups.sortByDescending { it.lastModified() }
                    for ((i, b) in backups.withIndex()) {
                        // Index 0 is the newest backup; with retention_param 14, indices 0 to 14
                        // survive, so the 15 newest are kept.
                        if (i > retention_param) b.delete()
                    }
                }
            }
        }
    }

    private fun expired(file: File): Boolean {
        val now = Date().time
        // With 14 days: 14 × 86,400,000 = 1,209,600,000 ms. This still fits in an Int.
        val expiration = now - retention_param * MILLISECONDS_PER_DAY
        return file.lastModified() < expiration
    }


    // Returns extended SFS error code
    private fun extendedError(): Int {
        return Libre3SKBCryptoLib.process1(CRYPTO_EXTENSION_LOG_ERROR, null, null)
    }

    private fun latchSkb(path: String) {

        val pathBytes = path.toByteArray(Charsets.UTF_8)
        val result = Libre3SKBCryptoLib.process1(CRYPTO_EXTENSION_OPEN_LOG_APPEND, pathBytes, null)

        // On failure skbLatched stays false, so append drops lines and the next read of logFile
        // tries to open the handle again.
        if (result != SFS_SUCCESS) {
            val errorCode = extendedError()

            val errorString = "Error opening file $LOG_FILE_NAME, error $result, code $errorCode"

        } else {
            skbLatched = true
        }
    }

    override fun append(line: String) {

        if (!skbLatched) return

        // At exactly MAX_FILE_SIZE this rotates, while the check in init needs the size to be
        // strictly larger.
        if (logFile.length() >= FileProxy.MAX_FILE_SIZE) backUpFile()

        val messageAsBytes = line.toByteArray(Charsets.UTF_8)
        val result = Libre3SKBCryptoLib.process1(CRYPTO_EXTENSION_WRITE_LOG, messageAsBytes, null)

        if (result != SFS_SUCCESS) {
            val errorCode = extendedError()
            val errorString = "Write error $LOG_FILE_NAME, error $result, code $errorCode"
        }
    }

    override fun close() {
        // The guard makes repeated calls harmless; the native close runs only while a handle is
        // open.
        if (skbLatched) {
            Libre3SKBCryptoLib.process1(CRYPTO_EXTENSION_CLOSE_LOG, null, null)
            skbLatched = false
        }
    }

    fun secureFileLogs(): Array<File> {

        // Rotating first moves all current content into a backup file, and the listing then also
        // picks up the new, empty diagnostics.elog.
        backUpFile()

        return try {
            dir.listFiles { file -> file.name.endsWith(".elog") } ?: arrayOf()
        } catch (e: Exception) {
            Logger.error("SecureFile", "could not fetch diagnotic logs")
            arrayOf()
        }
    }

    companion object {

        private const val CRYPTO_EXTENSION_OPEN_LOG_CREATE = 10
        private const val CRYPTO_EXTENSION_OPEN_LOG_APPEND = 11
        private const val CRYPTO_EXTENSION_CLOSE_LOG = 12
        private const val CRYPTO_EXTENSION_WRITE_LOG = 13

        private const val CRYPTO_EXTENSION_LOG_SIZE = 15
        private const val CRYPTO_EXTENSION_LOG_ERROR = 16

        private const val SFS_SUCCESS = 1

        private const val LOG_FILE_NAME = "diagnostics.elog"

        private const val RETENTION_POLICY_BY_DATE = 1
        private const val RETENTION_POLICY_BY_FILES = 2

        /**
         * 86,400,000.
         */
        private const val MILLISECONDS_PER_DAY = 24 * 60 * 60 * 1000
    }



}
