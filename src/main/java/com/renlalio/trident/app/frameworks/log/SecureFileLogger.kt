/*
 * Queues formatted log lines in a bounded channel and writes them to a SecureFile on one
 * IO-dispatcher coroutine, so callers of log never wait on disk or native calls. The SecureFile is
 * created lazily on the first write, under the app's external documents directory or "./" when
 * that is unavailable. secureFileLogs stops the writer before rotating, so rotation never overlaps
 * an append, and then starts it again.
 */
package com.renlalio.trident.app.frameworks.log

import android.content.Context
import android.os.Environment
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class SecureFileLogger(context: Context) : AndroidLogger {

    private val CHANNEL_CAPACITY = 1000

    private val logFile: SecureFile by lazy {
        val path =
            (context
                .getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) ?: File("./")).absolutePath
        return@lazy SecureFile(path)
    }

    private val job = SupervisorJob()

    /**
     * SupervisorJob keeps the scope usable when the writer coroutine is cancelled and relaunched.
     */
    protected val scope = CoroutineScope(Dispatchers.IO + job)
    private val channel = Channel<String>(CHANNEL_CAPACITY)

    private var logjob: Job

    init {
        logjob = scope.launch {
            // no more blocking on the main
            // No writing to disk on the main either
            consumeLogFileWrite()
        }
    }

    /**
     * Tick per log
     */
    private suspend fun consumeLogFileWrite() {
        // The loop ends only when cancellation interrupts receive.
        while (true) {
            val line = channel.receive()
            logFile.append(line)
        }
    }

    override fun log(level: LoggerLevel, tag: String, message: String, e: Throwable?) {
        val time = LogUtil.formatDateAndTag(tag)
        val msg = LogUtil.formatMessage(message, null)
        val line = "$time: $msg"
        // trySend never suspends; once 1000 lines are waiting, further lines are dropped.
        channel.trySend(line)
    }

    /**
     * Stop the log writer, fetch the log files and restart the writer
     */
    suspend fun secureFileLogs(): Array<File> {
        // Lines sent while the writer is stopped stay queued, up to the capacity, and are written
        // after the relaunch.
        logjob.cancelAndJoin()
        val secureFileLogs = logFile.secureFileLogs()
        logjob = scope.launch {
            consumeLogFileWrite()
        }
        return secureFileLogs
    }
}
