package com.renlalio.trident.app.util

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object SoundFileCopier {

    private const val MIME_TYPE_AUDIO_MP3 = "audio/mp3"
    private const val LIBRE3_PREFIX = "FreeStyle Libre 3 - "

    /**
     * Copies the specified sound resource to the global notifications directory,
     * if not already present.
     *
     * On API level 29+, wraps a MediaStore insert call, on lower API levels copies using java.io.
     */
    suspend fun copySoundFileToSharedNotifications(context: Context, soundName: String, soundRawId: Int): Boolean {
        // Runs on the IO dispatcher because both paths query storage and copy the raw resource
        // with blocking streams.
        return withContext(Dispatchers.IO) {
            // API 29 and up write through MediaStore with a relative path; lower levels write
            // straight into the public notifications directory.
            if (Build.VERSION.SDK_INT >= 29) {
                copySoundViaMediaStore(context, soundName, soundRawId)
            } else {
                copySoundToPublicDirectory(context, soundName, soundRawId)
            }
        }
    }

    fun copySoundViaMediaStore(context: Context, soundName: String, soundRawId: Int): Boolean {
        val fileName = buildFileName(soundName)

        // A matching display name counts as already copied, so repeated calls return true without
        // inserting a second entry.
        if (soundExists(context, fileName)) {
            return true
        }

        val newFile = ContentValues()
        newFile.put(MediaStore.Audio.Media.DISPLAY_NAME, fileName)
        newFile.put(MediaStore.Audio.Media.MIME_TYPE, MIME_TYPE_AUDIO_MP3)
        newFile.put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_NOTIFICATIONS)
        // RELATIVE_PATH places the file under the shared notifications directory; IS_NOTIFICATION
        // flags it as a notification sound.
        newFile.put(MediaStore.Audio.Media.IS_NOTIFICATION, true)

        val resolver = context.contentResolver
        val uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, newFile) ?: return false

        // Null from insert or openOutputStream returns false. A failed copy removes the partial
        // entry, so a later call copies again.
        val os = resolver.openOutputStream(uri) ?: return false
        val ins = context.resources.openRawResource(soundRawId)
        if (copyStream(ins, os)) return true

        resolver.delete(uri, null, null)
        return false
    }

    fun copySoundToPublicDirectory(context: Context, soundName: String, soundRawId: Int): Boolean {
        val fileName = buildFileName(soundName)
        val directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS)
        val outFile = File(directory, fileName)
        // An existing file of the same name is treated as done, without comparing content.
        if (outFile.exists()) {
            return true
        }
        return try {
            // createNewFile throws when the directory is missing or not writable; that is a failed
            // copy too.
            if (!outFile.createNewFile()) {
                return false
            }
            val fos = FileOutputStream(outFile)
            val ins = context.resources.openRawResource(soundRawId)
            if (copyStream(ins, fos)) true else {
                // A partial file is removed, so a later call copies again.
                outFile.delete()
                false
            }
        } catch (e: Throwable) {
            false
        }
    }

    private fun buildFileName(soundName: String): String {
        // Both paths use this name, so existence checks match what was written, e.g. "Alarm" gives
        // "FreeStyle Libre 3 - Alarm.mp3".
        return "${LIBRE3_PREFIX}$soundName.mp3"
    }

    fun getRawResourceUri(context: Context, soundRawId: Int): Uri {
        return Uri.parse("${ContentResolver.SCHEME_ANDROID_RESOURCE}://${context.packageName}/${soundRawId}")
    }

    fun soundExists(context: Context, soundFileName: String): Boolean {
        // Exact match on display name, passed as a selection argument rather than spliced into the
        // query; a null cursor counts as no match.
        val cursor = context
            .getContentResolver()
            .query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null,
                MediaStore.Audio.Media.DISPLAY_NAME + "==?",
                arrayOf(soundFileName),
                null)

        return (cursor?.count ?: 0) > 0
    }

    fun copyStream(inputStream: InputStream, outputStream: OutputStream): Boolean {
        return try {
            val buf = ByteArray(1024)
            var read = inputStream.read(buf)
            // read returns -1 at end of stream, which ends the loop.
            while (read > 0) {
                outputStream.write(buf, 0, read)
                read = inputStream.read(buf)
            }
            // Streams are closed only after a full copy; an IOException is printed and reported
            // as false.
            outputStream.close()
            inputStream.close()
            true
        } catch (exception: IOException) {
            exception.printStackTrace()
            false
        }
    }
}
