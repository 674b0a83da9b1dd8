/*
 * Sends each log call to logcat and, through a bounded channel, to one background coroutine that
 * appends lines to a LogFile. The log method only queues the formatted line and returns, so
 * callers never wait on file I/O. The consumer started at construction writes lines in arrival
 * order.
 */
package com.renlalio.trident.app.frameworks.log

import android.content.Context
import android.os.Environment.DIRECTORY_DOCUMENTS
import android.util.Log
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch

class FileLogger constructor(context: Context) : AndroidLogger {
    private val logFile by lazy {
        val dir = context.getExternalFilesDir(DIRECTORY_DOCUMENTS)
                ?: File("./")

        LogFile(dir.absolutePath)
    }

    private val CHANNEL_CAPACITY = 1000
    private val job = SupervisorJob()
    private var scope: CoroutineScope = CoroutineScope(Dispatchers.Default + job)
    private val channel: Channel<String> = Channel(CHANNEL_CAPACITY)

    init {
        // Serializes all file writes on a single consumer coroutine.
        scope.launch {
            channel.consumeEach {
                logFile.append(it)
            }
        }
    }

    override fun log(level: LoggerLevel, tag: String, message: String, e: Throwable?) {
        val priority = LogUtil.loggerLevelToAndroidLogPriority(level)

        // Logcat gets only the part of the tag after its last dot, cut to its last 23 characters.
        Log.println(
                priority,
                tag.substringAfterLast('.').takeLast(MAX_TAG_LENGTH),
                LogUtil.formatMessage(message, e)
        )

        val line: String = LogUtil.formatDateAndTag(tag) + ": " + LogUtil.formatMessage(message, e)
        // trySend never suspends, so once 1000 lines are queued a new line is dropped from the
        // file but has still reached logcat.
        channel.trySend(line)
    }

    companion object {
        private const val MAX_TAG_LENGTH = 23
    }
}
