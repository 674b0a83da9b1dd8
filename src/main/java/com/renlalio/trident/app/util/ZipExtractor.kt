/*
 * Unpacks a zip archive into a target directory. unzip opens a ZipFile and hands it to extractAll,
 * which filters entries by name and passes each one to extractEntry. Directory entries go to
 * makeEntryDirectory. For a file entry, the archive is reopened as a ZipInputStream, skipped
 * forward to the matching entry and copied out with writeStreamToFile. Each target path goes
 * through resolveInside, which rejects names whose canonical path lies outside the target
 * directory, and failures are wrapped as RuntimeException until extractAll turns them into an
 * IOException.
 */
package com.renlalio.trident.app.util

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.Charset
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream

object ZipExtractor
{
    // Entries are extracted in archive order. The first RuntimeException from any entry stops the
    // rest and is rethrown to the caller, so a partial extraction can be left on disk.
    private fun extractAll(zipFile : ZipFile, targetDirectory:File) : Unit
    {
        val targetDirPath = targetDirectory.path
        val separator = System.getProperty("line.separator")
        val relativePath = ".." + separator
        val enclosedRelativePath = separator + ".." + separator

        try
        {
            zipFile.use {
                // Skip unnamed entries and entries with relative path segments
                zipFile.entries().iterator()
                    .asSequence()
                    .filter { !it.name.isNullOrEmpty() }
                    .filter { !it.name.startsWith(separator, true) }
                    .filter { !it.name.startsWith(relativePath, true) }
                    .filter { !it.name.contains(enclosedRelativePath) }
                    .forEach { zipArchiveEntry -> extractEntry(zipFile, zipArchiveEntry, targetDirectory) }
            }
        }
        catch (e: RuntimeException)
        {
            // A failing entry ends the extraction and the error is propagated
            val error = "File size is zero, unable to unzip file: " + e.message
            // The RuntimeException is kept as the cause, so the entry name and the underlying
            // error stay reachable from the IOException.
            throw IOException(error, e)
        }
        finally
        {
            zipFile.close()
        }
    }

    // Creates the directory for a directory entry under targetDirectory and fails if the path
    // exists but is not a directory. A null entry or name fails the String cast before anything is
    // created.
    fun makeEntryDirectory(entry: ZipEntry?, targetDirectory: File)
    {
        try
        {
            val unzipDirFile = resolveInside(targetDirectory, entry?.name as String)
            // mkdirs returning false while the path still does not exist means creation failed.
            if (!unzipDirFile.exists() && !unzipDirFile.mkdirs())
            {
                throw RuntimeException("Unable to create directory " + unzipDirFile.name)
            }
            if (!unzipDirFile.isDirectory)
            {
                throw RuntimeException("Directory not valid!" + unzipDirFile.name)
            }
        }
        catch (e: FileNotFoundException)
        {
            throw RuntimeException("Unable to unzip a file for " + entry?.name, e)
        }
        catch (e: IOException)
        {
            throw RuntimeException("Unzip failed for " + entry?.name, e)
        }
    }

    fun extractEntry(zip: ZipFile, entry: ZipEntry, targetDirectory: File)
    {
        val zipDebug = entry.name
        try
        {
            if (entry.isDirectory)
            {
                makeEntryDirectory(entry, targetDirectory)
                zipDebug
            }
            else
            {
                val unzippedFile = resolveInside(targetDirectory, entry.name)
                // Entry names in the stream are decoded as UTF-8 so they can be compared with the
                // names from the ZipFile.
                val zipInputStream = ZipInputStream(FileInputStream(zip.name), Charset.forName("UTF-8"))
                var zipEntry = zipInputStream.nextEntry

                // Advance the stream to the requested entry
                while (zipEntry.name != entry.name)
                {
                    zipEntry = zipInputStream.nextEntry
                }
                // Parent directories are created on demand, so a file can be written even when its
                // directory entry comes later or is absent.
                if (!unzippedFile.parentFile.exists() && !unzippedFile.parentFile.mkdirs())
                {
                    throw RuntimeException("Unable to create directory " + unzippedFile.parentFile)
                }
                writeStreamToFile(unzippedFile, zipInputStream)
                zipInputStream.close()
            }
        }
        catch (e: Exception)
        {
            throw RuntimeException("Unable to process a zip entry for " + entry.name, e)
        }

    }

    // Copies the stream's current entry in 8 KB chunks until read returns -1 at the end of that
    // entry. FileOutputStream creates the file or truncates an existing one.
    fun writeStreamToFile(unZippedFile: File, reader: ZipInputStream)
    {
        try
        {
            BufferedOutputStream(FileOutputStream(unZippedFile)).use { writer ->
                val buffer = ByteArray(8192)
                var count = reader.read(buffer)
                while (count > 0)
                {
                    writer.write(buffer, 0, count)
                    count = reader.read(buffer)
                }
                writer.flush()
            }
        }
        catch (e: Exception)
        {
            throw RuntimeException("IOException when reading and writing zip entries " + unZippedFile.name, e)
        }

    }


    // Both paths are canonicalized, which resolves ".." and symbolic links. The result must equal
    // the base or start with the base plus a separator, and the separator keeps a sibling such as
    // /data/out2 from passing for base /data/out. For example, the name "../x" under /data/out
    // becomes /data/x and is rejected. The non-canonical File is returned.
    private fun resolveInside(targetDirectory: File, name: String): File
    {
        val baseDir = targetDirectory.canonicalFile
        val resolved = File(targetDirectory, name)
        val resolvedCanonical = resolved.canonicalFile
        if (resolvedCanonical != baseDir && !resolvedCanonical.path.startsWith(baseDir.path + File.separator))
        {
            throw RuntimeException("Entry is outside of the target directory: $name")
        }
        return resolved
    }

    // The ZipFile constructor throws on a missing or unreadable archive before any entry is
    // written.
    fun unzip(inputZip: File, extractionDirectory : File)
    {
        extractAll(ZipFile(inputZip), extractionDirectory)
    }
}
